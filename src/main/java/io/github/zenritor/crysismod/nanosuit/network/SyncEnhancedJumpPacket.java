/*
 * Server-to-client message carrying one vertical velocity. On arrival, the work is queued onto the
 * main thread and activates the client enhanced-jump state with that value, on the client dist
 * only.
 */
package io.github.zenritor.crysismod.nanosuit.network;

import io.github.zenritor.crysismod.nanosuit.client.EnhancedJumpClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SyncEnhancedJumpPacket {

    private final double verticalVelocity;

    public SyncEnhancedJumpPacket(double verticalVelocity) {
        this.verticalVelocity = verticalVelocity;
    }

    public static void encode(SyncEnhancedJumpPacket packet, FriendlyByteBuf buf) {
        // encode and decode must stay symmetric, with one double written here and one read back in
        // decode.
        buf.writeDouble(packet.verticalVelocity);
    }

    public static SyncEnhancedJumpPacket decode(FriendlyByteBuf buf) {
        return new SyncEnhancedJumpPacket(buf.readDouble());
    }

    public static void handle(SyncEnhancedJumpPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The nested lambda keeps the client-only state class from loading when this handler runs
        // on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> () -> EnhancedJumpClientState.activate(packet.verticalVelocity)
        ));
        context.setPacketHandled(true);
    }
}
