/*
 * Owns an offscreen color and depth target, sized to the window, that thermal marker geometry is
 * drawn into, and the OUTPUT shard that binds it for each marker batch. prepareFrame runs per
 * frame: it resets the source flag and releases the target when nanovision or the marker pass is
 * off; otherwise it clears the target to transparent black and binds the main target again.
 * getOrCreate rebuilds the target when the window size changes, and the id and size accessors all
 * go through it. State is static and shared, and OUTPUT's setup and clear must alternate because
 * they hand off timing fields.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import io.github.zenritor.crysismod.client.nanovision.NanovisionController;
import io.github.zenritor.crysismod.client.nanovision.NanovisionState;
import io.github.zenritor.crysismod.client.nanovision.debug.NanovisionPerformanceProfiler;
import io.github.zenritor.crysismod.client.nanovision.preview.NanovisionSettingsPreviewContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderStateShard;

import org.lwjgl.opengl.GL11;

public final class ThermalMarkerRenderTarget extends RenderStateShard {
    private static RenderTarget markerTarget;
    private static int width;
    private static int height;
    private static boolean sourcesRenderedThisFrame;
    /**
     * Set by OUTPUT's setup and read by its clear, so one batch must finish before another begins.
     */
    private static long activeBatchCpuStarted;
    private static int activeBatchGpuQuery;

    public static final OutputStateShard OUTPUT = new OutputStateShard(
        "crysismod_nanovision_marker_target",
        () -> {
            activeBatchCpuStarted = NanovisionPerformanceProfiler.beginCpu();
            activeBatchGpuQuery = NanovisionPerformanceProfiler.beginGpu(
                NanovisionPerformanceProfiler.Section.MARKER_BATCH_GPU);
            final RenderTarget target = NanovisionSettingsPreviewContext.isRendering()
                ? NanovisionSettingsPreviewContext.markerTarget()
                : getOrCreate();
            if (target != null) target.m_83947_(false);
        },
        () -> {
            NanovisionPerformanceProfiler.endGpu(
                NanovisionPerformanceProfiler.Section.MARKER_BATCH_GPU,
                activeBatchGpuQuery);
            NanovisionPerformanceProfiler.endCpu(
                NanovisionPerformanceProfiler.Section.MARKER_BATCH,
                activeBatchCpuStarted);
            // Cleared so a later end without a matching begin does not reuse a stale query or
            // start time.
            activeBatchGpuQuery = 0;
            activeBatchCpuStarted = 0L;
            final Minecraft minecraft = Minecraft.m_91087_();
            final RenderTarget previewScene =
                NanovisionSettingsPreviewContext.sceneTarget();
            if (previewScene != null) {
                previewScene.m_83947_(false);
            } else if (minecraft.m_91385_() != null) {
                minecraft.m_91385_().m_83947_(false);
            }
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.disableBlend();
        });

    private ThermalMarkerRenderTarget() {
        super("nanovision_marker_render_target", () -> {}, () -> {});
    }

    public static void prepareFrame(final Minecraft minecraft) {
        sourcesRenderedThisFrame = false;
        // A missing player, inactive nanovision or a disabled marker pass releases the target
        // instead of clearing it.
        if (minecraft.f_91074_ == null
            || !NanovisionState.isActive(minecraft.f_91074_)
            || !NanovisionController.shouldRenderMarkerPass()) {
            closeForInactiveFrame();
            return;
        }
        final RenderTarget target = getOrCreate();
        // Null when the window or main target is missing, so nothing is cleared this frame.
        if (target == null) return;

        final long cpuStarted = NanovisionPerformanceProfiler.beginCpu();
        final int gpuQuery = NanovisionPerformanceProfiler.beginGpu(
            NanovisionPerformanceProfiler.Section.MARKER_TARGET_PREPARE_GPU);
        target.m_83947_(false);
        RenderSystem.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
        // Color and depth are both cleared, so no marker or depth data carries over between
        // frames.
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);

        // Binds the main target back so the rest of the frame's world drawing does not go into the
        // marker target.
        minecraft.m_91385_().m_83947_(false);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        NanovisionPerformanceProfiler.endGpu(
            NanovisionPerformanceProfiler.Section.MARKER_TARGET_PREPARE_GPU,
            gpuQuery);
        NanovisionPerformanceProfiler.endCpu(
            NanovisionPerformanceProfiler.Section.MARKER_TARGET_PREPARE,
            cpuStarted);
    }

    public static RenderTarget getOrCreate() {
        final Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91268_() == null || minecraft.m_91385_() == null) return null;
        final int targetWidth = minecraft.m_91268_().m_85441_();
        final int targetHeight = minecraft.m_91268_().m_85442_();
        // Example: after a resize from 1920x1080 to 1280x720 the sizes differ, so the old target
        // is released and a 1280x720 one is built, with both sizes stored for the next check.
        if (markerTarget == null || targetWidth != width || targetHeight != height) {
            close();
            markerTarget = new TextureTarget(
                targetWidth, targetHeight, true, Minecraft.f_91002_);
            markerTarget.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
            width = targetWidth;
            height = targetHeight;
        }
        return markerTarget;
    }

    /**
     * Returns 0 when no target can be built; the depth id below does the same.
     */
    public static int colorTextureId() {
        final RenderTarget target = getOrCreate();
        return target == null ? 0 : target.m_83975_();
    }

    public static int depthTextureId() {
        final RenderTarget target = getOrCreate();
        return target == null ? 0 : target.m_83980_();
    }

    public static int width() {
        final RenderTarget target = getOrCreate();
        // Falls back to 1, not 0, so this size is never zero; height() does the same.
        return target == null ? 1 : target.f_83915_;
    }

    public static int height() {
        final RenderTarget target = getOrCreate();
        return target == null ? 1 : target.f_83916_;
    }

    public static void markSourceRendered() {
        // Preview renders never set the flag, so it only reflects world marker sources.
        if (!NanovisionSettingsPreviewContext.isRendering()) {
            sourcesRenderedThisFrame = true;
        }
    }

    public static boolean hasSourcesRenderedThisFrame() { return sourcesRenderedThisFrame; }

    /**
     * Also zeroes the stored size and the flag, so the next getOrCreate builds a new target.
     */
    public static void close() {
        if (markerTarget != null) {
            markerTarget.m_83930_();
            markerTarget = null;
        }
        width = 0;
        height = 0;
        sourcesRenderedThisFrame = false;
    }

    /**
     * When a target exists, the framebuffer state is captured through ThermalFramebufferState
     * before release and restored afterwards.
     */
    private static void closeForInactiveFrame() {
        if (markerTarget == null) {
            close();
            return;
        }
        final ThermalFramebufferState state = ThermalFramebufferState.capture();
        close();
        state.restore();
    }
}
