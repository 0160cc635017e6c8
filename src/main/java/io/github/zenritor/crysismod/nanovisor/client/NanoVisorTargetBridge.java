/*
 * Finds the entity the player is looking at for display, limited by the HUD distance settings and
 * hidden behind blocks. It casts one ray against blocks and runs one search for entities along the
 * same look direction from the eye. It returns the entity only when its hit point is within range
 * and no farther than the first block hit. Nothing is cached; every call recomputes from the
 * player's interpolated position at partialTick.
 */
package io.github.zenritor.crysismod.nanovisor.client;

import io.github.zenritor.crysismod.nanovisor.config.NanoVisorSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class NanoVisorTargetBridge {
    private static final double MIN_DISTANCE_LIMIT = 1.0D;
    private static final double MAX_DISTANCE_LIMIT = 512.0D;

    private NanoVisorTargetBridge() {
    }

    public static Entity resolveCurrentEntityTarget(Minecraft minecraft, LocalPlayer player, float partialTick) {
        if (minecraft == null || player == null) {
            return null;
        }

        // Entities and blocks have separate limits, each clamped to 1..512, so a zero or negative
        // setting still gives a one-block search.
        double maxEntityDistance = Mth.m_14008_(NanoVisorSettings.Hud.maxDistanceToTarget(), MIN_DISTANCE_LIMIT, MAX_DISTANCE_LIMIT);
        double maxBlockDistance = Mth.m_14008_(NanoVisorSettings.Hud.maxDistanceToBlock(), MIN_DISTANCE_LIMIT, MAX_DISTANCE_LIMIT);
        Vec3 eyePos = player.m_20299_(partialTick);
        Vec3 lookVector = player.m_20252_(partialTick);

        // Stays infinite when the block ray hits nothing, so any entity within range then passes
        // the occlusion test.
        double blockDistance = Double.POSITIVE_INFINITY;
        Vec3 blockEnd = eyePos.m_82549_(lookVector.m_82490_(maxBlockDistance));
        // Blocks count by their outline shape and fluids are ignored, so water between the player
        // and an entity does not hide it.
        BlockHitResult blockHitResult = player.m_9236_().m_45547_(new ClipContext(
                eyePos,
                blockEnd,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player
        ));
        if (blockHitResult.m_6662_() == HitResult.Type.BLOCK) {
            blockDistance = eyePos.m_82554_(blockHitResult.m_82450_());
        }

        // These stay infinite and null when no entity is hit, so the final check fails and null is
        // returned; a tie with the block distance counts as visible.
        double entityDistance = Double.POSITIVE_INFINITY;
        Entity targetEntity = null;
        Vec3 entityEnd = eyePos.m_82549_(lookVector.m_82490_(maxEntityDistance));
        // The search region is the player's box swept along the look vector and grown by one block
        // on every side.
        AABB searchBox = player.m_20191_()
                .m_82369_(lookVector.m_82490_(maxEntityDistance))
                .m_82400_(1.0D);
        // Candidates must pass isValidTarget; the last argument is a squared distance, matching
        // maxEntityDistance squared.
        EntityHitResult entityHitResult = ProjectileUtil.m_37287_(
                player,
                eyePos,
                entityEnd,
                searchBox,
                entity -> isValidTarget(player, entity),
                maxEntityDistance * maxEntityDistance
        );
        if (entityHitResult != null && entityHitResult.m_6662_() == HitResult.Type.ENTITY) {
            targetEntity = entityHitResult.m_82443_();
            entityDistance = eyePos.m_82554_(entityHitResult.m_82450_());
        }

        // An entity only counts as the target if no block is in front of it.
        if (targetEntity != null && entityDistance <= maxEntityDistance && entityDistance <= blockDistance) {
            return targetEntity;
        }

        return null;
    }

    /**
     * Rejects null, the player itself and any entity failing the three entity checks; unlike
     * NanoVisorTargetingHandler, it has no living-only, range or line-of-sight rules.
     */
    private static boolean isValidTarget(LocalPlayer player, Entity entity) {
        return entity != null
                && entity.m_6084_()
                && entity != player
                && !entity.m_5833_()
                && entity.m_6087_();
    }
}
