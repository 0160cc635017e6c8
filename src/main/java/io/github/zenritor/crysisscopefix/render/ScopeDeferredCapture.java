/*
 * Records TACZ scope geometry during a frame as segments and later draws it offscreen as a thermal
 * layer. Vertices arrive in two ways: ordinary model draws, teed through wrapOrdinaryModelConsumer
 * after armOrdinaryModelCapture, and part captures that re-render one BedrockPart along its parent
 * path. Both paths share the static SEGMENTS list and a projection and model-view snapshot taken
 * by the first capture of the frame. flushDeferred marks aperture segments in the stencil, draws
 * thermal segments in colour, erases the marked pixels and blends the target over the caller's
 * framebuffer, then restores GL state and empties the list. beginFrame and discard reset the same
 * state without drawing.
 */
package io.github.zenritor.crysisscopefix.render;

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
import com.mojang.blaze3d.vertex.VertexMultiConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;

/**
 * Captures TACZ scope vertices and composites them as a thermal overlay.
 * <p>
 * Thermal segments are rendered into an offscreen target, the ocular aperture marked in the
 * stencil buffer is cleared, and the result is blended over the caller's framebuffer.
 */
public final class ScopeDeferredCapture {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Stencil reference written by the aperture pass and matched by eraseAperture; both use full
     * 0xFF masks, so a pixel counts as aperture only when it holds exactly this value.
     */
    private static final int APERTURE_STENCIL_VALUE = 1;
    /**
     * Segments are kept in capture order; renderSegments walks the list once per kind, so within
     * each kind list order is draw order.
     */
    private static final List<Segment> SEGMENTS = new ArrayList<>();

    /**
     * Set by ensureMatrices from the first capture of a frame and replayed by flushDeferred, so
     * segments captured at different moments are drawn under the same camera; null means nothing
     * has been captured since the last discard.
     */
    private static Matrix4f projection;
    private static Matrix4f modelView;
    /**
     * Offscreen target with colour, depth and stencil, kept across frames and recreated only when
     * the caller's viewport size changes.
     */
    private static RenderTarget target;
    /**
     * Stays armed across several wrapped draws until endScopeModelCapture, beginFrame or discard
     * clears it.
     */
    private static RenderType armedOrdinaryThermalType;
    /**
     * Non-null only between wrapOrdinaryModelConsumer and finishOrdinaryModelCapture, and set or
     * cleared together with ordinaryThermalType.
     */
    private static BufferBuilder ordinaryBuilder;
    private static RenderType ordinaryThermalType;
    /**
     * Reusable builders, one per capture path, created lazily and set to null after a failure so
     * that the next capture allocates a fresh one.
     */
    private static BufferBuilder ordinaryCaptureBuilder;
    private static BufferBuilder partCaptureBuilder;
    /**
     * warned limits warnOnce to the first failure and logged limits the success message to one
     * line; neither flag is ever reset.
     */
    private static boolean warned;
    private static boolean logged;

    private ScopeDeferredCapture() {
    }

    /**
     * Drops an unfinished ordinary capture, the arming and any leftover segments with their matrix
     * snapshot, so nothing from an earlier frame can be flushed.
     */
    public static void beginFrame() {
        RenderSystem.assertOnRenderThread();
        discardOrdinaryCapture();
        armedOrdinaryThermalType = null;
        discardSegments();
    }

    /**
     * Arms capture of subsequent ordinary model draws into the given thermal render type.
     */
    public static void armOrdinaryModelCapture(RenderType thermalType) {
        // A null type is ignored, which leaves any earlier arming in place.
        if (thermalType != null) {
            armedOrdinaryThermalType = thermalType;
        }
    }

    /**
     * When not armed the physical consumer comes back unchanged; otherwise the caller gets a
     * consumer feeding both physical and a capture builder, so the scope still draws normally
     * while its vertices are copied.
     */
    public static VertexConsumer wrapOrdinaryModelConsumer(VertexConsumer physical) {
        RenderSystem.assertOnRenderThread();
        if (physical == null || armedOrdinaryThermalType == null) {
            return physical;
        }

        // Complete any previous segment before opening the next one to preserve layer order.
        finishOrdinaryModelCapture();
        RenderType thermalType = armedOrdinaryThermalType;
        // Capacity is the larger of 32768 and the type's m_110507_ value: 2048 gives 32768, 65536
        // gives 65536.
        if (ordinaryCaptureBuilder == null) {
            ordinaryCaptureBuilder = new BufferBuilder(Math.max(32768, thermalType.m_110507_()));
        }
        BufferBuilder builder = ordinaryCaptureBuilder;
        builder.m_166779_(thermalType.m_173186_(), thermalType.m_110508_());
        // Takes the camera snapshot if this is the frame's first capture.
        ensureMatrices();
        // Recording the open builder lets the next wrap, finish or discard call find and close it.
        ordinaryBuilder = builder;
        ordinaryThermalType = thermalType;
        return VertexMultiConsumer.m_86168_(physical, builder);
    }

