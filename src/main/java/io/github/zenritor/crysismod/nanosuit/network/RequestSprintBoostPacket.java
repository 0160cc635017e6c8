/*
 * Client-to-server request with no payload that re-arms the sender's sprint boost. The handler
 * runs on the main thread queue and ignores the request unless the sender wears the full nanosuit
 * set and has energy above zero. When both hold, it sets the flag and syncs the state back to that
 * client.
 */
package io.github.zenritor.crysismod.nanosuit.network;

import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RequestSprintBoostPacket {

    /**
     * Nothing is written, so decode simply builds a fresh instance.
     */
    public static void encode(RequestSprintBoostPacket packet, FriendlyByteBuf buf) {
    }

    public static RequestSprintBoostPacket decode(FriendlyByteBuf buf) {
        return new RequestSprintBoostPacket();
    }

    public static void handle(RequestSprintBoostPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();

            if (player == null) {
                return;
            }

            if (!NanosuitArmorUtil.hasFullSet(player)) {
                return;
            }

            player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY).ifPresent(data -> {
                // Writing this as a negated comparison means a NaN energy is rejected as well as
                // zero.
                if (!(data.getEnergy() > 0.0F)) {
                    return;
                }

                data.setSprintBoostReady(true);

                NanosuitSyncManager.syncToClient(player);
            });
        });

        context.setPacketHandled(true);
    }
}
