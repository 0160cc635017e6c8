package io.github.zenritor.crysismod.client.nanovision.thermal.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.NanovisionController;
import io.github.zenritor.crysismod.client.nanovision.NanovisionState;
import io.github.zenritor.crysismod.client.nanovision.ThermalMarkerQuality;
import io.github.zenritor.crysismod.client.nanovision.debug.NanovisionPerformanceProfiler;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalEmissionClass;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMarkerBufferSource;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMarkerRenderTarget;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMarkerRenderTypes;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMobProfile;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalScreenProjection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Marks hot blocks (lava) around the camera in the thermal marker pass, so they glow through the
 * composite like hot-emitter mobs at the configured hot-block opacity.
 *
 * <p>The search is spread over frames: each frame reads at most the quality's scan budget of
 * positions from a sweep of the cube around the camera, and a finished sweep replaces the set of
 * known hot blocks. Of those, at most the quality's render cap, nearest first, are drawn.
 * {@link #prepareFrame} runs before entities (AFTER_SKY) and {@link #render} after them
 * (AFTER_ENTITIES); the marker buffers are flushed by the caller.</p>
 */
public final class ThermalHotBlockRenderer {
    /**
     * One profile serves every hot block, so all of them carry the same base heat, cold insulation
     * and emission class in their vertex colour.
     */
    private static final ThermalMobProfile HOT_BLOCK_PROFILE =
        ThermalMobProfile.defaultFor(ThermalEmissionClass.HOT_EMITTER);

    /** Hot blocks found by the last finished sweep. */
    private static List<BlockPos> knownHotBlocks = List.of();
    /** Hot blocks found so far by the sweep in progress. */
    private static final List<BlockPos> sweepHotBlocks = new ArrayList<>();
    /** The nearest known hot blocks, up to the render cap, chosen for this frame. */
    private static final List<BlockPos> preparedBlocks = new ArrayList<>();
    /**
     * Null means no sweep is in progress; the next prepareFrame starts one centred on the camera's
     * block.
     */
    private static BlockPos sweepCenter;
    private static int sweepRadius;
    /**
     * Linear index into the (2 * sweepRadius + 1)^3 cube, counted from 0 up to side^3.
     */
    private static int sweepCursor;
    private static ClientLevel sweepLevel;

    private ThermalHotBlockRenderer() {
    }

    /** Advances the sweep by one scan budget and picks the blocks to draw this frame. */
    public static void prepareFrame(final Minecraft minecraft) {
        // Cleared before the early return so a disabled or inactive frame leaves nothing for
        // render() to draw.
        preparedBlocks.clear();
        final ClientLevel level = minecraft.f_91073_;
        if (!NanovisionConfig.thermalHotBlocksEnabled()
            || level == null
            || minecraft.f_91074_ == null
            || !NanovisionState.isActive(minecraft.f_91074_)
            || !NanovisionController.shouldRenderMarkerPass()) {
            return;
        }
        final ThermalMarkerQuality quality = NanovisionConfig.thermalMarkerQuality();
        final Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        final int radius = NanovisionConfig.thermalHotBlockMaxDistance();
        // A new level or a changed distance makes the known set stale, so it is dropped.
        if (level != sweepLevel || radius != sweepRadius) {
            knownHotBlocks = List.of();
            sweepHotBlocks.clear();
            sweepCenter = null;
            sweepLevel = level;
            sweepRadius = radius;
        }
        if (sweepCenter == null) {
            sweepCenter = BlockPos.m_274561_(camera.f_82479_, camera.f_82480_, camera.f_82481_);
            sweepCursor = 0;
        }
        scan(level, quality.hotBlockScanBudget());

        // Known blocks were found around an older sweep centre, so they are filtered again against
        // the current camera.
        final double maxDistanceSqr = (double) radius * radius;
        for (final BlockPos pos : knownHotBlocks) {
            if (distanceSqr(pos, camera) <= maxDistanceSqr) {
                preparedBlocks.add(pos);
            }
        }
        // Sorted before the cap so that the blocks kept are the nearest ones.
        preparedBlocks.sort(Comparator.comparingDouble(pos -> distanceSqr(pos, camera)));
        final int cap = quality.hotBlockRenderCap();
        if (preparedBlocks.size() > cap) {
            preparedBlocks.subList(cap, preparedBlocks.size()).clear();
        }
    }

    private static void scan(final ClientLevel level, final int budget) {
        // Example: radius 16 gives side 33 and 35937 positions. A budget of 4096 finishes the
        // sweep in nine frames.
        final int side = sweepRadius * 2 + 1;
        final int total = side * side * side;
        // Compared in long so the sum of three squares cannot overflow int for a large radius.
        final long radiusSqr = (long) sweepRadius * sweepRadius;
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int scanned = 0; scanned < budget && sweepCursor < total; ++scanned, ++sweepCursor) {
            // x varies fastest, then z, then y. Example, side 33: cursor 1090 = 1 * 1089 + 0 * 33
            // + 1 gives dx -15, dz -16, dy -15.
            final int dx = sweepCursor % side - sweepRadius;
            final int dz = sweepCursor / side % side - sweepRadius;
            final int dy = sweepCursor / (side * side) - sweepRadius;
            // Cube corners outside the sphere are skipped, but they still use up this frame's
            // budget.
            if ((long) dx * dx + (long) dy * dy + (long) dz * dz > radiusSqr) {
                continue;
            }
            final int y = sweepCenter.m_123342_() + dy;
            // y must lie in the half-open range of the two level bounds; rows outside it are never
            // read.
            if (y < level.m_141937_() || y >= level.m_151558_()) {
                continue;
            }
            pos.m_122178_(sweepCenter.m_123341_() + dx, y, sweepCenter.m_123343_() + dz);
            if (isHot(level.m_8055_(pos))) {
                // Stores the value of m_7949_ rather than pos itself, because the next iteration
                // overwrites pos.
                sweepHotBlocks.add(pos.m_7949_());
            }
        }
        if (sweepCursor >= total) {
            // Blocks found mid-sweep stay hidden until the sweep ends. The drawn set is only as
            // fresh as the last full sweep.
            knownHotBlocks = List.copyOf(sweepHotBlocks);
            sweepHotBlocks.clear();
            // The next sweep starts around wherever the camera is then.
            sweepCenter = null;
        }
    }

    private static boolean isHot(final BlockState state) {
        return state.m_60819_().m_205070_(FluidTags.f_13132_);
    }

    /** Draws the prepared blocks as marker cubes into the thermal marker buffers. */
    public static void render(final Minecraft minecraft, final PoseStack poseStack, final float partialTick) {
        // Returns before the profiler sections begin, so a frame with no hot blocks records
        // nothing and does not mark the source rendered.
        if (preparedBlocks.isEmpty()) {
            return;
        }
        final long cpuStarted = NanovisionPerformanceProfiler.beginCpu();
        final int gpuQuery = NanovisionPerformanceProfiler.beginGpu(
            NanovisionPerformanceProfiler.Section.HOT_BLOCK_GPU);
        // The finally keeps each profiler begin paired with its end, even if drawing throws.
        try {
            final Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
            final VertexConsumer consumer = ThermalMarkerBufferSource.fallback(ThermalMarkerRenderTypes.hotBlock());
            final Matrix4f pose = poseStack.m_85850_().m_252922_();
            for (final BlockPos pos : preparedBlocks) {
                // Subtracted in double before the cast so that large world coordinates keep their
                // precision near the camera.
                final float x = (float) (pos.m_123341_() - camera.f_82479_);
                final float y = (float) (pos.m_123342_() - camera.f_82480_);
                final float z = (float) (pos.m_123343_() - camera.f_82481_);
                // The colour carries the marker data, as the entity markers' colour does: encoded
                // height, base heat, cold insulation and emission class.
                final float encodedHeight = ThermalScreenProjection.encodedProjectedHeight(
                    1.0D, Math.sqrt(distanceSqr(pos, camera)));
                cube(consumer, pose, x, y, z, encodedHeight);
            }
            ThermalMarkerRenderTarget.markSourceRendered();
        } finally {
            NanovisionPerformanceProfiler.endGpu(NanovisionPerformanceProfiler.Section.HOT_BLOCK_GPU, gpuQuery);
            NanovisionPerformanceProfiler.endCpu(NanovisionPerformanceProfiler.Section.HOT_BLOCK_RENDER, cpuStarted);
        }
    }

    /** The blocks chosen for the current frame, nearest first. */
    public static List<BlockPos> preparedBlocks() {
        // A copy, so callers cannot alter the list that render() walks.
        return List.copyOf(preparedBlocks);
    }

    /** Forgets every found block and the sweep in progress. */
    public static void clear() {
        // sweepRadius is left as it is. Clearing sweepLevel alone forces a full reset on the next
        // prepareFrame.
        knownHotBlocks = List.of();
        sweepHotBlocks.clear();
        preparedBlocks.clear();
        sweepCenter = null;
        sweepLevel = null;
        sweepCursor = 0;
    }

    private static void cube(final VertexConsumer consumer, final Matrix4f pose,
                             final float x, final float y, final float z, final float encodedHeight) {
        final float x1 = x + 1.0F;
        final float y1 = y + 1.0F;
        final float z1 = z + 1.0F;
        // Six faces, each given as four xyz corners, spanning the unit block from (x, y, z) to
        // (x1, y1, z1).
        quad(consumer, pose, encodedHeight, x, y, z, x1, y, z, x1, y, z1, x, y, z1);
        quad(consumer, pose, encodedHeight, x, y1, z, x, y1, z1, x1, y1, z1, x1, y1, z);
        quad(consumer, pose, encodedHeight, x, y, z, x, y1, z, x1, y1, z, x1, y, z);
        quad(consumer, pose, encodedHeight, x, y, z1, x1, y, z1, x1, y1, z1, x, y1, z1);
        quad(consumer, pose, encodedHeight, x, y, z, x, y, z1, x, y1, z1, x, y1, z);
        quad(consumer, pose, encodedHeight, x1, y, z, x1, y1, z, x1, y1, z1, x1, y, z1);
    }

    private static void quad(final VertexConsumer consumer, final Matrix4f pose, final float encodedHeight,
                             final float... corners) {
        // corners holds xyz triples, so each quad passes 12 floats and emits four vertices.
        for (int i = 0; i < corners.length; i += 3) {
            consumer.m_252986_(pose, corners[i], corners[i + 1], corners[i + 2])
                .m_85950_(encodedHeight, HOT_BLOCK_PROFILE.baseHeat(), HOT_BLOCK_PROFILE.coldInsulation(),
                    HOT_BLOCK_PROFILE.emissionClass().encoded())
                .m_5752_();
        }
    }

    private static double distanceSqr(final BlockPos pos, final Vec3 camera) {
        // The +0.5 measures to the block's centre, not to its corner.
        final double dx = pos.m_123341_() + 0.5D - camera.f_82479_;
        final double dy = pos.m_123342_() + 0.5D - camera.f_82480_;
        final double dz = pos.m_123343_() + 0.5D - camera.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }
}
