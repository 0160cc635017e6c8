/*
 * Turns a press of the mark key into a request for the server to mark one entity. It reads and
 * clamps the targeting settings, then picks an entity by first trying the game's current crosshair
 * hit and then a ray search along the look direction. It sends that entity together with the
 * clamped settings in a RequestNanoVisorMarkTargetPacket. The client does no marking itself; it
 * only chooses the candidate and passes the limits along.
 */
package io.github.zenritor.crysismod.nanovisor.client;

import io.github.zenritor.crysismod.nanosuit.network.NanosuitNetwork;
import io.github.zenritor.crysismod.nanovisor.config.NanoVisorSettings;
import io.github.zenritor.crysismod.nanovisor.network.RequestNanoVisorMarkTargetPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class NanoVisorTargetingHandler {
    /**
     * These bounds apply to setting values before use and before sending; for example, a
     * configured glow of 0 ticks is sent as 1, and a limit of 100 targets as 64.
     */
    private static final double MIN_MARK_RANGE = 1.0D;
    private static final double MAX_MARK_RANGE = 256.0D;
    private static final int MIN_GLOW_TICKS = 1;
    private static final int MAX_GLOW_TICKS = 12_000;
    private static final int MIN_MAX_TARGETS = 1;
    private static final int MAX_MAX_TARGETS = 64;

    private NanoVisorTargetingHandler() {
    }

    public static void requestMarkCurrentTarget(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        // Nothing is sent unless a player exists, the visor is active and marking is enabled, so
        // presses made while the visor is off are consumed with no effect.
        if (player == null || !NanoVisorState.isVisorActive() || !NanoVisorSettings.Targeting.markTargetEnabled()) {
            return;
        }

        double range = Mth.m_14008_(NanoVisorSettings.Targeting.markRange(), MIN_MARK_RANGE, MAX_MARK_RANGE);
        int glowDurationTicks = Mth.m_14045_(NanoVisorSettings.Targeting.markGlowDurationTicks(), MIN_GLOW_TICKS, MAX_GLOW_TICKS);
        int maxMarkedTargets = Mth.m_14045_(NanoVisorSettings.Targeting.maxMarkedTargets(), MIN_MAX_TARGETS, MAX_MAX_TARGETS);
        boolean onlyLiving = NanoVisorSettings.Targeting.markOnlyLivingEntities();
        boolean requireLineOfSight = NanoVisorSettings.Targeting.markRequireLineOfSight();

        // A null result means nothing qualified, and no packet is sent.
        Entity target = resolveTarget(minecraft, player, range, onlyLiving, requireLineOfSight);
        if (target == null) {
            return;
        }

        // Sends the chosen entity along with the same range, flags and clamped limits that were
        // used to choose it.
        NanosuitNetwork.sendToServer(new RequestNanoVisorMarkTargetPacket(
                target.m_19879_(),
                range,
                glowDurationTicks,
                onlyLiving,
                requireLineOfSight,
                maxMarkedTargets
        ));
    }

    private static Entity resolveTarget(
            Minecraft minecraft,
            LocalPlayer player,
            double range,
            boolean onlyLiving,
            boolean requireLineOfSight
    ) {
        // The crosshair hit is preferred but must pass the same checks; for example, a crosshair
        // entity beyond range or out of sight falls through to the ray search.
        HitResult hitResult = minecraft.f_91077_;
        if (hitResult instanceof EntityHitResult entityHitResult) {
            Entity directTarget = entityHitResult.m_82443_();
            if (isValidTarget(player, directTarget, range, onlyLiving, requireLineOfSight)) {
                return directTarget;
            }
        }

        // Fall back to a ray search along the look direction when the crosshair target is not usable.
        Vec3 eyePos = player.m_20299_(1.0F);
        // A partial tick of 1.0 uses current-tick positions rather than interpolated ones.
        Vec3 look = player.m_20252_(1.0F);
        Vec3 reachEnd = eyePos.m_82549_(look.m_82490_(range));
        // The search region is the player's box swept along the look vector and grown by one block
        // on every side.
        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0D);
        // Unlike NanoVisorTargetBridge, no block ray is cast here; blocking is checked only when
        // requireLineOfSight is set.
        EntityHitResult fallbackHit = ProjectileUtil.m_37287_(
                player,
                eyePos,
                reachEnd,
                searchBox,
                entity -> isValidTarget(player, entity, range, onlyLiving, requireLineOfSight),
                range * range
        );
        return fallbackHit == null ? null : fallbackHit.m_82443_();
    }

    /**
     * The checks run in order: null, the entity flags and self, then the living-only filter, then
     * squared distance from the player, then the optional sight test.
     */
    private static boolean isValidTarget(
            LocalPlayer player,
            Entity entity,
            double range,
            boolean onlyLiving,
            boolean requireLineOfSight
    ) {
        if (entity == null || !entity.m_6084_() || entity == player || entity.m_5833_() || !entity.m_6087_()) {
            return false;
        }
        if (onlyLiving && !(entity instanceof LivingEntity)) {
            return false;
        }
        // Compares squared values, so no square root is needed; for example, a range of 32 allows
        // a squared distance up to 1024.
        if (player.m_20280_(entity) > range * range) {
            return false;
        }

        return !requireLineOfSight || player.m_142582_(entity);
    }
}
