/*
 * Draws a glow around the first-person held item in the thermal view by comparing the scene before
 * and after the hand pass. Registered shaders must exist; each frame is expected to call
 * beginFrame, then capturePreHandDepth just before the hand draws, then flush after the thermal
 * spectrum has rendered. The capture step blits the main target's color and depth into a private
 * snapshot target. The flush step picks a before/after texture pair, either from a reflective
 * hand-depth bridge or from that snapshot plus the main target. It renders a mask of the visible
 * item into maskTarget and then blends a glow from that mask onto the caller's framebuffer,
 * restoring the caller's GL state afterwards.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoShaderpackCompatibility;
import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;

import java.io.IOException;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;

/** Draws a thermal outer glow around the visible first-person held item using hand depth snapshots. */
public final class ThermalFirstPersonItemGlowCapture {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation COMPOSITE_SHADER = new ResourceLocation(
        "crysismod",
        "thermal_first_person_item_glow_composite");
    private static final ResourceLocation VISIBLE_MASK_SHADER = new ResourceLocation(
        "crysismod",
        "thermal_first_person_item_glow_visible_mask");
    /**
     * Color-only mask the visible-mask pass writes and the composite pass samples; rebuilt
     * whenever the requested size changes.
     */
    private static RenderTarget maskTarget;
    /**
     * Color-and-depth copy of the main target taken before the hand draws; its contents are only
     * meaningful while vanillaPreHandReady is true.
     */
    private static RenderTarget vanillaPreHandDepth;
    private static RenderTarget shaderOffFinalHand;
    private static ShaderInstance compositeShader;
    private static ShaderInstance visibleMaskShader;
    /**
     * Per-frame flags: handPassSeen gates flush, and vanillaPreHandReady marks a successful
     * snapshot blit; beginFrame and discard clear both.
     */
    private static boolean handPassSeen;
    private static boolean vanillaPreHandReady;
    /**
     * Bridge lookup state: resolved caches the reflected methods, and once unavailable is set the
     * bridge is never tried again for the rest of the session.
     */
    private static boolean oculusBridgeResolved;
    private static boolean oculusBridgeUnavailable;
    /**
     * One-shot flags so each skip reason is logged at most once instead of every frame.
     */
    private static boolean warnedShaderOffFramebufferMismatch;
    private static boolean warnedShaderOffSnapshotFailure;
    private static int shaderOffPreHandFramebuffer = -1;
    private static Method oculusPreHandDepth;
    private static Method oculusCurrentDepth;

    private ThermalFirstPersonItemGlowCapture() {}

    /**
     * Registers both shaders, storing each one through its load callback. If either constructor
     * throws, both fields are nulled, so isEnabled stays false and every later pass returns early.
     */
    public static void registerShaders(RegisterShadersEvent event) {
        try {
            event.registerShader(
                new ShaderInstance(
                    event.getResourceProvider(),
                    COMPOSITE_SHADER,
                    DefaultVertexFormat.f_85817_),
                shader -> compositeShader = shader);
            event.registerShader(
                new ShaderInstance(
                    event.getResourceProvider(),
                    VISIBLE_MASK_SHADER,
                    DefaultVertexFormat.f_85817_),
                shader -> visibleMaskShader = shader);
        } catch (IOException e) {
            compositeShader = null;
            visibleMaskShader = null;
            LOGGER.error("[CrysisMod][Nanovision] failed to register first-person visible-outline shaders", e);
        }
    }

    /**
     * Clears the per-frame flags so a snapshot from an earlier frame is never paired with this
     * frame's hand image.
     */
    public static void beginFrame() {
        handPassSeen = false;
        vanillaPreHandReady = false;
        shaderOffPreHandFramebuffer = -1;
    }

