// Stand-in for Forge's NetworkEvent: the context a packet handler gets.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) { this.sender = sender; }

        /** Runs the task at once: the stand-in has one thread. */
        public void enqueueWork(Runnable task) { task.run(); }

        /**
         * Ignored here; Forge records the flag.
         */
        public void setPacketHandled(boolean handled) {}

        /** The sending player on the server, null on the client. */
        public ServerPlayer getSender() { return sender; }
    }
}
