/*
 * Copies the stencil-marked ADS aperture out of the caller's framebuffer into a colour mask, then
 * uses that mask to keep thermal overlay drawing out of the aperture, but only while
 * shaderpackActive reports true. Each frame starts with beginFrame, and markOpticalStencilReady
 * must come before captureBeforeStencilClear. That method borrows the caller's stencil attachment,
 * draws white wherever bit 0x80 is set, and sets maskValid. The mask is then used either by
 * eraseFromThermalOverlay, which blends it out of a thermal target, or by the paired
 * beginStableThermalExclusion and endStableThermalExclusion, which replay it into the stencil bit
 * around a later draw. Each entry point snapshots GL, projection and model-view state and puts it
 * back in a finally block, all through static fields on the render thread.
 */
package io.github.zenritor.crysisscopeadspatch.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoShaderpackCompatibility;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL32;
import org.slf4j.Logger;

public final class TaczAdsStencilMask {
    private static final Logger LOGGER = LogUtils.getLogger();
    // Stencil bit that marks the inverted ADS aperture.
    private static final int INVERTED_ADS_BIT = 0x80;

    /**
     * Colour target holding the captured aperture. It is created lazily by ensureMask and replaced
     * whenever the viewport size changes, so it always matches the size of the last capture.
     */
    private static RenderTarget adsMask;
    /**
     * Set only by markOpticalStencilReady. It gates captureBeforeStencilClear and is cleared in
     * that method's finally block, so each capture needs a fresh mark.
     */
    private static boolean opticalStencilReady;
    /**
     * Limits capture to once per frame; it is reset by beginFrame and discard.
     */
    private static boolean captured;
    /**
     * True once the mask holds this frame's aperture; both consumers refuse to run without it.
     */
    private static boolean maskValid;
    /**
     * Records that an ADS scope was marked this frame. discard leaves it set, so only beginFrame
     * clears it.
     */
    private static boolean scopeAdsSeen;
    /**
     * GL snapshot taken by a successful beginStableThermalExclusion and consumed by
     * endStableThermalExclusion; null means there is no open exclusion to close.
     */
    private static GlState stableExclusionState;
    /**
     * These one-shot flags make each kind of info message appear at most once per run.
     */
    private static boolean captureLogged;
    private static boolean eraseLogged;
    private static boolean stableExclusionLogged;
    /**
     * Shared by every warnOnce call, so after the first warning all later warnings, whatever their
     * message, are dropped.
     */
    private static boolean warned;

    private TaczAdsStencilMask() {
    }

    /**
     * Resets all per-frame flags, including scopeAdsSeen, so a mask captured in an earlier frame
     * is never reused.
     */
    public static void beginFrame() {
        RenderSystem.assertOnRenderThread();
        opticalStencilReady = false;
        captured = false;
        maskValid = false;
        scopeAdsSeen = false;
        stableExclusionState = null;
    }

    /**
     * Arms the next captureBeforeStencilClear call and marks that a scope ADS frame is in
     * progress.
     */
    public static void markOpticalStencilReady() {
        RenderSystem.assertOnRenderThread();
        opticalStencilReady = true;
        scopeAdsSeen = true;
    }