    /**
     * Closes the open ordinary capture and keeps its vertices as a thermal segment.
     */
    public static void finishOrdinaryModelCapture() {
        RenderSystem.assertOnRenderThread();
        if (ordinaryBuilder == null || ordinaryThermalType == null) {
            return;
        }
        BufferBuilder builder = ordinaryBuilder;
        RenderType thermalType = ordinaryThermalType;
        // Clearing the fields before building the segment means a failure below cannot leave the
        // same builder open for a second finish.
        ordinaryBuilder = null;
        ordinaryThermalType = null;
        try {
            // Two wrapped draws in a row yield two THERMAL segments in draw order, because each
            // wrap finishes the previous capture first.
            SEGMENTS.add(new Segment(thermalType, builder.m_231175_(), SegmentKind.THERMAL));
        } catch (Throwable error) {
            // The failed builder is passed to m_85730_ and dropped, so the next wrap allocates a
            // new one.
            builder.m_85730_();
            ordinaryCaptureBuilder = null;
            warnOnce("failed to retain ordinary TACZ scope housing vertices", error);
        }
    }

    /**
     * Turns the last open capture into a segment and disarms, so later ordinary draws pass through
     * unwrapped.
     */
    public static void endScopeModelCapture() {
        finishOrdinaryModelCapture();
        armedOrdinaryThermalType = null;
    }

    /**
     * Aperture segments only write stencil during the flush; their colour never reaches the
     * target.
     */
    public static void captureAperture(PoseStack poseStack, ItemDisplayContext displayContext,
                                       RenderType renderType, int packedLight, int packedOverlay,
                                       List<?> renderPath) {
        capture(poseStack, displayContext, renderType, packedLight, packedOverlay, renderPath, SegmentKind.APERTURE);
    }

    public static void captureThermal(PoseStack poseStack, ItemDisplayContext displayContext,
                                      RenderType thermalRenderType, int packedLight, int packedOverlay,
                                      List<?> renderPath) {
        // Nothing is recorded without a thermal type; the aperture path relies on the null check
        // in capture instead.
        if (thermalRenderType == null) {
            return;
        }
        capture(poseStack, displayContext, thermalRenderType, packedLight, packedOverlay,
                renderPath, SegmentKind.THERMAL);
    }

    /**
     * Re-renders only the last part of renderPath under the transforms of the parts before it; for
     * a path [body, mount, lens] the body and mount transforms are applied and only lens is drawn.
     * Each entry is cast to BedrockPart, so any other element type throws, which is caught and
     * logged. A null type or a null or empty path records nothing.
     */
    private static void capture(PoseStack poseStack, ItemDisplayContext displayContext,
                                RenderType renderType, int packedLight, int packedOverlay,
                                List<?> renderPath, SegmentKind kind) {
        RenderSystem.assertOnRenderThread();
        if (renderType == null || renderPath == null || renderPath.isEmpty()) {
            return;
        }

        ensureMatrices();
        if (partCaptureBuilder == null) {
            partCaptureBuilder = new BufferBuilder(Math.max(32768, renderType.m_110507_()));
        }
        BufferBuilder builder = partCaptureBuilder;
        // True only while the builder is open, so the catch drops the builder only when a failure
        // left it mid-capture; a failing cast on a parent part leaves it reusable.
        boolean active = false;
        BedrockPart selectedPart = null;
        boolean originalVisibility = false;
        // Matched by the pop in finally, so the caller's pose stack returns to its own depth even
        // when rendering fails.
        poseStack.m_85836_();
        try {
            // Apply the transforms of every parent part along the path.
            for (int i = 0; i < renderPath.size() - 1; i++) {
                ((BedrockPart) renderPath.get(i)).translateAndRotateAndScale(poseStack);
            }
            selectedPart = (BedrockPart) renderPath.get(renderPath.size() - 1);
            // Forcing visibility lets a hidden part still produce vertices; finally puts the
            // original flag back.
            originalVisibility = selectedPart.visible;
            selectedPart.visible = true;
            builder.m_166779_(renderType.m_173186_(), renderType.m_110508_());
            active = true;
            selectedPart.render(poseStack, displayContext, builder, packedLight, packedOverlay);
            BufferBuilder.RenderedBuffer rendered = builder.m_231175_();
            active = false;
            // Each successful call adds exactly one segment.
            SEGMENTS.add(new Segment(renderType, rendered, kind));
        } catch (Throwable error) {
            if (active) {
                builder.m_85730_();
                partCaptureBuilder = null;
            }
            warnOnce("failed to retain TACZ scope vertices", error);
        } finally {
            if (selectedPart != null) {
                selectedPart.visible = originalVisibility;
            }
            poseStack.m_85849_();
        }
    }

