/*
 * Carries one boolean, a client's request to switch NanoVision on or off, to the server, where
 * handle passes it to NanovisionServerState, which decides whether the request is honored.
 */
package io.github.zenritor.crysismod.nanovision.network;

import io.github.zenritor.crysismod.nanovision.server.NanovisionServerState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server request for NanoVision active state.
 */
public final class SetNanovisionActivePacket {
    private final boolean active;

    public SetNanovisionActivePacket(boolean active) {
        this.active = active;
    }

    /**
     * Writes exactly one boolean; decode must read the same single value back.
     */
    public static void encode(SetNanovisionActivePacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.active);
    }

    public static SetNanovisionActivePacket decode(FriendlyByteBuf buffer) {
        return new SetNanovisionActivePacket(buffer.readBoolean());
    }

    public static void handle(SetNanovisionActivePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The state change runs as enqueued work instead of on the network thread; a null sender
        // means no server player is attached, so the request is dropped with no change.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            NanovisionServerState.setActiveFromClient(player, packet.active);
        });
        // Marked handled at once, before the enqueued work has run.
        context.setPacketHandled(true);
    }
}
