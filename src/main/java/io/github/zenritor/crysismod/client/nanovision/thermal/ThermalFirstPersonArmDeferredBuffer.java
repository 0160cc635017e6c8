/*
 * Keeps a separate set of vertex buffers and captured matrices for each arm, so first-person
 * thermal arm masks can be recorded now and drawn later. Callers write through getBuffer and then
 * call deferCurrentDraw, which snapshots the projection and model-view matrices the first time an
 * arm becomes pending and queues that arm. Later, drainPendingArms hands back the queue and
 * flushDeferred replays one arm under its own matrices. While an arm is flushed,
 * activeDepthProjection holds that arm's depth mapping, and depthProjection() passes it on to the
 * occlusion code. beginFrame and discardDeferred drop anything left over, and every public entry
 * asserts the render thread.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/** Owns one independent thermal mask for each hand so neither arm can overwrite the other. */
public final class ThermalFirstPersonArmDeferredBuffer {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Minimum capacity of each builder; a render type that asks for more gets its own larger size
     * through Math.max in getBuffer.
     */
    private static final int BUFFER_SIZE = 16384;
    /**
     * Entries are created lazily by storage(), so an arm that never drew has no entry, and
     * flushDeferred treats that as nothing to replay.
     */
    private static final Map<HumanoidArm, ArmStorage> ARM_STORAGE = new EnumMap<>(HumanoidArm.class);
    /**
     * An arm is appended only when it goes from not pending to pending, so it appears at most once
     * until the list is drained or reset.
     */
    private static final List<HumanoidArm> PENDING_ORDER = new ArrayList<>(2);

    /**
     * Set by flushDeferred and left in place after the replay, so readers see the mapping of the
     * most recently flushed arm until the next beginFrame or reset clears it.
     */
    private static DepthProjection activeDepthProjection;
    private static boolean loggedReplay;
    private static boolean loggedCanonicalProjection;

    private ThermalFirstPersonArmDeferredBuffer() {
    }

    public static void beginFrame() {
        RenderSystem.assertOnRenderThread();
        // Fast path when nothing is queued: only last frame's depth mapping is dropped and the
        // buffers are kept for reuse. Otherwise leftover deferrals are discarded and every arm's
        // buffers are rebuilt.
        if (PENDING_ORDER.isEmpty()
                && ARM_STORAGE.values().stream().noneMatch(storage -> storage.pending)) {
            activeDepthProjection = null;
            return;
        }
        resetAllStorage();
    }

    /** Returns the arm-specific scratch stream for the given render type. */
    public static VertexConsumer getBuffer(HumanoidArm arm, RenderType renderType) {
        RenderSystem.assertOnRenderThread();
        ArmStorage storage = storage(arm);
        // Registers one builder per render type in the same map the arm's source was created from,
        // sized to at least BUFFER_SIZE.
        storage.fixedBuffers.computeIfAbsent(
                renderType,
                ignored -> new BufferBuilder(Math.max(BUFFER_SIZE, renderType.m_110507_())));
        return storage.source.m_6299_(renderType);
    }

    /** Marks this arm's current independent mask draw as needing later composition. */
    public static void deferCurrentDraw(HumanoidArm arm) {
        RenderSystem.assertOnRenderThread();
        ArmStorage storage = storage(arm);
        // Only the first deferral in a pending cycle snapshots matrices and queues the arm; later
        // calls for the same arm just keep it pending, so everything it buffered is replayed with
        // the first draw's matrices.
        if (!storage.pending) {
            ProjectionCapture projectionCapture =
                    canonicalizeDepthProjection(new Matrix4f(RenderSystem.getProjectionMatrix()));
            storage.handProjection = projectionCapture.projection();
            storage.handModelView = new Matrix4f(RenderSystem.getModelViewStack().m_85850_().m_252922_());
            storage.depthProjection = projectionCapture.depthProjection();
            PENDING_ORDER.add(arm);
        }
        storage.pending = true;
    }

