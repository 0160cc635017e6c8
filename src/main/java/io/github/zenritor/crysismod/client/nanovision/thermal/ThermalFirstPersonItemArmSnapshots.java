/*
 * Keeps one off-screen copy per arm of a render target's colour and depth. beginFrame marks every
 * copy stale, and capture blits the source into that arm's copy and marks it valid. isValid and
 * target let package code read a copy only after a successful capture this frame, and close frees
 * every GL target. Both beginFrame and capture assert that they run on the render thread.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.HumanoidArm;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public final class ThermalFirstPersonItemArmSnapshots {
    /**
     * EnumMap keyed by arm, so there are at most two snapshots; entries are created lazily on
     * first capture.
     */
    private static final Map<HumanoidArm, Snapshot> SNAPSHOTS = new EnumMap<>(HumanoidArm.class);

    private ThermalFirstPersonItemArmSnapshots() {
    }

    public static void beginFrame() {
        RenderSystem.assertOnRenderThread();
        // Only the flags are reset, so targets survive between frames and are reused while the
        // size stays the same.
        for (Snapshot snapshot : SNAPSHOTS.values()) {
            snapshot.valid = false;
        }
    }

    public static void capture(HumanoidArm arm, RenderTarget source) {
        RenderSystem.assertOnRenderThread();
        // When ThermalFirstPersonItemCapture says arm masks need not be preserved, nothing is
        // copied, and the snapshot keeps the invalid state set by beginFrame.
        if (arm == null || source == null || !ThermalFirstPersonItemCapture.shouldPreserveArmMasks()) {
            return;
        }

        Snapshot snapshot = SNAPSHOTS.computeIfAbsent(arm, ignored -> new Snapshot());
        // Reallocates the copy when the source size changes, which keeps the blit below a
        // one-to-one copy.
        snapshot.ensure(source.f_83915_, source.f_83916_);

        // Saves the current framebuffer bindings; the finally block restores them even on the
        // early return after a GL error.
        ThermalFramebufferState previous = ThermalFramebufferState.capture();
        try {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.f_83920_);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, snapshot.target.f_83920_);
            // Blitting the depth buffer bit requires GL_NEAREST filtering under OpenGL rules, so
            // linear filtering cannot be used here.
            GL30.glBlitFramebuffer(
                    0,
                    0,
                    source.f_83915_,
                    source.f_83916_,
                    0,
                    0,
                    snapshot.target.f_83915_,
                    snapshot.target.f_83916_,
                    GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT,
                    GL11.GL_NEAREST);
            // Any GL error reported right after the blit leaves the snapshot marked invalid.
            if (GL11.glGetError() != GL11.GL_NO_ERROR) {
                snapshot.valid = false;
                return;
            }
            snapshot.valid = true;
        } finally {
            previous.restore();
        }
    }

    static boolean isValid(HumanoidArm arm) {
        Snapshot snapshot = SNAPSHOTS.get(arm);
        // Also checks target, since close nulls the target and the valid flag together.
        return snapshot != null && snapshot.valid && snapshot.target != null;
    }

    static RenderTarget target(HumanoidArm arm) {
        Snapshot snapshot = SNAPSHOTS.get(arm);
        // Returns the target even when it is stale, so callers pair this with isValid.
        return snapshot == null ? null : snapshot.target;
    }

    public static void close() {
        for (Snapshot snapshot : SNAPSHOTS.values()) {
            snapshot.close();
        }
        // Clearing the map means the next capture allocates fresh targets.
        SNAPSHOTS.clear();
    }

    private static final class Snapshot {
        private RenderTarget target;
        private boolean valid;

        /**
         * The target is kept when it already matches the size, for example 1920x1080 twice in a
         * row. A change, say to 1280x720, frees the old target first and then allocates a new one
         * with a depth buffer.
         */
        private void ensure(int width, int height) {
            if (target != null && target.f_83915_ == width && target.f_83916_ == height) {
                return;
            }
            close();
            target = new TextureTarget(width, height, true, Minecraft.f_91002_);
            target.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
            target.m_83936_(GL11.GL_NEAREST);
        }

        /**
         * Also clears valid, so a freed snapshot is never reported as usable.
         */
        private void close() {
            if (target != null) {
                target.m_83930_();
            }
            target = null;
            valid = false;
        }
    }
}
