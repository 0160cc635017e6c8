/*
 * Adds an outer glow around the thermal content of a scope render target, using two fullscreen
 * passes. renderSourceMask draws the scope texture through the source-mask shader into a private
 * mask target of the same size. renderGlow then samples that mask and blends a glow back onto the
 * scope target. compositeVisibleThermalTarget wraps both passes in a save and restore of
 * framebuffer bindings, viewport, projection and model-view, so the caller gets its state back
 * even when a pass throws. The mask target is shared static state: it is rebuilt whenever the
 * scope size changes and released by close.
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

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;

public final class ThermalFirstPersonScopeGlowMask {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final ResourceLocation SOURCE_MASK_SHADER = new ResourceLocation(
            "crysismod", "thermal_first_person_item_glow_source_mask");
    private static final ResourceLocation COMPOSITE_SHADER = new ResourceLocation(
            "crysismod", "thermal_first_person_scope_glow_composite");

    /**
     * Kept across calls and reused while its width and height match the scope target passed in.
     */
    private static RenderTarget maskTarget;
    private static ShaderInstance sourceMaskShader;
    private static ShaderInstance compositeShader;
    /**
     * Set by the first failure, so later failures are no longer logged.
     */
    private static boolean warned;

    private ThermalFirstPersonScopeGlowMask() {}

    /**
     * Does nothing; the mask target is instead made or resized on demand inside
     * compositeVisibleThermalTarget.
     */
    public static void beginFrame() {
    }

    public static void registerShaders(RegisterShadersEvent event) {
        // Both shaders share one try, so a failure on either sets both fields to null and
        // isEnabled turns false.
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(), SOURCE_MASK_SHADER,
                            DefaultVertexFormat.f_85817_),
                    shader -> sourceMaskShader = shader);
            event.registerShader(new ShaderInstance(event.getResourceProvider(), COMPOSITE_SHADER,
                            DefaultVertexFormat.f_85817_),
                    shader -> compositeShader = shader);
        } catch (Exception exception) {
            sourceMaskShader = null;
            compositeShader = null;
            LOGGER.error("[CrysisMod][Nanovision] failed to register TACZ scope outline shaders",
                    exception);
        }
    }

    /**
     * Builds a mask from the scope target, then composites a glow from that mask back onto the scope target.
     */
    public static void compositeVisibleThermalTarget(RenderTarget scopeTarget) {
        // ensureMaskTarget always returns true, so here it only makes sure the mask target size
        // matches the scope target.
        if (!isEnabled() || scopeTarget == null || !ensureMaskTarget(scopeTarget.f_83915_, scopeTarget.f_83916_)) return;
        // The capture is taken before any target is bound, so the finally block can bind the
        // caller's framebuffers and viewport again.
        ThermalFramebufferState caller = ThermalFramebufferState.capture();
        RenderSystem.backupProjectionMatrix();
        PoseStack stack = RenderSystem.getModelViewStack();
        // The push lets drawFullscreen reset the model-view freely; the matching pop is in the
        // finally block.
        stack.m_85836_();
        try {
            renderSourceMask(scopeTarget);
            renderGlow(scopeTarget);
        } catch (Throwable throwable) {
            if (!warned) {
                warned = true;
                LOGGER.warn("[CrysisMod][Nanovision] visible TACZ scope outline failed; scope spectrum kept",
                        throwable);
            }
        } finally {
            // The finally block turns blend off and turns the depth mask and depth test back on,
            // then undoes the matrix and framebuffer changes in reverse order.
            RenderSystem.disableBlend();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            stack.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
            caller.restore();
        }
    }

    public static void close() {
        // The field is nulled so that the next composite makes a new target.
        if (maskTarget != null) maskTarget.m_83930_();
        maskTarget = null;
    }

    private static boolean isEnabled() {
        // Glow runs only when both shaders exist, the debug switch is off, the ratio is above
        // 0.0001 and the strength is above 0.001; for example, a strength of 0.0005 skips the
        // whole composite.
        return sourceMaskShader != null && compositeShader != null
                && !NanovisionConfig.thermalMarkerDebugDisableGlow()
                && NanovisionConfig.thermalHeldItemOuterGlowRatio() > 0.0001
                && NanovisionConfig.thermalHeldItemOuterGlowStrength() > 0.001;
    }

    private static boolean ensureMaskTarget(int width, int height) {
        // For example, a 1920×1080 mask is reused for a 1920×1080 scope, while a 1280×720 scope
        // destroys it and makes a new one.
        if (maskTarget != null && maskTarget.f_83915_ == width && maskTarget.f_83916_ == height) return true;
        if (maskTarget != null) maskTarget.m_83930_();
        // The new target has no depth buffer, a clear color of transparent black and linear
        // filtering.
        maskTarget = new TextureTarget(width, height, false, Minecraft.f_91002_);
        maskTarget.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
        maskTarget.m_83936_(GL11.GL_LINEAR);
        return true;
    }

    private static void renderSourceMask(RenderTarget scopeTarget) {
        // The mask is cleared to transparent every call, so a previous frame's mask cannot add to
        // the glow.
        maskTarget.m_83947_(false);
        RenderSystem.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT, Minecraft.f_91002_);
        // The mask pass runs with blend off, so its output replaces the cleared pixels instead of
        // mixing with them.
        sourceMaskShader.m_173350_("ThermalSampler", scopeTarget.m_83975_());
        drawFullscreen(sourceMaskShader, maskTarget.f_83915_, maskTarget.f_83916_, false);
        sourceMaskShader.m_173362_();
    }

    private static void renderGlow(RenderTarget scopeTarget) {
        // The glow pass draws onto the scope target with the default blend function, so the glow
        // lays over the existing scope image.
        scopeTarget.m_83947_(false);
        compositeShader.m_173350_("MaskSampler", maskTarget.m_83975_());
        set(compositeShader, "InSize", maskTarget.f_83915_, maskTarget.f_83916_);
        // The radius is the shorter side × ratio × 0.18, clamped to 2..24 px; for example, 1080 ×
        // 0.1 × 0.18 = 19.44, a ratio of 0.5 gives 97.2 and clamps to 24, and a ratio of 0.01
        // gives 1.94 and clamps to 2.
        float radius = (float) Math.max(2.0, Math.min(Math.min(maskTarget.f_83915_, maskTarget.f_83916_)
                * NanovisionConfig.thermalHeldItemOuterGlowRatio() * 0.18, 24.0));
        set(compositeShader, "GlowRadiusPx", radius);
        set(compositeShader, "GlowStrength",
                (float) NanovisionConfig.thermalHeldItemOuterGlowStrength());
        drawFullscreen(compositeShader, scopeTarget.f_83915_, scopeTarget.f_83916_, true);
        compositeShader.m_173362_();
    }

    /**
     * Sets an orthographic projection with y growing downward and depth 1000..3000, and shifts the
     * model-view by -2000 in z so the quad at z 0 falls inside that range; depth test and depth
     * writes are turned off for the draw.
     */
    private static void drawFullscreen(ShaderInstance shader, int width, int height, boolean blend) {
        RenderSystem.setProjectionMatrix(new Matrix4f()
                .setOrtho(0.0F, width, height, 0.0F, 1000.0F, 3000.0F), VertexSorting.f_276633_);
        PoseStack stack = RenderSystem.getModelViewStack();
        stack.m_166856_();
        stack.m_85837_(0.0, 0.0, -2000.0);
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
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // v is 0 at the bottom edge (y = height) and 1 at the top, matching the bottom-up row
        // order of OpenGL textures.
        buffer.m_5483_(0.0, height, 0.0).m_7421_(0.0F, 0.0F).m_5752_();
        buffer.m_5483_(width, height, 0.0).m_7421_(1.0F, 0.0F).m_5752_();
        buffer.m_5483_(width, 0.0, 0.0).m_7421_(1.0F, 1.0F).m_5752_();
        buffer.m_5483_(0.0, 0.0, 0.0).m_7421_(0.0F, 1.0F).m_5752_();
        // Ends the quad buffer and draws it at once with the shader set above.
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    private static void set(ShaderInstance shader, String name, float x, float y) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) uniform.m_7971_(x, y);
    }

    private static void set(ShaderInstance shader, String name, float value) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) uniform.m_5985_(value);
    }
}