    /** Returns the arms deferred so far, in order, and clears the pending list. */
    public static List<HumanoidArm> drainPendingArms() {
        RenderSystem.assertOnRenderThread();
        if (PENDING_ORDER.isEmpty()) {
            return List.of();
        }
        // Immutable snapshot, so later deferrals cannot change the list the caller is iterating.
        List<HumanoidArm> result = List.copyOf(PENDING_ORDER);
        PENDING_ORDER.clear();
        return result;
    }

    /** Draws one deferred mask and clears only that arm's pending state after successful replay. */
    public static boolean flushDeferred(HumanoidArm arm) {
        RenderSystem.assertOnRenderThread();
        ArmStorage storage = ARM_STORAGE.get(arm);
        // Returns false without touching GL state when the arm never deferred or its snapshot is
        // gone, for example after discardDeferred or beginFrame.
        if (storage == null
                || !storage.pending
                || storage.handProjection == null
                || storage.handModelView == null
                || storage.depthProjection == null) {
            return false;
        }

        Matrix4f projection = storage.handProjection;
        Matrix4f modelView = storage.handModelView;
        // Published before the draw so the composite can read this arm's depth mapping during and
        // after the replay.
        activeDepthProjection = storage.depthProjection;
        storage.pending = false;
        storage.handProjection = null;
        storage.handModelView = null;

        // The projection is backed up and a model-view pose pushed here; the finally block pops
        // and restores them in reverse, so the caller's matrices survive even if the replay
        // throws.
        RenderSystem.backupProjectionMatrix();
        PoseStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.m_85836_();
        boolean replayCompleted = false;
        try {
            RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
            modelViewStack.m_85850_().m_252922_().set(modelView);
            RenderSystem.applyModelViewMatrix();
            // Submits every batch this arm buffered, across all of its render types.
            storage.source.m_109911_();
            replayCompleted = true;
            if (!loggedReplay) {
                loggedReplay = true;
                LOGGER.info("[CrysisMod][Nanovision] replayed separate first-person thermal arm masks outside shaderpack hand pass");
            }
            return true;
        } catch (Throwable throwable) {
            // On failure the whole arm storage is rebuilt before rethrowing, and finishFlush is
            // skipped because replayCompleted is still false.
            storage.reset();
            throw throwable;
        } finally {
            modelViewStack.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
            if (replayCompleted) {
                // Clears only the flags and matrices; the builders are kept for the next frame.
                storage.finishFlush();
            }
        }
    }

    /** Cancels any pending replay for every arm. */
    public static void discardDeferred() {
        RenderSystem.assertOnRenderThread();
        resetAllStorage();
    }

    private static ProjectionCapture canonicalizeDepthProjection(Matrix4f activeProjection) {
        // Replace the depth terms with the vanilla 70-degree projection; the active terms are kept for reprojection.
        Matrix4f vanillaProjection = Minecraft.m_91087_().f_91063_.m_253088_(70.0D);
        // The four active depth terms are saved before the overwrite, so DepthProjection can hold
        // both mappings.
        float externalM22 = activeProjection.m22();
        float externalM32 = activeProjection.m32();
        float externalM23 = activeProjection.m23();
        float externalM33 = activeProjection.m33();
        activeProjection.m02(vanillaProjection.m02())
                .m12(vanillaProjection.m12())
                .m22(vanillaProjection.m22())
                .m32(vanillaProjection.m32());

        // Read after the overwrite: canonical m22 and m32 are the vanilla values, while m23 and
        // m33 were never replaced, so the canonical and external values of those two are equal.
        DepthProjection depthProjection = new DepthProjection(
                activeProjection.m22(),
                activeProjection.m32(),
                activeProjection.m23(),
                activeProjection.m33(),
                externalM22,
                externalM32,
                externalM23,
                externalM33);
        if (!loggedCanonicalProjection) {
            loggedCanonicalProjection = true;
            LOGGER.info(
                    "[CrysisMod][Nanovision] restored vanilla first-person thermal depth projection (m22 {} -> {}, m32 {} -> {})",
                    externalM22,
                    activeProjection.m22(),
                    externalM32,
                    activeProjection.m32());
        }
        return new ProjectionCapture(activeProjection, depthProjection);
    }

