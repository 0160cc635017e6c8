/*
 * Client-to-server request to put a timed mark on one entity, carrying the target id plus the
 * range, glow length, target limit and filter flags to apply. handle defers its work to the server
 * thread, then checks the sender's permission, the target, its kind, its distance and its line of
 * sight in that order. Only after all of these does it ask NanoVisorTargetMarkService to apply the
 * mark. Every failed check after the sender lookup sends the sender a translated rejection message
 * and marks nothing.
 */
package io.github.zenritor.crysismod.nanovisor.network;

import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;
import io.github.zenritor.crysismod.nanovisor.server.NanoVisorServerState;
import io.github.zenritor.crysismod.nanovisor.server.NanoVisorTargetMarkService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;

public class RequestNanoVisorMarkTargetPacket {
    /**
     * The numbers the client sends are clamped with these bounds in handle, so the server always
     * works with a range of 1 to 256, 1 to 12000 glow ticks and 1 to 64 targets.
     */
    private static final double MIN_MARK_RANGE = 1.0D;
    private static final double MAX_MARK_RANGE = 256.0D;
    private static final int MIN_GLOW_TICKS = 1;
    private static final int MAX_GLOW_TICKS = 12000;
    private static final int MIN_MAX_TARGETS = 1;
    private static final int MAX_MAX_TARGETS = 64;

    private final int targetEntityId;
    private final double markRange;
    private final int glowDurationTicks;
    private final boolean markOnlyLivingEntities;
    private final boolean requireLineOfSight;
    private final int maxMarkedTargets;

    public RequestNanoVisorMarkTargetPacket(int targetEntityId, double markRange, int glowDurationTicks,
                                            boolean markOnlyLivingEntities, boolean requireLineOfSight,
                                            int maxMarkedTargets) {
        this.targetEntityId = targetEntityId;
        this.markRange = markRange;
        this.glowDurationTicks = glowDurationTicks;
        this.markOnlyLivingEntities = markOnlyLivingEntities;
        this.requireLineOfSight = requireLineOfSight;
        this.maxMarkedTargets = maxMarkedTargets;
    }

    /**
     * The field order is int id, double range, glow ticks, two flags, max targets. The glow and
     * max-target ints use m_130130_, read back by m_130242_ in decode, so both sides must change
     * together.
     */
    public static void encode(RequestNanoVisorMarkTargetPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.targetEntityId);
        buffer.writeDouble(packet.markRange);
        buffer.m_130130_(packet.glowDurationTicks);
        buffer.writeBoolean(packet.markOnlyLivingEntities);
        buffer.writeBoolean(packet.requireLineOfSight);
        buffer.m_130130_(packet.maxMarkedTargets);
    }

    public static RequestNanoVisorMarkTargetPacket decode(FriendlyByteBuf buffer) {
        return new RequestNanoVisorMarkTargetPacket(
            buffer.readInt(),
            buffer.readDouble(),
            buffer.m_130242_(),
            buffer.readBoolean(),
            buffer.readBoolean(),
            buffer.m_130242_()
        );
    }

    public static void handle(RequestNanoVisorMarkTargetPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork runs the checks on the main server thread, where the world can be read.
        // setPacketHandled is called straight away, before that work runs.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            if (!hasServerMarkPermission(player)) {
                reject(player, "message.crysismod.nanovisor.mark_rejected.no_permission");
                return;
            }

            // The id is looked up in the sender's own level. A missing entity, one failing
            // m_6084_, or the sender itself is refused.
            Entity target = player.m_284548_().m_6815_(packet.targetEntityId);
            if (target == null || !target.m_6084_() || target == player) {
                reject(player, "message.crysismod.nanovisor.mark_rejected.invalid_target");
                return;
            }

            // Example: a request with range 1000, glow 0 and max targets 100 goes ahead with 256,
            // 1 and 64.
            double clampedRange = Mth.m_14008_(packet.markRange, MIN_MARK_RANGE, MAX_MARK_RANGE);
            int clampedGlowTicks = Mth.m_14045_(packet.glowDurationTicks, MIN_GLOW_TICKS, MAX_GLOW_TICKS);
            int clampedMaxTargets = Mth.m_14045_(packet.maxMarkedTargets, MIN_MAX_TARGETS, MAX_MAX_TARGETS);

            if (packet.markOnlyLivingEntities && !(target instanceof LivingEntity)) {
                reject(player, "message.crysismod.nanovisor.mark_rejected.only_living");
                return;
            }

            // Squared distance is compared with the squared range, so a range of 10 accepts a
            // squared distance up to 100. The negated form also treats a NaN comparison as out of
            // range.
            if (!(player.m_20280_(target) <= clampedRange * clampedRange)) {
                reject(player, "message.crysismod.nanovisor.mark_rejected.out_of_range");
                return;
            }

            if (packet.requireLineOfSight && !player.m_142582_(target)) {
                reject(player, "message.crysismod.nanovisor.mark_rejected.no_line_of_sight");
                return;
            }

            boolean applied = NanoVisorTargetMarkService.tryApplyMark(player, target, clampedGlowTicks, clampedMaxTargets);
            if (!applied) {
                reject(player, "message.crysismod.nanovisor.mark_rejected.limit_reached");
            }
        });
        context.setPacketHandled(true);
    }

    /**
     * Permission needs all of the following: the m_5833_ check false, a full nanosuit set, energy
     * above zero, and NanoVisorServerState marking the visor active. A player without the energy
     * capability counts as having no energy.
     */
    private static boolean hasServerMarkPermission(ServerPlayer player) {
        if (player.m_5833_()) {
            return false;
        }

        if (!NanosuitArmorUtil.hasFullSet(player)) {
            return false;
        }

        boolean hasEnergy = player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY)
            .map(energy -> energy.getEnergy() > 0.0F)
            .orElse(false);

        return hasEnergy && NanoVisorServerState.isActive(player);
    }

    private static void reject(ServerPlayer player, String translationKey) {
        player.m_5661_(Component.m_237115_(translationKey), true);
    }
}
