/*
 * Carries a player's request for an enhanced jump from client to server. The packet has no fields,
 * so encoding writes nothing and decoding just builds an empty instance. The server-side handler
 * does the real work.
 */
package io.github.zenritor.crysismod.nanosuit.network;

import io.github.zenritor.crysismod.nanosuit.handler.NanosuitPlayerHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RequestEnhancedJumpPacket {

    /**
     * Nothing to write: the packet's arrival is the whole message.
     */
    public static void encode(RequestEnhancedJumpPacket packet, FriendlyByteBuf buf) {
    }

    public static RequestEnhancedJumpPacket decode(FriendlyByteBuf buf) {
        return new RequestEnhancedJumpPacket();
    }

    /**
     * The server decides whether the jump happens; the handler checks the suit, energy and cooldown.
     */
    public static void handle(RequestEnhancedJumpPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        // The jump runs as queued work rather than on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();

            // With no sending server player there is nobody to jump, so the request is dropped.
            if (player == null) {
                return;
            }

            NanosuitPlayerHandler.tryPerformEnhancedJump(player);
        });

        // Marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }
}
