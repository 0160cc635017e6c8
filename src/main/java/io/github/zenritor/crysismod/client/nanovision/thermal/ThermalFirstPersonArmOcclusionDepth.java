/*
 * Copies the main render target's depth into a private texture after the level pass, then feeds it
 * to the arm composite shader so held items can cover the thermal arm. register loads the copy
 * shader. captureAfterLevel draws a full-screen quad through that shader into sceneDepthTarget,
 * but only when a shaderpack composite is pending, a player exists and a hand holds an item, and
 * sets capturedThisFrame on success. prepareComposite binds that texture along with both depth
 * mappings from ThermalFirstPersonArmDeferredBuffer, or binds a fallback texture with occlusion
 * turned off. beginFrame and consumeFrame clear the flag so a capture is only used in its own
 * frame, and close frees the target.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;

/** Copies the main target's depth so held items can cover the completed first-person thermal arm. */
public final class ThermalFirstPersonArmOcclusionDepth {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation DEPTH_COPY_SHADER =
            new ResourceLocation("crysismod", "thermal_first_person_arm_depth_copy");

    /**
     * Written by register's callback and read on the render thread; null disables capture
     * entirely.
     */
    private static volatile ShaderInstance depthCopyShader;
    private static RenderTarget sceneDepthTarget;
    /**
     * True only between a successful capture and the next beginFrame, consumeFrame,
     * captureAfterLevel or close.
     */
    private static boolean capturedThisFrame;
    private static boolean loggedActive;
    /**
     * Limits the capture-failure warning to once until close resets it.
     */
    private static boolean warnedFailure;

    private ThermalFirstPersonArmOcclusionDepth() {
    }

