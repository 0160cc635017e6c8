// Stand-in for Forge's NetworkEvent: the context a packet handler gets.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent a client-to-server packet; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the receiving side's main thread, which here is the thread delivering the packet. */
        public java.util.concurrent.CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return java.util.concurrent.CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