    public static boolean flushDeferred() {
        RenderSystem.assertOnRenderThread();
        // Returns before the GL snapshot is taken, so nothing needs restoring and any segments
        // stay for a later flush or discard.
        if (SEGMENTS.isEmpty() || projection == null || modelView == null) {
            return false;
        }

        // The caller's viewport sets the offscreen size: a 1920x1080 viewport gives a 1920x1080
        // target.
        GlGlobalState caller = GlGlobalState.capture();
        RenderSystem.backupProjectionMatrix();
        PoseStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.m_85836_();
        try {
            int viewportWidth = caller.viewportWidth;
            int viewportHeight = caller.viewportHeight;
            // These early returns still run finally, which restores state and discards the
            // segments.
            if (viewportWidth <= 0 || viewportHeight <= 0 || !beginTarget(viewportWidth, viewportHeight)) {
                return false;
            }

            // Replaying the snapshot draws every segment under the camera that was current at
            // capture time.
            RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
            modelViewStack.m_85850_().m_252922_().set(modelView);
            RenderSystem.applyModelViewMatrix();

            // 1. Mark the ocular aperture in the stencil buffer.
            boolean hasAperture = renderSegments(SegmentKind.APERTURE);

            // 2. Render the thermal segments into the same target without clearing it.
            boolean hasThermal = renderSegments(SegmentKind.THERMAL);
            // A frame that has only aperture segments puts nothing onto the caller's framebuffer.
            if (!hasThermal) {
                return false; // nothing thermal to composite
            }

            // Clear the thermal colour inside the marked aperture so the ocular stays untouched.
            if (hasAperture) {
                // The viewport size decides the size of the erasing quad.
                eraseAperture(viewportWidth, viewportHeight);
            }

            composite(caller);

            if (!logged) {
                logged = true;
                LOGGER.info("[CrysisScopeFix] scope-only thermal overlay composited; exact TACZ ocular aperture preserved");
            }
            return true;
        } catch (Throwable error) {
            warnOnce("scope-only thermal composite failed; physical scope was preserved", error);
            return false;
        } finally {
            // The model-view stack is popped and reapplied, then the projection and GL state are
            // restored; discardSegments runs last and also clears the matrix snapshot so the next
            // frame takes fresh matrices.
            modelViewStack.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
            caller.restore();
            discardSegments();
        }
    }

    /**
     * Performs the same reset as beginFrame when the frame is dropped.
     */
    public static void discard() {
        RenderSystem.assertOnRenderThread();
        discardOrdinaryCapture();
        armedOrdinaryThermalType = null;
        discardSegments();
    }

    /**
     * Draws every segment of one kind into the target in list order and reports whether any
     * existed.
     */
    private static boolean renderSegments(SegmentKind includedKind) {
        boolean rendered = false;
        for (Segment segment : SEGMENTS) {
            if (segment.kind != includedKind) {
                continue;
            }

            segment.renderType.m_110185_();
            // Applied after m_110185_, so the target and the pass's stencil, depth and mask
            // settings override whatever that call set.
            target.m_83947_(false);
            if (includedKind == SegmentKind.APERTURE) {
                applyApertureWriteState();
            } else {
                applyThermalState();
            }
            // Set before the upload so discardSegments skips this buffer instead of passing it to
            // m_231200_.
            segment.submitted = true;
            BufferUploader.m_231202_(segment.buffer);
            segment.renderType.m_110188_();
            rendered = true;
        }
        return rendered;
    }

    /**
     * Every fragment stores 1 in the stencil: with the depth test off, the depth-pass op applies
     * to each fragment passing the ALWAYS test, so hidden or overlapping aperture geometry still
     * marks pixels, and disabled colour and depth writes leave the image untouched.
     */
    private static void applyApertureWriteState() {
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        GL11.glStencilMask(0xFF);
        GL11.glStencilFunc(GL11.GL_ALWAYS, APERTURE_STENCIL_VALUE, 0xFF);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.colorMask(false, false, false, false);
    }

