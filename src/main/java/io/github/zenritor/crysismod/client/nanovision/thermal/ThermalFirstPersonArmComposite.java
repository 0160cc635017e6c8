/*
 * Composites the offscreen first-person arm mask onto the current framebuffer by drawing one
 * full-screen textured quad. The direct path, render, runs per arm with the per-arm shader, a
 * depth test and a scissor on that arm's side of the screen. The late path runs after shaderpack
 * finalization. Within a frame, beginFrame resets the pending state and
 * markShaderpackCompositePending records it. renderPendingShaderpackComposite then drains the
 * deferred arms, flushes each one into the mask target, snapshots it, and composites it onto the
 * main target with no depth test. Both paths restore the framebuffer state they captured.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanovision.debug.NanovisionPerformanceProfiler;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Matrix4f;
import org.slf4j.Logger;

public final class ThermalFirstPersonArmComposite {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Per-frame pending state kept in static fields; the two flags below make each log message
     * appear at most once.
     */
    private static boolean pendingShaderpackComposite;
    private static float pendingArmProjectionScale = 1.0F;
    private static boolean loggedLateComposite;
    private static boolean warnedLateCompositeFailure;

    private ThermalFirstPersonArmComposite() {
    }

    public static boolean render(HumanoidArm arm, float armProjectionScale) {
        // Passes a non-null arm, which selects the direct per-arm path in renderInternal.
        return renderInternal(arm, armProjectionScale, ThermalFirstPersonArmRenderTarget.armOwnerState());
    }

    public static void beginFrame() {
        // Clears any request left over from a frame that never ran its late composite.
        pendingShaderpackComposite = false;
        pendingArmProjectionScale = 1.0F;
    }

    public static void markShaderpackCompositePending(float armProjectionScale) {
        // The first request in a frame fixes the scale: marking with 0.9 and then 1.1 composites
        // at 0.9.
        if (!pendingShaderpackComposite) {
            pendingArmProjectionScale = armProjectionScale;
        }
        pendingShaderpackComposite = true;
    }

    public static boolean hasPendingShaderpackComposite() {
        return pendingShaderpackComposite;
    }

    public static boolean renderPendingShaderpackComposite() {
        if (!pendingShaderpackComposite) {
            return false;
        }

        // The flag is cleared and the scale reset before any work, so a failure below is not
        // retried in the same frame.
        pendingShaderpackComposite = false;
        float armProjectionScale = pendingArmProjectionScale;
        pendingArmProjectionScale = 1.0F;

        Minecraft minecraft = Minecraft.m_91087_();
        RenderTarget mainTarget = minecraft.m_91385_();
        if (mainTarget == null) {
            return false;
        }

        // Records the bindings in place before the loop, so the finally block can put them back
        // after the loop switches targets.
        ThermalFramebufferState previousState = ThermalFramebufferState.capture();
        try {
            boolean rendered = false;
            List<HumanoidArm> pendingArms = ThermalFirstPersonArmDeferredBuffer.drainPendingArms();
            for (HumanoidArm pendingArm : pendingArms) {
                // If the mask target cannot be prepared or flushed, the rest of the deferred arms
                // are discarded and the loop stops; any arms already composited still count.
                if (!ThermalFirstPersonArmRenderTarget.prepare()) {
                    ThermalFirstPersonArmDeferredBuffer.discardDeferred();
                    break;
                }
                if (!ThermalFirstPersonArmDeferredBuffer.flushDeferred(pendingArm)) {
                    ThermalFirstPersonArmDeferredBuffer.discardDeferred();
                    break;
                }
                ThermalFirstPersonItemArmSnapshots.capture(pendingArm, ThermalFirstPersonArmRenderTarget.getOrCreate());
                // Binds the main target and captures that state, so renderInternal draws into it
                // and restores it afterward.
                mainTarget.m_83947_(true);

                ThermalFramebufferState mainState = ThermalFramebufferState.capture();
                // A null arm selects the shaderpack shader with no depth test; the OR makes the
                // result true if any arm composited.
                rendered |= renderInternal(null, armProjectionScale, mainState);
            }
            if (rendered && !loggedLateComposite) {
                loggedLateComposite = true;
                LOGGER.info("[CrysisMod][Nanovision] separate first-person thermal arms composited after shaderpack finalization");
            }
            return rendered;
        } catch (Throwable throwable) {
            ThermalFirstPersonArmDeferredBuffer.discardDeferred();
            if (!warnedLateCompositeFailure) {
                warnedLateCompositeFailure = true;
                LOGGER.warn("[CrysisMod][Nanovision] late first-person thermal replay failed; keeping physical arm fallback", throwable);
            }
            return false;
        } finally {
            // Runs on every exit, including an empty arm list or a failure.
            ThermalFirstPersonArmOcclusionDepth.consumeFrame();
            previousState.restore();
        }
    }

    private static boolean renderInternal(
            HumanoidArm arm,
            float armProjectionScale,
            ThermalFramebufferState destinationState) {
        Minecraft minecraft = Minecraft.m_91087_();
        RenderTarget mainTarget = minecraft.m_91385_();
        RenderTarget maskTarget = ThermalFirstPersonArmRenderTarget.getOrCreate();
        boolean shaderpackLateComposite = arm == null;
        ShaderInstance shader = shaderpackLateComposite
                ? ThermalFirstPersonArmShaderpackShaders.armCompositeShader()
                : ThermalFirstPersonArmShaders.armCompositeShader();
        // These early exits return false before any render state has been changed.
        if (mainTarget == null || maskTarget == null || destinationState == null || shader == null) {
            return false;
        }

        if (arm != null) {
            ThermalFirstPersonItemArmSnapshots.capture(arm, maskTarget);
        }
        int maskWidth = maskTarget.f_83915_;
        int maskHeight = maskTarget.f_83916_;
        int drawWidth = destinationState.viewportWidth();
        int drawHeight = destinationState.viewportHeight();
        // Hands the mask's texture ids, size and projection scale to the shader that will sample
        // them.
        if (shaderpackLateComposite) {
            ThermalFirstPersonArmShaderpackShaders.prepareComposite(
                    maskTarget.m_83975_(),
                    maskTarget.m_83980_(),
                    maskWidth,
                    maskHeight,
                    armProjectionScale);
        } else {
            ThermalFirstPersonArmShaders.prepareComposite(
                    maskTarget.m_83975_(),
                    maskTarget.m_83980_(),
                    maskWidth,
                    maskHeight,
                    armProjectionScale);
        }
        long cpuStarted = NanovisionPerformanceProfiler.beginCpu();

        // The projection and model-view stack are saved here, and the finally block restores them,
        // including after the early return below.
        RenderSystem.backupProjectionMatrix();
        PoseStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.m_85836_();
        try {
            if (!destinationState.restoreAndValidateDrawTarget()) {
                return false;
            }
            if (arm != null) {
                ThermalFirstPersonArmRenderTarget.logOwnerOnce(mainTarget);
            }

            // Pixel-space projection with y pointing down; combined with the translation of -2000,
            // the quad at z = 0 lands in the middle of the 1000–3000 depth range.
            Matrix4f ortho = new Matrix4f().setOrtho(0.0F, drawWidth, drawHeight, 0.0F, 1000.0F, 3000.0F);
            RenderSystem.setProjectionMatrix(ortho, VertexSorting.f_276633_);
            modelViewStack.m_166856_();
            modelViewStack.m_85837_(0.0D, 0.0D, -2000.0D);
            RenderSystem.applyModelViewMatrix();

            // Only the direct per-arm pass tests against the existing depth buffer;
            // the late composite draws without a depth test.
            boolean nativeArmDepthOcclusion = arm != null;
            RenderSystem.colorMask(true, true, true, true);
            // The composite never writes depth, so later passes see the scene's depth unchanged.
            RenderSystem.depthMask(false);
            if (nativeArmDepthOcclusion) {
                RenderSystem.enableDepthTest();
                RenderSystem.depthFunc(515);
            } else {
                RenderSystem.disableDepthTest();
            }
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            if (shaderpackLateComposite) {
                RenderSystem.setShader(ThermalFirstPersonArmShaderpackShaders::armCompositeShader);
            } else {
                RenderSystem.setShader(ThermalFirstPersonArmShaders::armCompositeShader);
            }
            if (arm != null) {
                // Restrict the pass to the arm's side of the screen.
                int scissorX = arm == HumanoidArm.RIGHT ? Math.round(drawWidth * 0.18F) : 0;
                int scissorWidth = Math.max(1, Math.round(drawWidth * 0.82F));
                RenderSystem.enableScissor(
                        scissorX,
                        0,
                        Math.min(scissorWidth, drawWidth - scissorX),
                        drawHeight);
            }

            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            // The v coordinate is flipped relative to screen y, so the bottom of the screen
            // samples v = 0, matching the texture's bottom-left origin.
            buffer.m_5483_(0.0D, drawHeight, 0.0D).m_7421_(0.0F, 0.0F).m_5752_();
            buffer.m_5483_(drawWidth, drawHeight, 0.0D).m_7421_(1.0F, 0.0F).m_5752_();
            buffer.m_5483_(drawWidth, 0.0D, 0.0D).m_7421_(1.0F, 1.0F).m_5752_();
            buffer.m_5483_(0.0D, 0.0D, 0.0D).m_7421_(0.0F, 1.0F).m_5752_();
            // GPU timing covers only the draw call, and its end call is in a finally block.
            int gpuQuery = NanovisionPerformanceProfiler.beginGpu(
                    NanovisionPerformanceProfiler.Section.FIRST_PERSON_ARM_COMPOSITE_GPU);
            try {
                BufferUploader.m_231202_(buffer.m_231175_());
            } finally {
                NanovisionPerformanceProfiler.endGpu(
                        NanovisionPerformanceProfiler.Section.FIRST_PERSON_ARM_COMPOSITE_GPU,
                        gpuQuery);
            }
            return true;
        } finally {
            // Resets the scissor, shader, blend, depth and colour state to fixed defaults rather
            // than to the previous values, then unwinds the matrices and the destination binding;
            // the CPU timing ends here on every exit.
            RenderSystem.disableScissor();
            if (shader != null) {
                shader.m_173362_();
            }
            RenderSystem.disableBlend();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.colorMask(true, true, true, true);
            modelViewStack.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
            destinationState.restore();
            NanovisionPerformanceProfiler.endCpu(
                    NanovisionPerformanceProfiler.Section.FIRST_PERSON_ARM_COMPOSITE,
                    cpuStarted);
        }
    }
}
