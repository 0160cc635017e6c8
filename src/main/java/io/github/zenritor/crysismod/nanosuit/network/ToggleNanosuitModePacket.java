/*
 * Client-to-server request to toggle a nanosuit mode. On the main thread, the server looks up the
 * sender's capability and forces NONE when the full set is missing or energy is zero. Otherwise it
 * switches to the requested mode, or back to NONE if that mode is already active. It then syncs
 * the result to that client.
 */
package io.github.zenritor.crysismod.nanosuit.network;

import io.github.zenritor.crysismod.nanosuit.NanosuitMode;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ToggleNanosuitModePacket {

    private final NanosuitMode mode;

    public ToggleNanosuitModePacket(NanosuitMode mode) {
        this.mode = mode;
    }

    public static void encode(ToggleNanosuitModePacket packet, FriendlyByteBuf buf) {
        buf.m_130068_(packet.mode);
    }

    public static ToggleNanosuitModePacket decode(FriendlyByteBuf buf) {
        return new ToggleNanosuitModePacket(buf.m_130066_(NanosuitMode.class));
    }

    public static void handle(ToggleNanosuitModePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();

            if (player == null) {
                return;
            }

            player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY).ifPresent(data -> {
                // The refusal branch still syncs, so the client sees NONE even when the request is
                // refused.
                if (!NanosuitArmorUtil.hasFullSet(player) || data.getEnergy() <= 0.0F) {
                    data.setMode(NanosuitMode.NONE);
                    NanosuitSyncManager.syncToClient(player);
                    return;
                }

                // Sending the currently active mode switches it off, and sending any other mode
                // replaces it. This means a request for NONE while another mode is active also
                // turns the mode off.
                if (data.getMode() == packet.mode) {
                    data.setMode(NanosuitMode.NONE);
                } else {
                    data.setMode(packet.mode);
                }

                NanosuitSyncManager.syncToClient(player);
            });
        });

        context.setPacketHandled(true);
    }
}
