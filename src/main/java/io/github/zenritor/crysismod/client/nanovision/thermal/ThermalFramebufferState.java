/*
 * Records and restores the GL read and draw framebuffer bindings, the viewport and the sRGB
 * framebuffer setting. A render pass calls capture, binds its own targets, and then calls restore
 * to give the caller's state back exactly. Both calls assert that they run on the render thread.
 * restoreAndValidateDrawTarget also reports whether the restored draw framebuffer is complete.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

final class ThermalFramebufferState {
    private final int readFramebuffer;
    private final int drawFramebuffer;
    private final int viewportX;
    private final int viewportY;
    private final int viewportWidth;
    private final int viewportHeight;
    private final boolean framebufferSrgb;

    private ThermalFramebufferState(int readFramebuffer,
                                    int drawFramebuffer,
                                    int viewportX,
                                    int viewportY,
                                    int viewportWidth,
                                    int viewportHeight,
                                    boolean framebufferSrgb) {
        this.readFramebuffer = readFramebuffer;
        this.drawFramebuffer = drawFramebuffer;
        this.viewportX = viewportX;
        this.viewportY = viewportY;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.framebufferSrgb = framebufferSrgb;
    }

    static ThermalFramebufferState capture() {
        // The values are read straight from GL, so they hold even if other code has bound
        // framebuffers without going through RenderSystem.
        RenderSystem.assertOnRenderThread();
        int[] viewport = new int[4];
        // GL fills the array in the order x, y, width, height.
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        return new ThermalFramebufferState(
                GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING),
                GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING),
                viewport[0],
                viewport[1],
                viewport[2],
                viewport[3],
                GL11.glIsEnabled(GL30.GL_FRAMEBUFFER_SRGB));
    }

    void restore() {
        RenderSystem.assertOnRenderThread();
        // Read and draw bindings are restored separately, because the caller may have had
        // different framebuffers bound to each.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
        RenderSystem.viewport(viewportX, viewportY, viewportWidth, viewportHeight);
        if (framebufferSrgb) {
            GL11.glEnable(GL30.GL_FRAMEBUFFER_SRGB);
        } else {
            GL11.glDisable(GL30.GL_FRAMEBUFFER_SRGB);
        }
    }

    boolean restoreAndValidateDrawTarget() {
        // A captured width or height of zero or less returns false before restore, so the current
        // bindings stay as they are; for example, a 0×1080 capture changes nothing.
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            return false;
        }

        restore();
        // True only when the framebuffer bound for drawing after restore reports
        // GL_FRAMEBUFFER_COMPLETE.
        return GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER)
                == GL30.GL_FRAMEBUFFER_COMPLETE;
    }

    int drawFramebuffer() {
        return drawFramebuffer;
    }

    int viewportX() {
        return viewportX;
    }

    int viewportY() {
        return viewportY;
    }

    int viewportWidth() {
        return viewportWidth;
    }

    int viewportHeight() {
        return viewportHeight;
    }
}