    /**
     * Does nothing unless the stencil was marked ready, nothing was captured yet this frame and
     * shaderpackActive is true.
     */
    public static void captureBeforeStencilClear() {
        RenderSystem.assertOnRenderThread();
        if (!opticalStencilReady || captured || !shaderpackActive()) {
            return;
        }

        // The snapshots are taken before any state is changed, because the finally block rebuilds
        // everything from them, even after an early return.
        GlState caller = GlState.capture();
        ProjectionState projection = ProjectionState.capture();
        PoseStack modelView = RenderSystem.getModelViewStack();
        // Paired with m_85849_ in the finally block, so every path out of the try leaves the
        // model-view stack balanced.
        modelView.m_85836_();

        boolean attachmentInstalled = false;
        try {
            int width = caller.viewportWidth;
            int height = caller.viewportHeight;
            // The viewport size doubles as the mask size. A zero draw framebuffer binding or an
            // empty viewport ends the capture with maskValid still false.
            if (width <= 0 || height <= 0 || caller.drawFramebuffer == 0 || !ensureMask(width, height)) {
                return;
            }

            // The caller's framebuffer is bound as the draw target so the attachment queries below
            // read its stencil attachment.
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, caller.drawFramebuffer);
            int stencilType = GL30.glGetFramebufferAttachmentParameteri(
                    GL30.GL_DRAW_FRAMEBUFFER,
                    GL30.GL_STENCIL_ATTACHMENT,
                    GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE
            );
            int stencilObject = GL30.glGetFramebufferAttachmentParameteri(
                    GL30.GL_DRAW_FRAMEBUFFER,
                    GL30.GL_STENCIL_ATTACHMENT,
                    GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME
            );
            // A zero type or object name means the caller's framebuffer has no stencil to read, so
            // no mask is produced this frame.
            if (stencilType == 0 || stencilObject == 0) {
                warnOnce("ADS framebuffer has no live TACZ stencil attachment", null);
                return;
            }

            // The mip level only exists for texture attachments, so renderbuffer attachments use
            // 0.
            int stencilLevel = stencilType == GL30.GL_TEXTURE
                    ? GL30.glGetFramebufferAttachmentParameteri(
                    GL30.GL_DRAW_FRAMEBUFFER,
                    GL30.GL_STENCIL_ATTACHMENT,
                    GL30.GL_FRAMEBUFFER_ATTACHMENT_TEXTURE_LEVEL
            )
                    : 0;
            // The mask target is prepared before the attach step, because the attach calls below
            // act on whatever is currently bound to GL_DRAW_FRAMEBUFFER.
            adsMask.m_83947_(false);
            adsMask.m_83954_(Minecraft.f_91002_);
            adsMask.m_83947_(false);

            // Share the caller's live stencil attachment with the mask framebuffer.
            if (stencilType == GL30.GL_TEXTURE) {
                GL32.glFramebufferTexture(
                        GL30.GL_DRAW_FRAMEBUFFER,
                        GL30.GL_STENCIL_ATTACHMENT,
                        stencilObject,
                        stencilLevel
                );
            } else if (stencilType == GL30.GL_RENDERBUFFER) {
                GL30.glFramebufferRenderbuffer(
                        GL30.GL_DRAW_FRAMEBUFFER,
                        GL30.GL_STENCIL_ATTACHMENT,
                        GL30.GL_RENDERBUFFER,
                        stencilObject
                );
            } else {
                warnOnce("unsupported TACZ stencil attachment type " + stencilType, null);
                return;
            }
            // From here on the finally block must detach the borrowed stencil, even if a later
            // step fails.
            attachmentInstalled = true;

            // Attaching another target's stencil can fail, for example when the sizes differ;
            // drawing into an incomplete framebuffer is avoided.
            int status = GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER);
            if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
                warnOnce("shared TACZ stencil mask framebuffer incomplete: " + status, null);
                return;
            }

            setFullscreenMatrices(width, height);
            // The stencil is only read: write mask 0 and KEEP ops leave TACZ's bits untouched
            // before they are cleared. With ref and mask both 0x80, a stencil value of 0x81 gives
            // 0x80 and passes, while 0x01 gives 0 and fails, so white lands only inside the
            // aperture.
            GL11.glEnable(GL11.GL_STENCIL_TEST);
            GL11.glStencilMask(0x00);
            GL11.glStencilFunc(GL11.GL_EQUAL, INVERTED_ADS_BIT, INVERTED_ADS_BIT);
            GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
            // Depth, blending and culling are switched off so that the fullscreen quad's coverage
            // depends on the stencil alone.
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableBlend();
            RenderSystem.disableCull();
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.setShader(GameRenderer::m_172811_);
            drawWhiteMask(width, height);

            // Both flags are set only after the draw succeeded, so any early return or exception
            // leaves the mask unusable for this frame.
            captured = true;
            maskValid = true;
            if (!captureLogged) {
                captureLogged = true;
                LOGGER.info(
                        "[CrysisScopeFix] captured TACZ inverted ADS aperture before stencil clear (framebuffer={}, stencil={}, viewport={}x{})",
                        caller.drawFramebuffer,
                        stencilObject,
                        width,
                        height
                );
            }
        } catch (Throwable error) {
            warnOnce("failed to capture TACZ inverted ADS aperture", error);
        } finally {
            if (attachmentInstalled) {
                // The mask framebuffer is rebound before detaching. Both the texture and the
                // renderbuffer slots are cleared, so whichever kind was attached above no longer
                // points at the caller's stencil.
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, adsMask.f_83920_);
                GL32.glFramebufferTexture(
                        GL30.GL_DRAW_FRAMEBUFFER,
                        GL30.GL_STENCIL_ATTACHMENT,
                        0,
                        0
                );
                GL30.glFramebufferRenderbuffer(
                        GL30.GL_DRAW_FRAMEBUFFER,
                        GL30.GL_STENCIL_ATTACHMENT,
                        GL30.GL_RENDERBUFFER,
                        0
                );
            }
            // Matrices are restored before the GL snapshot. caller.restore runs last so the
            // framebuffer, viewport and stencil settings end up exactly as they were on entry.
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            projection.restore();
            caller.restore();
            // Cleared on every path, including early returns, so a second stencil clear in the
            // same frame does not try again without a new mark.
            opticalStencilReady = false;
        }
    }

    /**
     * Returns false and touches nothing unless a valid mask exists for this frame and the target's
     * f_83915_ and f_83916_ equal the mask's. The fullscreen quad maps the mask texture onto the
     * target one texel per pixel, which only lines up when the sizes match.
     */
    public static boolean eraseFromThermalOverlay(RenderTarget thermalTarget) {
        RenderSystem.assertOnRenderThread();
        if (!shaderpackActive()
                || !maskValid
                || !scopeAdsSeen
                || adsMask == null
                || thermalTarget == null
                || thermalTarget.f_83915_ != adsMask.f_83915_
                || thermalTarget.f_83916_ != adsMask.f_83916_) {
            return false;
        }

        GlState caller = GlState.capture();
        ProjectionState projection = ProjectionState.capture();
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();

        try {
            // The target's m_83947_(false) call is made first, then the viewport is forced to the
            // target's full size, because the caller's viewport may differ.
            thermalTarget.m_83947_(false);
            RenderSystem.viewport(0, 0, thermalTarget.f_83915_, thermalTarget.f_83916_);
            setFullscreenMatrices(thermalTarget.f_83915_, thermalTarget.f_83916_);
            // Stencil is turned off here because the mask texture alone decides the coverage.
            GL11.glDisable(GL11.GL_STENCIL_TEST);
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.enableBlend();
            // Scale the overlay by (1 - mask alpha), clearing it inside the aperture.
            GL14.glBlendFuncSeparate(
                    GL11.GL_ZERO,
                    GL11.GL_ONE_MINUS_SRC_ALPHA,
                    GL11.GL_ZERO,
                    GL11.GL_ONE_MINUS_SRC_ALPHA
            );
            RenderSystem.disableCull();
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.setShaderTexture(0, adsMask.m_83975_());
            // The shader colour is forced to opaque white before the draw and reset again in the
            // finally block, so a tint left by earlier code cannot scale the mask alpha.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            drawTexture(thermalTarget.f_83915_, thermalTarget.f_83916_);

            if (!eraseLogged) {
                eraseLogged = true;
                LOGGER.info("[CrysisScopeFix] removed thermal overlay only from TACZ's active ADS aperture");
            }
            return true;
        } catch (Throwable error) {
            warnOnce("failed to erase ADS aperture from scope thermal overlay", error);
            return false;
        } finally {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            projection.restore();
            caller.restore();
        }
    }

    /**
     * Returns true only when it leaves a stencil test that rejects the aperture; in that case
     * endStableThermalExclusion must be called afterwards. On false, all state is put back before
     * returning.
     */
    public static boolean beginStableThermalExclusion() {
        RenderSystem.assertOnRenderThread();
        // Cleared at the start so that the finally block can tell success, where it is non-null,
        // from failure.
        stableExclusionState = null;
        ShaderInstance maskShader = TaczAdsMaskShaders.maskReplayShader();
        if (!shaderpackActive() || !maskValid || !scopeAdsSeen || adsMask == null || maskShader == null) {
            return false;
        }

        GlState caller = GlState.capture();
        ProjectionState projection = ProjectionState.capture();
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        // Kept so that a failed attempt can reinstate the caller's shader. On success the replay
        // shader stays set.
        ShaderInstance callerShader = RenderSystem.getShader();
        boolean matricesRestored = false;

        try {
            int width = caller.viewportWidth;
            int height = caller.viewportHeight;
            // The mask was sized from the capture viewport, so a different current viewport would
            // misalign the replay and exclusion is skipped.
            if (width <= 0
                    || height <= 0
                    || caller.drawFramebuffer == 0
                    || adsMask.f_83915_ != width
                    || adsMask.f_83916_ != height) {
                return false;
            }

            // Only the framebuffer and viewport of the snapshot are applied, so the stencil query
            // and the clear act on the caller's target.
            caller.restoreFramebuffer();
            int stencilType = GL30.glGetFramebufferAttachmentParameteri(
                    GL30.GL_DRAW_FRAMEBUFFER,
                    GL30.GL_STENCIL_ATTACHMENT,
                    GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE
            );
            if (stencilType == 0) {
                warnOnce("late held-item framebuffer has no stencil attachment", null);
                return false;
            }

            // Scissor is disabled and the write mask is limited to 0x80, so the clear zeroes that
            // one bit across the whole buffer and leaves every other stencil bit intact.
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            GL11.glEnable(GL11.GL_STENCIL_TEST);
            GL11.glStencilMask(INVERTED_ADS_BIT);
            GL11.glClearStencil(0);
            RenderSystem.clear(GL11.GL_STENCIL_BUFFER_BIT, Minecraft.f_91002_);

            // Replay the captured mask into the stencil bit.
            setFullscreenMatrices(width, height);
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableBlend();
            RenderSystem.disableCull();
            // Colour writes are off, so the replay pass changes only the stencil. With GL_ALWAYS
            // and REPLACE, every fragment that survives the replay shader writes 0x80 into the
            // stencil bit.
            RenderSystem.colorMask(false, false, false, false);
            GL11.glStencilMask(INVERTED_ADS_BIT);
            GL11.glStencilFunc(GL11.GL_ALWAYS, INVERTED_ADS_BIT, INVERTED_ADS_BIT);
            GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
            // The mask texture is handed to the replay shader under the MaskSampler name and also
            // bound to unit 0 before drawing.
            maskShader.m_173350_("MaskSampler", adsMask.m_83975_());
            RenderSystem.setShader(TaczAdsMaskShaders::maskReplayShader);
            RenderSystem.setShaderTexture(0, adsMask.m_83975_());
            drawTexture(width, height);
            maskShader.m_173362_();

            // The matrices are restored ahead of caller.restore, and the flag stops the finally
            // block from restoring them a second time.
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            projection.restore();
            matricesRestored = true;
            // caller.restore puts back the caller's stencil settings, so the exclusion settings
            // below must come after it or they would be overwritten.
            caller.restore();
            // Leave the stencil test set so later draws skip the aperture.
            GL11.glEnable(GL11.GL_STENCIL_TEST);
            GL11.glStencilMask(0x00);
            // Later draws pass only where bit 0x80 is clear. A value of 0x81 masks to 0x80 and is
            // rejected inside the aperture, while 0x01 masks to 0 and passes outside it.
            GL11.glStencilFunc(GL11.GL_EQUAL, 0, INVERTED_ADS_BIT);
            GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);

            stableExclusionState = caller;
            if (!stableExclusionLogged) {
                stableExclusionLogged = true;
                LOGGER.info("[CrysisScopeFix] stable held-item thermal draw is stencil-excluded from the active TACZ ADS aperture");
            }
            return true;
        } catch (Throwable error) {
            warnOnce("failed to begin TACZ ADS thermal exclusion", error);
            return false;
        } finally {
            // Only a failed attempt reaches this cleanup. On success the stencil test must stay in
            // place for the caller's draw.
            if (stableExclusionState == null) {
                RenderSystem.setShader(() -> callerShader);
                if (!matricesRestored) {
                    modelView.m_85849_();
                    RenderSystem.applyModelViewMatrix();
                    projection.restore();
                }
                caller.restore();
            }
        }
    }

    /**
     * Does nothing if there is no open exclusion. Otherwise it zeroes bit 0x80 in the same way the
     * begin step did, then reapplies the snapshot taken there, which also undoes the exclusion
     * stencil settings.
     */
    public static void endStableThermalExclusion() {
        RenderSystem.assertOnRenderThread();
        GlState caller = stableExclusionState;
        // The field is cleared before any GL work, so a second call, or a call after a failure,
        // returns at once.
        stableExclusionState = null;
        if (caller == null) {
            return;
        }

        try {
            caller.restoreFramebuffer();
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            GL11.glEnable(GL11.GL_STENCIL_TEST);
            GL11.glStencilMask(INVERTED_ADS_BIT);
            GL11.glClearStencil(0);
            RenderSystem.clear(GL11.GL_STENCIL_BUFFER_BIT, Minecraft.f_91002_);
        } finally {
            caller.restore();
        }
    }

    /**
     * Drops the captured mask and any open exclusion snapshot without touching GL state. Unlike
     * beginFrame it keeps scopeAdsSeen, but both consumers still fail on maskValid.
     */
    public static void discard() {
        RenderSystem.assertOnRenderThread();
        opticalStencilReady = false;
        captured = false;
        maskValid = false;
        stableExclusionState = null;
    }

    /**
     * Reuses the existing target when its f_83915_ and f_83916_ already equal the requested size.
     * Otherwise it releases the old one through m_83930_ before creating a replacement, so at most
     * one mask target is alive at a time.
     */
    private static boolean ensureMask(int width, int height) {
        if (adsMask == null || adsMask.f_83915_ != width || adsMask.f_83916_ != height) {
            if (adsMask != null) {
                adsMask.m_83930_();
            }
            adsMask = new TextureTarget(width, height, false, Minecraft.f_91002_);
            adsMask.m_83936_(GL11.GL_NEAREST);
            adsMask.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
        }
        return true;
    }

    private static boolean shaderpackActive() {
        return NanoGeoShaderpackCompatibility.isShaderPackActive();
    }

    /**
     * Sets up a pixel-space projection with y growing downwards: x runs from 0 to width and y from
     * 0 at the top to height at the bottom. For 1920 by 1080, the vertex at 1920, 1080 lands on
     * the bottom-right corner. The near and far planes at 1000 and 3000 bracket the -2000 z value
     * passed to m_85837_.
     */
    private static void setFullscreenMatrices(int width, int height) {
        RenderSystem.setProjectionMatrix(
                new Matrix4f().setOrtho(0.0F, width, height, 0.0F, 1000.0F, 3000.0F),
                VertexSorting.f_276633_
        );
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_166856_();
        modelView.m_85837_(0.0, 0.0, -2000.0);
        RenderSystem.applyModelViewMatrix();
    }

    /**
     * Covers the full width by height area with opaque white, using positions and colours only.
     * Culling is disabled by the caller, so the vertex order does not matter.
     */
    private static void drawWhiteMask(int width, int height) {
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        buffer.m_5483_(0.0, height, 0.0).m_6122_(255, 255, 255, 255).m_5752_();
        buffer.m_5483_(width, height, 0.0).m_6122_(255, 255, 255, 255).m_5752_();
        buffer.m_5483_(width, 0.0, 0.0).m_6122_(255, 255, 255, 255).m_5752_();
        buffer.m_5483_(0.0, 0.0, 0.0).m_6122_(255, 255, 255, 255).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * Draws the whole texture over the area at zero offset, as used by the erase and replay
     * passes.
     */
    private static void drawTexture(int width, int height) {
        drawTextureOffset(width, height, 0, 0);
    }

    /**
     * Vertices at y = height get v = 0 and those at y = 0 get v = 1. Under the y-down projection
     * this puts the texture's first row at the bottom of the screen, which matches OpenGL's
     * bottom-up row order.
     */
    private static void drawTextureOffset(int width, int height, int offsetX, int offsetY) {
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buffer.m_5483_(offsetX, height + offsetY, 0.0).m_7421_(0.0F, 0.0F).m_5752_();
        buffer.m_5483_(width + offsetX, height + offsetY, 0.0).m_7421_(1.0F, 0.0F).m_5752_();
        buffer.m_5483_(width + offsetX, offsetY, 0.0).m_7421_(1.0F, 1.0F).m_5752_();
        buffer.m_5483_(offsetX, offsetY, 0.0).m_7421_(0.0F, 1.0F).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * A null error logs the message alone; otherwise the throwable is passed as the last argument
     * so its stack trace is logged too.
     */
    private static void warnOnce(String message, Throwable error) {
        if (!warned) {
            warned = true;
            if (error == null) {
                LOGGER.warn("[CrysisScopeFix] {}", message);
            } else {
                LOGGER.warn("[CrysisScopeFix] {}", message, error);
            }
        }
    }

    /**
     * Snapshot of the projection matrix and vertex sorting. The matrix is copied into a new
     * Matrix4f, so later setProjectionMatrix calls cannot alter what restore puts back.
     */
    private static final class ProjectionState {
        private final Matrix4f matrix;
        private final VertexSorting sorting;

        private ProjectionState(Matrix4f matrix, VertexSorting sorting) {
            this.matrix = matrix;
            this.sorting = sorting;
        }

        private static ProjectionState capture() {
            return new ProjectionState(new Matrix4f(RenderSystem.getProjectionMatrix()), RenderSystem.getVertexSorting());
        }

        private void restore() {
            RenderSystem.setProjectionMatrix(matrix, sorting);
        }
    }

    /**
     * Snapshot of the raw GL state that these passes change, read straight from the driver with
     * glGet rather than from RenderSystem's cache.
     */
    private static final class GlState {
        private final int readFramebuffer;
        private final int drawFramebuffer;
        private final int viewportX;
        private final int viewportY;
        private final int viewportWidth;
        private final int viewportHeight;
        private final boolean framebufferSrgb;
        private final boolean stencil;
        private final boolean depth;
        private final boolean blend;
        private final boolean cull;
        private final boolean scissor;
        private final boolean depthMask;
        private final boolean[] colorMask;
        private final int stencilWriteMask;
        private final int stencilFunc;
        private final int stencilRef;
        private final int stencilValueMask;
        private final int stencilFail;
        private final int stencilDepthFail;
        private final int stencilDepthPass;
        private final int blendSrcRgb;
        private final int blendDstRgb;
        private final int blendSrcAlpha;
        private final int blendDstAlpha;

        private GlState() {
            int[] viewport = new int[4];
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
            // GL_COLOR_WRITEMASK returns four booleans as bytes; any non-zero byte counts as true.
            ByteBuffer colors = BufferUtils.createByteBuffer(4);
            GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, colors);
            readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
            drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
            viewportX = viewport[0];
            viewportY = viewport[1];
            viewportWidth = viewport[2];
            viewportHeight = viewport[3];
            framebufferSrgb = GL11.glIsEnabled(GL30.GL_FRAMEBUFFER_SRGB);
            stencil = GL11.glIsEnabled(GL11.GL_STENCIL_TEST);
            depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
            blend = GL11.glIsEnabled(GL11.GL_BLEND);
            cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
            scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
            depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
            colorMask = new boolean[]{
                    colors.get(0) != 0,
                    colors.get(1) != 0,
                    colors.get(2) != 0,
                    colors.get(3) != 0
            };
            stencilWriteMask = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK);
            stencilFunc = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
            stencilRef = GL11.glGetInteger(GL11.GL_STENCIL_REF);
            stencilValueMask = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
            stencilFail = GL11.glGetInteger(GL11.GL_STENCIL_FAIL);
            stencilDepthFail = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_FAIL);
            stencilDepthPass = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_PASS);
            blendSrcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
            blendDstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
            blendSrcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
            blendDstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        }

        private static GlState capture() {
            return new GlState();
        }

        /**
         * Rebinds the read and draw framebuffers separately and reapplies the viewport and sRGB
         * flag. beginStableThermalExclusion and endStableThermalExclusion rely on applying just
         * this part before their stencil clears.
         */
        private void restoreFramebuffer() {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
            RenderSystem.viewport(viewportX, viewportY, viewportWidth, viewportHeight);
            set(GL30.GL_FRAMEBUFFER_SRGB, framebufferSrgb);
        }

        /**
         * Restores the framebuffer first, so the later state applies to the caller's target.
         * Depth, cull, blend, mask and blend-function state each go through RenderSystem and then
         * raw GL. Stencil and scissor have no RenderSystem calls here and are set only in raw GL.
         */
        private void restore() {
            restoreFramebuffer();
            set(GL11.GL_STENCIL_TEST, stencil);
            // RenderSystem's cache is updated first so its later enable/disable calls are not
            // skipped, then the raw GL state is set to match the snapshot exactly.
            if (depth) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
            set(GL11.GL_DEPTH_TEST, depth);
            if (blend) {
                RenderSystem.enableBlend();
            } else {
                RenderSystem.disableBlend();
            }
            set(GL11.GL_BLEND, blend);
            if (cull) {
                RenderSystem.enableCull();
            } else {
                RenderSystem.disableCull();
            }
            set(GL11.GL_CULL_FACE, cull);
            set(GL11.GL_SCISSOR_TEST, scissor);
            RenderSystem.depthMask(depthMask);
            GL11.glDepthMask(depthMask);
            RenderSystem.colorMask(colorMask[0], colorMask[1], colorMask[2], colorMask[3]);
            GL11.glColorMask(colorMask[0], colorMask[1], colorMask[2], colorMask[3]);
            GL11.glStencilMask(stencilWriteMask);
            GL11.glStencilFunc(stencilFunc, stencilRef, stencilValueMask);
            GL11.glStencilOp(stencilFail, stencilDepthFail, stencilDepthPass);
            RenderSystem.blendFuncSeparate(blendSrcRgb, blendDstRgb, blendSrcAlpha, blendDstAlpha);
            GL14.glBlendFuncSeparate(blendSrcRgb, blendDstRgb, blendSrcAlpha, blendDstAlpha);
        }

        /**
         * Maps a snapshot flag onto glEnable or glDisable for one capability.
         */
        private static void set(int capability, boolean enabled) {
            if (enabled) {
                GL11.glEnable(capability);
            } else {
                GL11.glDisable(capability);
            }
        }
    }
}