    public static void register(RegisterShadersEvent event) {
        try {
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(), DEPTH_COPY_SHADER, DefaultVertexFormat.f_85817_),
                    shader -> depthCopyShader = shader);
        } catch (IOException exception) {
            // With the shader left null, captureAfterLevel returns early from then on, so
            // occlusion stays off instead of failing every frame.
            depthCopyShader = null;
            LOGGER.error("[CrysisMod][Nanovision] failed to register first-person arm occlusion-depth shader {}",
                    DEPTH_COPY_SHADER,
                    exception);
        }
    }

    public static void beginFrame() {
        RenderSystem.assertOnRenderThread();
        capturedThisFrame = false;
    }

    /** Call after the level has been rendered, while the main target still holds the scene depth. */
    public static void captureAfterLevel(Minecraft minecraft) {
        RenderSystem.assertOnRenderThread();
        // Cleared up front so an early return or a failed copy leaves occlusion disabled for this
        // frame.
        capturedThisFrame = false;
        if (!ThermalFirstPersonArmComposite.hasPendingShaderpackComposite()
                || minecraft == null
                || minecraft.f_91074_ == null
                || minecraft.m_91385_() == null
                || depthCopyShader == null
                || !hasHeldItem(minecraft)) {
            return;
        }

        RenderTarget mainTarget = minecraft.m_91385_();
        // The framebuffer state is captured before binding sceneDepthTarget and restored in
        // finally, whether or not the copy succeeds.
        ThermalFramebufferState previousState = ThermalFramebufferState.capture();
        try {
            ensureTarget(mainTarget.f_83915_, mainTarget.f_83916_);
            copyDepthTexture(mainTarget, sceneDepthTarget);
            capturedThisFrame = true;
        } catch (Throwable throwable) {
            if (!warnedFailure) {
                warnedFailure = true;
                LOGGER.warn("[CrysisMod][Nanovision] failed to capture first-person held-item cover depth", throwable);
            }
        } finally {
            previousState.restore();
        }
    }

    /** Supplies either the captured held-item depth texture or the fallback texture with occlusion disabled. */
    public static void prepareComposite(ShaderInstance shader, int fallbackTextureId) {
        RenderSystem.assertOnRenderThread();
        ThermalFirstPersonArmDeferredBuffer.DepthProjection projection =
                ThermalFirstPersonArmDeferredBuffer.depthProjection();
        // Occlusion needs both a capture this frame and a flushed arm's depth mapping; without the
        // mapping, scene depth could not be compared with arm depth.
        boolean enabled = capturedThisFrame && sceneDepthTarget != null && projection != null;
        // The sampler is always bound to something, so the shader never reads an unbound unit.
        shader.m_173350_("SceneDepthSampler", enabled ? sceneDepthTarget.m_83975_() : fallbackTextureId);
        setInt(shader, "ArmOcclusionEnabled", enabled ? 1 : 0);
        if (enabled) {
            set(shader,
                    "CanonicalDepthProjection",
                    projection.canonicalM22(),
                    projection.canonicalM32(),
                    projection.canonicalM23(),
                    projection.canonicalM33());
            set(shader,
                    "ExternalDepthProjection",
                    projection.externalM22(),
                    projection.externalM32(),
                    projection.externalM23(),
                    projection.externalM33());
            if (!loggedActive) {
                loggedActive = true;
                LOGGER.info("[CrysisMod][Nanovision] held item now covers the completed first-person thermal arm");
            }
        } else {
            // Neutral projections while occlusion is disabled.
            set(shader, "CanonicalDepthProjection", 0.0f, 0.0f, 0.0f, 1.0f);
            set(shader, "ExternalDepthProjection", 0.0f, 0.0f, 0.0f, 1.0f);
        }
    }

    public static void consumeFrame() {
        RenderSystem.assertOnRenderThread();
        capturedThisFrame = false;
    }

    public static void close() {
        RenderSystem.assertOnRenderThread();
        if (sceneDepthTarget != null) {
            sceneDepthTarget.m_83930_();
            sceneDepthTarget = null;
        }
        capturedThisFrame = false;
        loggedActive = false;
        warnedFailure = false;
    }

    private static boolean hasHeldItem(Minecraft minecraft) {
        return !minecraft.f_91074_.m_21205_().m_41619_() || !minecraft.f_91074_.m_21206_().m_41619_();
    }

    private static void ensureTarget(int width, int height) {
        // Clamped to 1 so a zero-sized main target never creates a zero-sized texture.
        int requiredWidth = Math.max(width, 1);
        int requiredHeight = Math.max(height, 1);
        if (sceneDepthTarget != null
                && sceneDepthTarget.f_83915_ == requiredWidth
                && sceneDepthTarget.f_83916_ == requiredHeight) {
            return;
        }
        if (sceneDepthTarget != null) {
            sceneDepthTarget.m_83930_();
        }
        // Colour only, with no depth attachment: the copy shader writes depth into the colour
        // texture, which prepareComposite then binds.
        sceneDepthTarget = new TextureTarget(requiredWidth, requiredHeight, false, Minecraft.f_91002_);
        // Nearest filtering keeps depth values from being blended between neighbouring texels.
        sceneDepthTarget.m_83936_(GL11.GL_NEAREST);
    }

    private static void copyDepthTexture(RenderTarget source, RenderTarget destination) {
        ShaderInstance shader = depthCopyShader;
        if (shader == null) {
            throw new IllegalStateException("arm cover-depth shader is unavailable");
        }
        int width = destination.f_83915_;
        int height = destination.f_83916_;
        shader.m_173350_("DepthSampler", source.m_83980_());
        RenderSystem.backupProjectionMatrix();
        PoseStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.m_85836_();
        try {
            destination.m_83947_(true);
            // Maps pixel coordinates straight to the viewport; the quad sits at z 0 and is moved
            // to -2000, which lands inside the 1000 to 3000 clip range.
            Matrix4f ortho = new Matrix4f().setOrtho(0.0f, width, height, 0.0f, 1_000.0f, 3_000.0f);
            RenderSystem.setProjectionMatrix(ortho, VertexSorting.f_276633_);
            modelViewStack.m_166856_();
            modelViewStack.m_85837_(0.0D, 0.0D, -2_000.0D);
            RenderSystem.applyModelViewMatrix();
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.depthMask(false);
            RenderSystem.disableDepthTest();
            RenderSystem.disableBlend();
            RenderSystem.setShader(() -> shader);
            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            // Screen-bottom vertices get v = 0 and screen-top vertices v = 1, so the texture's
            // bottom-left origin lines up with the top-left pixel space of the ortho matrix.
            buffer.m_5483_(0.0D, height, 0.0D).m_7421_(0.0f, 0.0f).m_5752_();
            buffer.m_5483_(width, height, 0.0D).m_7421_(1.0f, 0.0f).m_5752_();
            buffer.m_5483_(width, 0.0D, 0.0D).m_7421_(1.0f, 1.0f).m_5752_();
            buffer.m_5483_(0.0D, 0.0D, 0.0D).m_7421_(0.0f, 1.0f).m_5752_();
            BufferUploader.m_231202_(buffer.m_231175_());
        } finally {
            // The finally block puts back depth writes, depth test, colour mask and matrices
            // whether or not the draw threw.
            shader.m_173362_();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.colorMask(true, true, true, true);
            modelViewStack.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
        }
    }

    /**
     * Missing uniforms are skipped, so the composite shader may leave them out.
     */
    private static void setInt(ShaderInstance shader, String name, int value) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) {
            uniform.m_142617_(value);
        }
    }

    private static void set(ShaderInstance shader, String name, float x, float y, float z, float w) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) {
            uniform.m_5805_(x, y, z, w);
        }
    }
}
