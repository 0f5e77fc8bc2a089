/*
 * Sets up a versioned Forge channel and the five messages that drive the class-selection flow
 * between server and client. Three server-to-client messages open the selection screen, open the
 * DBR creation screen, or push the player's class id and stage. Two client-to-server messages
 * submit a class choice or ask for the current step's screen again, and both hand off to
 * SelectionManager. Each message has a constructor for sending, a buffer constructor that decodes,
 * an encode that writes fields in the order the decoder reads them, and a handle that queues work
 * on the main thread. register() must run before any message is sent.
 */
package com.lorrelix.ovclasses.net;

import com.lorrelix.ovclasses.ClassData;
import com.lorrelix.ovclasses.ClassType;
import com.lorrelix.ovclasses.client.ClientHooks;
import com.lorrelix.ovclasses.server.SelectionManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Every packet is registered here, in one fixed order — the index of each
 * registration is its wire id, so the order must match on both ends.
 */
public final class OVNetwork {

    /**
     * Both the advertised version and the two acceptance checks compare against this one string,
     * so a client and server connect only when both carry the same value.
     */
    private static final String PROTOCOL = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("ovclasses", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    /**
     * Incremented once per registration, giving OpenSelect 0, ChooseClass 1, OpenDbrCreation 2,
     * SyncState 3 and RequestReopen 4. Inserting a message anywhere but the end shifts every id
     * after it.
     */
    private static int nextId = 0;

    private OVNetwork() {
    }

    public static void register() {
        // The direction fixes which side receives each message, so client-bound and server-bound
        // messages are kept apart.
        CHANNEL.messageBuilder(OpenSelect.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OpenSelect::encode).decoder(OpenSelect::new)
                .consumerMainThread(OpenSelect::handle).add();
        CHANNEL.messageBuilder(ChooseClass.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ChooseClass::encode).decoder(ChooseClass::new)
                .consumerMainThread(ChooseClass::handle).add();
        CHANNEL.messageBuilder(OpenDbrCreation.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OpenDbrCreation::encode).decoder(OpenDbrCreation::new)
                .consumerMainThread(OpenDbrCreation::handle).add();
        CHANNEL.messageBuilder(SyncState.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncState::encode).decoder(SyncState::new)
                .consumerMainThread(SyncState::handle).add();
        CHANNEL.messageBuilder(RequestReopen.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestReopen::encode).decoder(RequestReopen::new)
                .consumerMainThread(RequestReopen::handle).add();
    }

    public static void toPlayer(ServerPlayer player, Object message) {
        // PacketDistributor.PLAYER targets only this player's connection, not every client.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /** Pushes the player's current class id + stage to their client. */
    public static void syncTo(ServerPlayer player) {
        ClassType type = ClassData.getClass(player);
        // A player with no class yet sends an empty id rather than null, and the stage travels as
        // its enum constant name, for example "AWAITING_CHOICE".
        toPlayer(player, new SyncState(type == null ? "" : type.id(), ClassData.getStage(player).name()));
    }

    // ---- server -> client ----

    /** "Open the class-selection UI." */
    public static final class OpenSelect {
        public OpenSelect() {
        }

        /**
         * The message has no fields, so decoding reads nothing and encode writes nothing.
         */
        public OpenSelect(FriendlyByteBuf buf) {
        }

        public void encode(FriendlyByteBuf buf) {
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            // The nested supplier passed to DistExecutor keeps ClientHooks from being touched
            // unless this runs on the client side.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> ClientHooks::openSelectScreen));
            // The packet is marked handled straight away, while the queued screen opening runs
            // later on the main thread.
            ctx.get().setPacketHandled(true);
        }
    }

    /** "Open the standalone DBR stat-creation screen." */
    public static final class OpenDbrCreation {
        public OpenDbrCreation() {
        }

        public OpenDbrCreation(FriendlyByteBuf buf) {
        }

        public void encode(FriendlyByteBuf buf) {
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> ClientHooks::openDbrCharacterCreation));
            ctx.get().setPacketHandled(true);
        }
    }

    /** Pushes class id + stage to the client. */
    public static final class SyncState {
        private final String classId;
        private final String stage;

        public SyncState(final String classId, final String stage) {
            this.classId = classId;
            this.stage = stage;
        }

        public SyncState(FriendlyByteBuf buf) {
            // The reads must mirror encode: classId with 64 first, then stage with 32. Swapping
            // either order or limit on one side would corrupt both values.
            this.classId = buf.m_130136_(64);
            this.stage = buf.m_130136_(32);
        }

        public void encode(FriendlyByteBuf buf) {
            buf.m_130072_(classId, 64);
            buf.m_130072_(stage, 32);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            // Copied into locals so the queued lambda captures only the two strings.
            final String id = classId;
            final String st = stage;
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientHooks.setClientState(id, st)));
            ctx.get().setPacketHandled(true);
        }
    }

    // ---- client -> server ----

    /** "I picked this class." The server validates before accepting. */
    public static final class ChooseClass {
        private final String classId;

        public ChooseClass(final String classId) {
            this.classId = classId;
        }

        public ChooseClass(FriendlyByteBuf buf) {
            this.classId = buf.m_130136_(64);
        }

        public void encode(FriendlyByteBuf buf) {
            buf.m_130072_(classId, 64);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            final NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                // With no sending player there is no one to assign a class to, so the packet is
                // dropped.
                final ServerPlayer player = context.getSender();
                if (player == null) {
                    return;
                }
                if (ClassData.getStage(player) != ClassData.Stage.AWAITING_CHOICE) {
                    return; // not their moment — ignore stray/duplicate packets
                }
                // byId can return null for an id the client made up, which the next check rejects.
                final ClassType type = ClassType.byId(classId);
                // Server-side re-check: an unknown id, or a class that is no longer available,
                // must not slip through.
                if (type == null || !type.isAvailable()) {
                    return;
                }
                // For the DBR, SOLO_LEVELING, CURSED_FATE and PALLADIUM systems, applyChoice moves
                // the stage past AWAITING_CHOICE. A repeated ChooseClass then fails the stage
                // check above.
                SelectionManager.applyChoice(player, type);
            });
            // Rejected choices are also marked handled, so they are dropped silently.
            context.setPacketHandled(true);
        }
    }

    /** "Reopen the screen for the selection step I'm on." */
    public static final class RequestReopen {
        public RequestReopen() {
        }

        public RequestReopen(FriendlyByteBuf buf) {
        }

        public void encode(FriendlyByteBuf buf) {
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            final NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                final ServerPlayer player = context.getSender();
                if (player != null) {
                    // reopenCurrentStep does nothing for stages that have no screen. For the
                    // technique picker it also waits for the grace window.
                    SelectionManager.reopenCurrentStep(player);
                }
            });
            context.setPacketHandled(true);
        }
    }
}
