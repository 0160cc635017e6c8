/*
 * Client-to-server message carrying one boolean, the visor's on or off state. The server stores it
 * per player through NanoVisorServerState.setActiveFromClient on its main thread.
 * RequestNanoVisorMarkTargetPacket reads that same class with isActive when it decides whether a
 * mark request is allowed.
 */
package io.github.zenritor.crysismod.nanovisor.network;

import io.github.zenritor.crysismod.nanovisor.server.NanoVisorServerState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SetNanoVisorActivePacket {
    private final boolean active;

    public SetNanoVisorActivePacket(boolean active) {
        this.active = active;
    }

    public static void encode(SetNanoVisorActivePacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.active);
    }

    public static SetNanoVisorActivePacket decode(FriendlyByteBuf buffer) {
        return new SetNanoVisorActivePacket(buffer.readBoolean());
    }

    public static void handle(SetNanoVisorActivePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A missing sender leaves no player to update, so the message is dropped.
            if (player == null) {
                return;
            }

            NanoVisorServerState.setActiveFromClient(player, packet.active);
        });
        context.setPacketHandled(true);
    }
}