    /**
     * Null unless an arm has been flushed since the last beginFrame or reset.
     */
    static DepthProjection depthProjection() {
        return activeDepthProjection;
    }

    private record ProjectionCapture(Matrix4f projection, DepthProjection depthProjection) {
    }

    /** Maps depth from the canonical arm projection onto the external projection's depth range. */
    record DepthProjection(
            float canonicalM22,
            float canonicalM32,
            float canonicalM23,
            float canonicalM33,
            float externalM22,
            float externalM32,
            float externalM23,
            float externalM33) {

        /**
         * Converts depth to NDC, solves ndc = (m22*z + m32) / (m23*z + m33) for view z under the
         * canonical terms, then applies the external terms. Example with m23 = -1 and m33 = 0:
         * depth 0.5 gives ndc 0; canonical m22 = -1.1 and m32 = -2.2 give z = -2 and w = 2;
         * external m22 = -1.2 and m32 = -4 give ndc -0.8, so the result is 0.1.
         */
        float reprojectCanonicalDepth(float canonicalDepth) {
            float canonicalNdc = canonicalDepth * 2.0f - 1.0f;
            float solveDenominator = canonicalNdc * canonicalM23 - canonicalM22;
            // A zero or non-finite divisor at either step returns the input unchanged rather than
            // producing infinities.
            if (!Float.isFinite(solveDenominator) || Math.abs(solveDenominator) < 1.0e-7f) {
                return canonicalDepth;
            }
            float viewZ = (canonicalM32 - canonicalNdc * canonicalM33) / solveDenominator;
            float externalW = externalM23 * viewZ + externalM33;
            if (!Float.isFinite(viewZ) || !Float.isFinite(externalW) || Math.abs(externalW) < 1.0e-7f) {
                return canonicalDepth;
            }
            float externalNdc = (externalM22 * viewZ + externalM32) / externalW;
            // Clamped so that depths outside the external range land on 0 or 1.
            return Math.max(0.0f, Math.min(1.0f, externalNdc * 0.5f + 0.5f));
        }
    }

    private static ArmStorage storage(HumanoidArm arm) {
        return ARM_STORAGE.computeIfAbsent(arm, ignored -> new ArmStorage());
    }

    private static void resetAllStorage() {
        for (ArmStorage storage : ARM_STORAGE.values()) {
            storage.reset();
        }
        PENDING_ORDER.clear();
        activeDepthProjection = null;
    }

    /**
     * Per-arm state: builders keyed by render type, a fallback builder, the source built over
     * both, and the snapshot taken by deferCurrentDraw.
     */
    private static final class ArmStorage {
        private final Map<RenderType, BufferBuilder> fixedBuffers = new LinkedHashMap<>();
        private BufferBuilder fallbackBuffer = new BufferBuilder(BUFFER_SIZE);
        private MultiBufferSource.BufferSource source = createSource();
        private boolean pending;
        private Matrix4f handProjection;
        private Matrix4f handModelView;
        private DepthProjection depthProjection;

        /**
         * The source is built over this instance's map and fallback builder, so it must be rebuilt
         * whenever fallbackBuffer is replaced.
         */
        private MultiBufferSource.BufferSource createSource() {
            return MultiBufferSource.m_109900_(fixedBuffers, fallbackBuffer);
        }

        private void reset() {
            for (BufferBuilder buffer : fixedBuffers.values()) {
                buffer.m_85730_();
            }
            fixedBuffers.clear();
            fallbackBuffer.m_85730_();
            // Replaces the fallback builder and then rebuilds the source over the new builder and
            // the now empty map.
            fallbackBuffer = new BufferBuilder(BUFFER_SIZE);
            source = createSource();
            pending = false;
            handProjection = null;
            handModelView = null;
            depthProjection = null;
        }

        private void finishFlush() {
            pending = false;
            handProjection = null;
            handModelView = null;
            depthProjection = null;
        }
    }
}