    /** Snapshots the main target's color and depth immediately before the hand/item draw. */
    public static void capturePreHandDepth() {
        if (!NanoGeoShaderpackCompatibility.isShaderPackActive()) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        // Set before the draw target is validated, so flush still runs even when the snapshot
        // fails; in that case it depends on the bridge or skips because there is no depth pair.
        handPassSeen = true;
        ThermalFramebufferState state = ThermalFramebufferState.capture();
        if (!state.restoreAndValidateDrawTarget()) {
            return;
        }
        try {
            if (NanoGeoShaderpackCompatibility.isShaderPackActive()) {
                final Minecraft minecraft = Minecraft.m_91087_();
                final RenderTarget mainTarget = minecraft.m_91385_();
                // The snapshot is sized to the main target, so the blit below maps pixels one to
                // one.
                if (mainTarget == null || !ensureVanillaPreHandDepth(mainTarget.f_83915_, mainTarget.f_83916_)) {
                    return;
                }
                GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainTarget.f_83920_);
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, vanillaPreHandDepth.f_83920_);
                // The blit copies color and depth together; OpenGL requires GL_NEAREST whenever a
                // depth buffer is blitted.
                GL30.glBlitFramebuffer(
                    0,
                    0,
                    mainTarget.f_83915_,
                    mainTarget.f_83916_,
                    0,
                    0,
                    vanillaPreHandDepth.f_83915_,
                    vanillaPreHandDepth.f_83916_,
                    GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT,
                    GL11.GL_NEAREST);
                // The snapshot is marked ready only if GL reports no error after the blit;
                // otherwise flush cannot fall back to it.
                vanillaPreHandReady = GL11.glGetError() == GL11.GL_NO_ERROR;
                return;
            }
            if (!ensureVanillaPreHandDepth(state.viewportWidth(), state.viewportHeight())) {
                return;
            }
            vanillaPreHandReady = copyCallerColor(state, vanillaPreHandDepth);
            shaderOffPreHandFramebuffer = vanillaPreHandReady ? state.drawFramebuffer() : -1;
        } finally {
            // The blit rebinds the read and draw framebuffers, so the caller's bindings are put
            // back on every exit path.
            state.restore();
        }
    }

    /** No capture buffer is used; always returns null. */
    public static VertexConsumer capture(RenderType ignored) {
        return null;
    }

    /**
     * Returns the accepted consumer unchanged; the source and render type are not used.
     */
    public static VertexConsumer wrapInlineTaczScopeBody(
            final MultiBufferSource.BufferSource ignoredSource,
            final RenderType ignoredType,
            final VertexConsumer acceptedConsumer) {
        return acceptedConsumer;
    }

    /**
     * Runs only when the caller reports that the spectrum pass drew this frame and a hand pass was
     * seen earlier in it.
     */
    public static void flush(boolean spectrumRendered) {
        if (!NanoGeoShaderpackCompatibility.isShaderPackActive()) {
            return;
        }
        if (!spectrumRendered || !handPassSeen || !isEnabled()) {
            return;
        }

        final ThermalFramebufferState caller = ThermalFramebufferState.capture();
        if (!caller.restoreAndValidateDrawTarget()) {
            return;
        }
        final DepthPair depths;
        if (NanoGeoShaderpackCompatibility.isShaderPackActive()) {
            final Minecraft minecraft = Minecraft.m_91087_();
            final RenderTarget mainTarget = minecraft.m_91385_();
            if (mainTarget == null || !ensureMaskTarget(mainTarget.f_83915_, mainTarget.f_83916_)) {
                return;
            }
            // Prefers the bridge's textures and falls back to the snapshot; the result is null
            // when neither is available.
            depths = resolveDepthPair(mainTarget);
        } else {
            if (!vanillaPreHandReady || shaderOffPreHandFramebuffer != caller.drawFramebuffer()) {
                if (!warnedShaderOffFramebufferMismatch) {
                    warnedShaderOffFramebufferMismatch = true;
                    LOGGER.warn(
                            "[CrysisMod][Nanovision] shader-off item outline skipped: hand FBO {} changed to {} before composite",
                            shaderOffPreHandFramebuffer,
                            caller.drawFramebuffer());
                }
                return;
            }
            if (!ensureMaskTarget(caller.viewportWidth(), caller.viewportHeight())
                    || !ensureShaderOffFinalHand(caller.viewportWidth(), caller.viewportHeight())
                    || !copyCallerColor(caller, shaderOffFinalHand)) {
                if (!warnedShaderOffSnapshotFailure) {
                    warnedShaderOffSnapshotFailure = true;
                    LOGGER.warn(
                            "[CrysisMod][Nanovision] shader-off item outline skipped: could not snapshot the active hand framebuffer");
                }
                return;
            }
            depths = new DepthPair(
                    vanillaPreHandDepth.m_83980_(),
                    shaderOffFinalHand.m_83980_(),
                    0,
                    vanillaPreHandDepth.m_83975_(),
                    shaderOffFinalHand.m_83975_(),
                    1);
        }
        // No usable before/after pair means there is nothing to compare, so the frame keeps its
        // unglowed image.
        if (depths == null) {
            return;
        }
        // drawFullscreen overwrites the projection and model-view matrices, so both are saved here
        // and restored in the finally block.
        RenderSystem.backupProjectionMatrix();
        final PoseStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.m_85836_();
        try {
            // The draw target is checked again after the matrix setup, because the mask pass must
            // end on the caller's framebuffer.
            if (!caller.restoreAndValidateDrawTarget()) {
                return;
            }
            renderVisibleMask(caller, depths);
            composite(caller);
        } catch (final Throwable throwable) {
            LOGGER.warn(
                "[CrysisMod][Nanovision] final visible item outline failed; base spectrum kept",
                throwable);
        } finally {
            // Resets the blend, depth-mask and depth-test changes that drawFullscreen makes, then
            // pops the model-view push and restores the caller's framebuffer state.
            RenderSystem.disableBlend();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            modelViewStack.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
            caller.restore();
        }
    }

    /**
     * Drops only the frame flags; the allocated targets stay so the next frame can reuse them.
     */
    public static void discard() {
        handPassSeen = false;
        vanillaPreHandReady = false;
    }

    /**
     * Frees all three targets and nulls the fields, so the next use allocates them again at the
     * current size.
     */
    public static void close() {
        discard();
        destroy(maskTarget);
        maskTarget = null;
        destroy(vanillaPreHandDepth);
        vanillaPreHandDepth = null;
        destroy(shaderOffFinalHand);
        shaderOffFinalHand = null;
    }

    /**
     * The glow runs only when both shaders loaded, the debug switch is off, and ratio and strength
     * are above small thresholds, so a value such as a ratio of 0.00005 counts as off.
     */
    private static boolean isEnabled() {
        return compositeShader != null
            && visibleMaskShader != null
            && !NanovisionConfig.thermalMarkerDebugDisableGlow()
            && NanovisionConfig.thermalHeldItemOuterGlowRatio() > 0.0001
            && NanovisionConfig.thermalHeldItemOuterGlowStrength() > 0.001;
    }

    /**
     * Reuses the mask when its size matches; otherwise it is rebuilt without depth, cleared to
     * transparent, and given linear filtering for the composite's sampling.
     */
    private static boolean ensureMaskTarget(int width, int height) {
        if (maskTarget != null && maskTarget.f_83915_ == width && maskTarget.f_83916_ == height) {
            return true;
        }
        destroy(maskTarget);
        maskTarget = new TextureTarget(width, height, false, Minecraft.f_91002_);
        maskTarget.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
        maskTarget.m_83936_(GL11.GL_LINEAR);
        return true;
    }

    /**
     * A freshly allocated snapshot holds no captured image, so readiness is cleared whenever the
     * target is rebuilt.
     */
    private static boolean ensureVanillaPreHandDepth(int width, int height) {
        if (vanillaPreHandDepth != null && vanillaPreHandDepth.f_83915_ == width && vanillaPreHandDepth.f_83916_ == height) {
            return true;
        }
        destroy(vanillaPreHandDepth);
        vanillaPreHandDepth = new TextureTarget(width, height, true, Minecraft.f_91002_);
        vanillaPreHandDepth.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
        vanillaPreHandDepth.m_83936_(GL11.GL_NEAREST);
        vanillaPreHandReady = false;
        return true;
    }

    private static boolean ensureShaderOffFinalHand(int width, int height) {
        if (shaderOffFinalHand != null && shaderOffFinalHand.f_83915_ == width && shaderOffFinalHand.f_83916_ == height) {
            return true;
        }
        destroy(shaderOffFinalHand);
        shaderOffFinalHand = new TextureTarget(width, height, true, Minecraft.f_91002_);
        shaderOffFinalHand.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
        shaderOffFinalHand.m_83936_(GL11.GL_NEAREST);
        return true;
    }

    /**
     * Copies only the color inside the caller's viewport into the target; a zero or negative
     * viewport size returns false without touching GL.
     */
    private static boolean copyCallerColor(final ThermalFramebufferState caller, final RenderTarget target) {
        if (target == null || caller.viewportWidth() <= 0 || caller.viewportHeight() <= 0) {
            return false;
        }
        try {
            // Drains pending GL errors so the blit status below is accurate.
            while (GL11.glGetError() != GL11.GL_NO_ERROR) {
                // Drain pending GL errors so the blit status below is accurate.
            }
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, caller.drawFramebuffer());
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, target.f_83920_);
            GL30.glBlitFramebuffer(
                    caller.viewportX(),
                    caller.viewportY(),
                    caller.viewportX() + caller.viewportWidth(),
                    caller.viewportY() + caller.viewportHeight(),
                    0,
                    0,
                    target.f_83915_,
                    target.f_83916_,
                    GL11.GL_COLOR_BUFFER_BIT,
                    GL11.GL_NEAREST);
            // True only if the blit raised no GL error; the finally block then restores the
            // caller's bindings.
            return GL11.glGetError() == GL11.GL_NO_ERROR;
        } finally {
            caller.restore();
        }
    }

    /**
     * Returns the bridge pair when it has one. Otherwise it pairs the snapshot's depth with the
     * main target's current depth, and passes both color textures with the color-delta flag set to
     * 1.
     */
    private static DepthPair resolveDepthPair(final RenderTarget mainTarget) {
        if (NanoGeoShaderpackCompatibility.isShaderPackActive()) {
            final DepthPair oculus = resolveOculusDepthPair(mainTarget.m_83980_());
            if (oculus != null) {
                return oculus;
            }
        }
        if (vanillaPreHandReady && vanillaPreHandDepth != null) {
            return new DepthPair(
                    vanillaPreHandDepth.m_83980_(),
                    mainTarget.m_83980_(),
                    0,
                    vanillaPreHandDepth.m_83975_(),
                    mainTarget.m_83975_(),
                    1);
        }
        return null;
    }

    /**
     * Looks up the bridge class and its two methods reflectively on first use only. Any exception,
     * such as a missing class or a failed invoke, disables the bridge for good and returns null.
     */
    private static DepthPair resolveOculusDepthPair(final int fallback) {
        if (oculusBridgeUnavailable) {
            return null;
        }
        try {
            if (!oculusBridgeResolved) {
                final Class<?> bridge = Class.forName(
                    "io.github.zenritor.crysisscopeadspatch.render.OculusPreHandDepth");
                oculusPreHandDepth = bridge.getMethod("textureOr", int.class);
                oculusCurrentDepth = bridge.getMethod("currentTextureOr", int.class);
                oculusBridgeResolved = true;
            }
            // Both values must be distinct positive texture ids, or the bridge result is ignored.
            final int beforeHands = (int) oculusPreHandDepth.invoke(null, fallback);
            final int afterHands = (int) oculusCurrentDepth.invoke(null, fallback);
            // If the bridge has no textures and returns the fallback from both calls, the two ids
            // are equal and the pair is rejected.
            return beforeHands > 0 && afterHands > 0 && beforeHands != afterHands
                    ? new DepthPair(beforeHands, afterHands, 0, 0, 0, 0)
                    : null;
        } catch (final Throwable throwable) {
            oculusBridgeUnavailable = true;
            LOGGER.warn("[CrysisMod][Nanovision] Oculus hand-depth bridge unavailable; using vanilla snapshot", throwable);
            return null;
        }
    }

    /**
     * Clears the mask to transparent black, binds the before and after textures plus color
     * samplers, and draws one unblended fullscreen quad into it. When the color-delta flag is 0,
     * both color samplers get the main target's color texture so that every sampler is still
     * bound.
     */
    private static void renderVisibleMask(
        ThermalFramebufferState caller,
        DepthPair depths
    ) {
        if (visibleMaskShader == null || maskTarget == null) {
            return;
        }
        final ThermalFramebufferState state = ThermalFramebufferState.capture();
        try {
            maskTarget.m_83947_(false);
            RenderSystem.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
            RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT, Minecraft.f_91002_);
            visibleMaskShader.m_173350_("PreHandDepthSampler", depths.beforeHands());
            visibleMaskShader.m_173350_("FinalHandDepthSampler", depths.afterHands());
            visibleMaskShader.m_173350_(
                "ScopeBodySampler",
                Minecraft.m_91087_().m_91385_().m_83975_());
            visibleMaskShader.m_173350_(
                "PreHandColorSampler",
                depths.useColorDelta() != 0
                    ? depths.preHandColorTexture()
                    : Minecraft.m_91087_().m_91385_().m_83975_());
            visibleMaskShader.m_173350_(
                "FinalHandColorSampler",
                depths.useColorDelta() != 0
                    ? depths.finalHandColorTexture()
                    : Minecraft.m_91087_().m_91385_().m_83975_());
            setInt(visibleMaskShader, "ScopeBodyEnabled", 0);
            setInt(visibleMaskShader, "UseColorDelta", depths.useColorDelta());
            drawFullscreen(visibleMaskShader, maskTarget.f_83915_, maskTarget.f_83916_, false);
            visibleMaskShader.m_173362_();
        } finally {
            state.restore();
            // The inner state restore puts back what was bound when this method began, and the
            // caller's draw target is then re-bound for the composite.
            caller.restoreAndValidateDrawTarget();
        }
    }

    /**
     * Blends the glow onto the caller's framebuffer, sampling the mask and sizing the glow from
     * the mask's smaller side.
     */
    private static void composite(ThermalFramebufferState caller) {
        if (maskTarget == null || compositeShader == null || !caller.restoreAndValidateDrawTarget()) {
            return;
        }

        final int width = caller.viewportWidth();
        final int height = caller.viewportHeight();

        compositeShader.m_173350_("MaskSampler", maskTarget.m_83975_());
        set(compositeShader, "InSize", maskTarget.f_83915_, maskTarget.f_83916_);
        // The radius is the smaller mask side times the ratio times 0.18, clamped to the range 2
        // to 24 pixels. For example, 1080 × 0.1 × 0.18 = 19.44, while a ratio of 0.5 gives 97.2,
        // which is clamped to 24.
        final float radius = (float) Math.max(
            2.0,
            Math.min(
                Math.min(maskTarget.f_83915_, maskTarget.f_83916_)
                    * NanovisionConfig.thermalHeldItemOuterGlowRatio()
                    * 0.18,
                24.0));
        set(
            compositeShader,
            "GlowRadiusPx",
            radius);
        set(
            compositeShader,
            "GlowStrength",
            (float) NanovisionConfig.thermalHeldItemOuterGlowStrength());
        drawFullscreen(compositeShader, width, height, true);
        compositeShader.m_173362_();
    }

    /**
     * Draws one screen-sized quad through the given shader, replacing the projection and
     * model-view matrices; callers are expected to save and restore them.
     */
    private static void drawFullscreen(
        ShaderInstance shader,
        int width,
        int height,
        boolean blend) {
        // The orthographic projection puts y = 0 at the top and y = height at the bottom, with a
        // depth range of 1000 to 3000.
        final Matrix4f projection = new Matrix4f().setOrtho(0.0F, width, height, 0.0F, 1000.0F, 3000.0F);
        RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276633_);
        final PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_166856_();
        // Moving the quad back 2000 units places it inside the 1000 to 3000 depth range so it is
        // not clipped.
        modelView.m_85837_(0.0, 0.0, -2000.0);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        if (blend) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        } else {
            RenderSystem.disableBlend();
        }
        RenderSystem.setShader(() -> shader);
        final BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // Texture coordinate (0, 0) sits at the screen's bottom-left corner, matching OpenGL's
        // bottom-left texture origin, so the sampled images are not flipped vertically.
        buffer.m_5483_(0.0, height, 0.0).m_7421_(0.0F, 0.0F).m_5752_();
        buffer.m_5483_(width, height, 0.0).m_7421_(1.0F, 0.0F).m_5752_();
        buffer.m_5483_(width, 0.0, 0.0).m_7421_(1.0F, 1.0F).m_5752_();
        buffer.m_5483_(0.0, 0.0, 0.0).m_7421_(0.0F, 1.0F).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * The uniform helpers skip names the shader does not declare instead of failing.
     */
    private static void set(ShaderInstance shader, String name, float x, float y) {
        final com.mojang.blaze3d.shaders.Uniform uniform = shader.m_173348_(name);
        if (uniform != null) {
            uniform.m_7971_(x, y);
        }
    }

    private static void set(ShaderInstance shader, String name, float value) {
        final com.mojang.blaze3d.shaders.Uniform uniform = shader.m_173348_(name);
        if (uniform != null) {
            uniform.m_5985_(value);
        }
    }

    private static void setInt(ShaderInstance shader, String name, int value) {
        final com.mojang.blaze3d.shaders.Uniform uniform = shader.m_173348_(name);
        if (uniform != null) {
            uniform.m_142617_(value);
        }
    }

    private static void destroy(RenderTarget target) {
        if (target != null) {
            target.m_83930_();
        }
    }

    /**
     * Textures for one comparison: useColorDelta is 1 when the color texture ids are meaningful
     * and 0 when they are placeholders.
     */
    private record DepthPair(
        int beforeHands,
        int afterHands,
        int scopeBodyTexture,
        int preHandColorTexture,
        int finalHandColorTexture,
        int useColorDelta
    ) {}
}
