/*
 * Server-to-client update of the marked-target list held by NanoVisorClientMarkedTargets: add or
 * refresh one target with a duration, remove one, or clear all. Instances come only from the three
 * factory methods. The wire size depends on the action, so encode and decode branch on it the same
 * way. handle passes the decoded packet to the client class on the client's main thread.
 */
package io.github.zenritor.crysismod.nanovisor.network;

import io.github.zenritor.crysismod.nanovisor.client.NanoVisorClientMarkedTargets;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SyncNanoVisorMarkedTargetsPacket {
    public enum Action {
        UPSERT,
        REMOVE,
        CLEAR_ALL
    }

    private static final int MIN_DURATION_TICKS = 1;
    private static final int MAX_DURATION_TICKS = 12000;

    private final Action action;
    private final UUID targetUuid;
    private final int targetEntityId;
    private final int durationTicks;

    private SyncNanoVisorMarkedTargetsPacket(Action action, UUID targetUuid, int targetEntityId, int durationTicks) {
        this.action = action;
        this.targetUuid = targetUuid;
        this.targetEntityId = targetEntityId;
        this.durationTicks = durationTicks;
    }

    /**
     * The duration is clamped to 1 to 12000 ticks, so 0 becomes 1 and 20000 becomes 12000.
     */
    public static SyncNanoVisorMarkedTargetsPacket upsert(UUID targetUuid, int targetEntityId, int durationTicks) {
        int clampedDuration = Mth.m_14045_(durationTicks, MIN_DURATION_TICKS, MAX_DURATION_TICKS);
        return new SyncNanoVisorMarkedTargetsPacket(Action.UPSERT, targetUuid, targetEntityId, clampedDuration);
    }

    public static SyncNanoVisorMarkedTargetsPacket remove(UUID targetUuid, int targetEntityId) {
        // REMOVE stores a zero duration that encode never writes.
        return new SyncNanoVisorMarkedTargetsPacket(Action.REMOVE, targetUuid, targetEntityId, 0);
    }

    public static SyncNanoVisorMarkedTargetsPacket clearAll() {
        // CLEAR_ALL fills the target fields with fixed values that encode never writes; decode
        // rebuilds them through this same method.
        return new SyncNanoVisorMarkedTargetsPacket(Action.CLEAR_ALL, new UUID(0L, 0L), 0, 0);
    }

    /**
     * The layout is the action enum, then the UUID and id for UPSERT and REMOVE, and the duration
     * for UPSERT alone.
     */
    public static void encode(SyncNanoVisorMarkedTargetsPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.action);
        if (packet.action == Action.CLEAR_ALL) {
            return;
        }

        buffer.m_130077_(packet.targetUuid);
        buffer.m_130130_(packet.targetEntityId);
        if (packet.action == Action.UPSERT) {
            buffer.m_130130_(packet.durationTicks);
        }
    }

    public static SyncNanoVisorMarkedTargetsPacket decode(FriendlyByteBuf buffer) {
        Action action = buffer.m_130066_(Action.class);
        if (action == Action.CLEAR_ALL) {
            return clearAll();
        }

        UUID targetUuid = buffer.m_130259_();
        int targetEntityId = buffer.m_130242_();
        if (action == Action.UPSERT) {
            // The duration is clamped on read as well, so a value from the wire stays within 1 to
            // 12000; the second clamp inside upsert then changes nothing.
            int durationTicks = Mth.m_14045_(buffer.m_130242_(), MIN_DURATION_TICKS, MAX_DURATION_TICKS);
            return upsert(targetUuid, targetEntityId, durationTicks);
        }

        return remove(targetUuid, targetEntityId);
    }

    public static void handle(SyncNanoVisorMarkedTargetsPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // DistExecutor runs the inner supplier only on the client, so NanoVisorClientMarkedTargets
        // is not touched on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
            () -> NanoVisorClientMarkedTargets.handlePacket(packet)
        ));
        context.setPacketHandled(true);
    }

    public Action action() {
        return action;
    }

    public UUID targetUuid() {
        return targetUuid;
    }

    public int targetEntityId() {
        return targetEntityId;
    }

    public int durationTicks() {
        return durationTicks;
    }
}
