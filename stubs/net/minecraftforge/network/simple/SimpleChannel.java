// Stand-in for Forge's SimpleChannel. A message is encoded (its id, then its encoder), decoded by
// the registered decoder, kept in the receiving player's outbox and, when it reaches the local
// client or the server, handed to its handler.
package net.minecraftforge.network.simple;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, MessageBuilder<?>> byClass = new HashMap<>();
    private final Map<Integer, MessageBuilder<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type, id, direction);
    }

    public void send(PacketDistributor.PacketTarget target, Object message) {
        ServerPlayer player = target.player();
        Object decoded = transfer(message, NetworkDirection.PLAY_TO_CLIENT);
        player.outbox.add(decoded);
        Minecraft client = Minecraft.m_91087_();
        // Nothing crosses a network here: the decoded message is handled only when the local
        // client's player is the target, and otherwise it just stays in the outbox.
        if (client != null && client.f_91074_ != null && client.f_91074_.m_20148_().equals(player.m_20148_())) {
            handle(decoded, null);
        }
    }

    /** From the local client's player to the server. */
    public void sendToServer(Object message) {
        deliverToServer(ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(Minecraft.m_91087_().f_91074_.m_20148_()), message);
    }

    /** A message arriving at the server from a player's client. */
    public void deliverToServer(ServerPlayer sender, Object message) {
        Object decoded = transfer(message, NetworkDirection.PLAY_TO_SERVER);
        sender.sent.add(decoded);
        handle(decoded, sender);
    }

    @SuppressWarnings("unchecked")
    private <M> void handle(M message, ServerPlayer sender) {
        // In Forge, consumerMainThread defers the handler to the main thread and marks the packet
        // handled; here the handler runs at once on the calling thread, and setPacketHandled does
        // nothing.
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        ((MessageBuilder<M>) byClass.get(message.getClass())).handler.accept(message, () -> context);
    }

    @SuppressWarnings("unchecked")
    private <M> Object transfer(M message, NetworkDirection direction) {
        MessageBuilder<M> registered = (MessageBuilder<M>) byClass.get(message.getClass());
        if (registered == null || registered.direction != direction) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on " + name + " going " + direction);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        // Forge writes the message index as a single byte; this stub writes a full int and reads
        // it straight back before decoding.
        buf.writeInt(registered.id);
        registered.encoder.accept(message, buf);
        return byId.get(buf.readInt()).decoder.apply(buf);
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        MessageBuilder(Class<M> type, int id, NetworkDirection direction) {
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = handler;
            return this;
        }

        public void add() {
            if (byClass.containsKey(type) || byId.containsKey(id)) {
                throw new IllegalStateException("Message " + type.getName() + " or id " + id + " is already registered on " + name);
            }
            byClass.put(type, this);
            byId.put(id, this);
        }
    }
}
