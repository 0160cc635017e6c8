/*
 * Server-to-client switch that turns enhanced-jump test logging on or off on the receiving client.
 * The single boolean is the whole payload, and the handler queues the change onto the main thread
 * and runs it only on the client dist.
 */
package io.github.zenritor.crysismod.nanosuit.network;

import io.github.zenritor.crysismod.nanosuit.client.EnhancedJumpClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SyncPowerJumpDebugPacket {

    private final boolean enabled;

    public SyncPowerJumpDebugPacket(boolean enabled) {
        this.enabled = enabled;
    }

    public static void encode(SyncPowerJumpDebugPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.enabled);
    }

    public static SyncPowerJumpDebugPacket decode(FriendlyByteBuf buf) {
        return new SyncPowerJumpDebugPacket(buf.readBoolean());
    }

    public static void handle(SyncPowerJumpDebugPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // On a dedicated server this queued task does nothing, because the client-only call is
        // skipped.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> () -> EnhancedJumpClientState.setTestLogging(packet.enabled)
        ));
        context.setPacketHandled(true);
    }
}
