/*
 * Server-to-client snapshot of energy, mode and sprint-boost readiness, built by
 * NanosuitSyncManager. On the client it is handed to ClientNanosuitPacketHandlers on the main
 * thread, and that handler reads the fields through the getters. encode and decode must write and
 * read the same three fields in the same order: energy, then mode, then the boolean.
 */
package io.github.zenritor.crysismod.nanosuit.network;

import io.github.zenritor.crysismod.nanosuit.NanosuitMode;
import io.github.zenritor.crysismod.nanosuit.client.ClientNanosuitPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SyncNanosuitDataPacket {

    private final float energy;
    private final NanosuitMode mode;
    private final boolean sprintBoostReady;

    public SyncNanosuitDataPacket(float energy, NanosuitMode mode, boolean sprintBoostReady) {
        this.energy = energy;
        this.mode = mode;
        this.sprintBoostReady = sprintBoostReady;
    }

    public float getEnergy() {
        return energy;
    }

    public NanosuitMode getMode() {
        return mode;
    }

    public boolean isSprintBoostReady() {
        return sprintBoostReady;
    }

    public static void encode(SyncNanosuitDataPacket packet, FriendlyByteBuf buf) {
        buf.writeFloat(packet.energy);
        // The mode sits between the float and the boolean, so reordering here without changing
        // decode would misread the fields that follow.
        buf.m_130068_(packet.mode);
        buf.writeBoolean(packet.sprintBoostReady);
    }

    public static SyncNanosuitDataPacket decode(FriendlyByteBuf buf) {
        return new SyncNanosuitDataPacket(
            buf.readFloat(),
            buf.m_130066_(NanosuitMode.class),
            buf.readBoolean()
        );
    }

    public static void handle(SyncNanosuitDataPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> () -> ClientNanosuitPacketHandlers.handleSyncNanosuitData(packet)
        ));

        // The packet is marked handled right away, and the queued work runs later on the main
        // thread.
        context.setPacketHandled(true);
    }
}