    /**
     * With the stencil test off, thermal geometry covers the aperture too; depth test and writes
     * make thermal segments occlude one another, and the aperture marks stay in the stencil for
     * eraseAperture.
     */
    private static void applyThermalState() {
        GL11.glDisable(GL11.GL_STENCIL_TEST);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
    }

    /**
     * Draws a full-viewport quad in pixel space: setOrtho with top 0 and bottom viewportHeight
     * puts y = 0 at the top, and the -2000 translation places z = 0 vertices between the near
     * plane 1000 and far plane 3000, so the quad is not clipped.
     */
    private static void eraseAperture(int viewportWidth, int viewportHeight) {
        target.m_83947_(false);
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(
                0.0F, viewportWidth, viewportHeight, 0.0F, 1000.0F, 3000.0F), VertexSorting.f_276633_);
        PoseStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.m_166856_();
        modelViewStack.m_85837_(0.0, 0.0, -2000.0);
        RenderSystem.applyModelViewMatrix();
        // EQUAL 1 with a zero write mask confines the quad to marked pixels without changing the
        // marks, and with blending off its zero colour replaces the thermal colour there.
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        GL11.glStencilMask(0x00);
        GL11.glStencilFunc(GL11.GL_EQUAL, APERTURE_STENCIL_VALUE, 0xFF);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        RenderSystem.disableCull();
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        buffer.m_5483_(0.0, viewportHeight, 0.0).m_6122_(0, 0, 0, 0).m_5752_();
        buffer.m_5483_(viewportWidth, viewportHeight, 0.0).m_6122_(0, 0, 0, 0).m_5752_();
        buffer.m_5483_(viewportWidth, 0.0, 0.0).m_6122_(0, 0, 0, 0).m_5752_();
        buffer.m_5483_(0.0, 0.0, 0.0).m_6122_(0, 0, 0, 0).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
        // Stencil writes are enabled again so later clears and draws reach the stencil buffer.
        GL11.glStencilMask(0xFF);
    }

    /**
     * Draws the target's colour texture over the caller's framebuffer with the default blend,
     * source alpha against one minus source alpha, so pixels the erase left at alpha 0 keep the
     * caller's colour. The bottom vertices at y = viewportHeight take v = 0, matching GL textures
     * whose first row is the bottom, so the image is not flipped.
     */
    private static void composite(GlGlobalState caller) {
        // Must come first so the quad lands on the caller's framebuffer and viewport rather than
        // on the target.
        caller.restoreFramebuffer();
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(
                0.0F, caller.viewportWidth, caller.viewportHeight, 0.0F, 1000.0F, 3000.0F), VertexSorting.f_276633_);
        PoseStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.m_166856_();
        modelViewStack.m_85837_(0.0, 0.0, -2000.0);
        RenderSystem.applyModelViewMatrix();
        GL11.glDisable(GL11.GL_STENCIL_TEST);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, target.m_83975_());
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buffer.m_5483_(0.0, caller.viewportHeight, 0.0).m_7421_(0.0F, 0.0F).m_5752_();
        buffer.m_5483_(caller.viewportWidth, caller.viewportHeight, 0.0).m_7421_(1.0F, 0.0F).m_5752_();
        buffer.m_5483_(caller.viewportWidth, 0.0, 0.0).m_7421_(1.0F, 1.0F).m_5752_();
        buffer.m_5483_(0.0, 0.0, 0.0).m_7421_(0.0F, 1.0F).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * Copies only on the first call of a frame, so every segment shares the first camera seen;
     * later changes to the render system matrices do not affect the copies.
     */
    private static void ensureMatrices() {
        if (projection == null) {
            projection = new Matrix4f(RenderSystem.getProjectionMatrix());
            modelView = new Matrix4f(RenderSystem.getModelViewMatrix());
        }
    }

    /**
     * Returns true only when the stencil is enabled and the bound draw framebuffer reports
     * complete; false makes flushDeferred skip the frame. When the viewport changes from 1920x1080
     * to 1280x720, the old target is passed to m_83930_ and replaced.
     */
    private static boolean beginTarget(int viewportWidth, int viewportHeight) {
        if (target == null || target.f_83915_ != viewportWidth || target.f_83916_ != viewportHeight) {
            if (target != null) {
                target.m_83930_();
            }
            target = new TextureTarget(viewportWidth, viewportHeight, true, Minecraft.f_91002_);
            target.enableStencil();
            target.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
            target.m_83936_(GL11.GL_LINEAR);
        }
        // A reused target that reports its stencil disabled has it enabled again.
        if (!target.isStencilEnabled()) {
            target.enableStencil();
        }
        target.m_83947_(true);
        target.m_83954_(Minecraft.f_91002_);
        target.m_83947_(true);
        return target.isStencilEnabled()
                && GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER) == GL30.GL_FRAMEBUFFER_COMPLETE;
    }

    /**
     * Only a builder left open by an unfinished capture is dropped; a builder at rest is kept for
     * reuse.
     */
    private static void discardOrdinaryCapture() {
        if (ordinaryBuilder != null) {
            // Drop a capture that was never finished.
            ordinaryBuilder.m_85730_();
            ordinaryCaptureBuilder = null;
        }
        ordinaryBuilder = null;
        ordinaryThermalType = null;
    }

    /**
     * Uploaded buffers are skipped and the rest go to m_231200_; clearing the snapshot makes
     * ensureMatrices take fresh matrices next frame.
     */
    private static void discardSegments() {
        for (Segment segment : SEGMENTS) {
            if (!segment.submitted) {
                segment.buffer.m_231200_();
            }
        }
        SEGMENTS.clear();
        projection = null;
        modelView = null;
    }

    /**
     * Only the first failure is logged, with its stack trace; later ones are silent for the rest
     * of the run.
     */
    private static void warnOnce(String message, Throwable error) {
        if (!warned) {
            warned = true;
            LOGGER.warn("[CrysisScopeFix] {}", message, error);
        }
    }

    private enum SegmentKind {
        APERTURE,
        THERMAL
    }

    /**
     * Pairs a captured buffer with the render type whose setup and teardown surround its draw, and
     * the kind that selects its pass.
     */
    private static final class Segment {
        private final RenderType renderType;
        private final BufferBuilder.RenderedBuffer buffer;
        private final SegmentKind kind;
        /**
         * True once the buffer has been handed to BufferUploader.
         */
        private boolean submitted;

        private Segment(RenderType renderType, BufferBuilder.RenderedBuffer buffer, SegmentKind kind) {
            this.renderType = renderType;
            this.buffer = buffer;
            this.kind = kind;
        }
    }

    /**
     * A snapshot of the raw GL state this class changes, restored so the caller sees its own
     * bindings again; cached states are restored through RenderSystem so its cache stays in step.
     */
    private static final class GlGlobalState {
        /**
         * Read and draw bindings are kept apart because restoreFramebuffer rebinds each target
         * separately.
         */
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
        private final boolean depthMask;
        private final boolean[] colorMask;
        private final int blendSrcRgb;
        private final int blendDstRgb;
        private final int blendSrcAlpha;
        private final int blendDstAlpha;

        private GlGlobalState() {
            // GL_VIEWPORT fills x, y, width and height in that order.
            int[] viewport = new int[4];
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
            // Colour write flags come back as four bytes in RGBA order, nonzero meaning writes are
            // enabled.
            ByteBuffer colorMasks = BufferUtils.createByteBuffer(4);
            GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, colorMasks);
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
            depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
            colorMask = new boolean[] {
                    colorMasks.get(0) != 0, colorMasks.get(1) != 0,
                    colorMasks.get(2) != 0, colorMasks.get(3) != 0
            };
            // Separate RGB and alpha factors let restore bring back a split blend function.
            blendSrcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
            blendDstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
            blendSrcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
            blendDstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        }

        private static GlGlobalState capture() {
            return new GlGlobalState();
        }

        /**
         * Brings back just the bindings, viewport and sRGB flag needed to draw onto the caller's
         * framebuffer; composite uses it mid-flush and restore at the end.
         */
        private void restoreFramebuffer() {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
            RenderSystem.viewport(viewportX, viewportY, viewportWidth, viewportHeight);
            set(GL30.GL_FRAMEBUFFER_SRGB, framebufferSrgb);
        }

        /**
         * Depth, blend, cull and the masks go through RenderSystem, while the stencil test goes
         * through raw GL via set.
         */
        private void restore() {
            restoreFramebuffer();
            set(GL11.GL_STENCIL_TEST, stencil);
            if (depth) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
            if (blend) {
                RenderSystem.enableBlend();
            } else {
                RenderSystem.disableBlend();
            }
            if (cull) {
                RenderSystem.enableCull();
            } else {
                RenderSystem.disableCull();
            }
            RenderSystem.depthMask(depthMask);
            RenderSystem.colorMask(colorMask[0], colorMask[1], colorMask[2], colorMask[3]);
            RenderSystem.blendFuncSeparate(blendSrcRgb, blendDstRgb, blendSrcAlpha, blendDstAlpha);
        }

        private static void set(int capability, boolean enabled) {
            if (enabled) {
                GL11.glEnable(capability);
            } else {
                GL11.glDisable(capability);
            }
        }
    }
}
