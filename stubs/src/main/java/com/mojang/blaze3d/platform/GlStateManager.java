// Stand-in for Mojang's GlStateManager: the bindings the code makes are remembered; nothing reaches a GPU.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private static int readFramebuffer;
    private static int drawFramebuffer;
    private static int boundTexture;

    private GlStateManager() {
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
        if (target == 0x8CA8) {
            readFramebuffer = framebuffer;
        } else if (target == 0x8CA9) {
            drawFramebuffer = framebuffer;
        } else {
            readFramebuffer = framebuffer;
            drawFramebuffer = framebuffer;
        }
    }

    public static void _bindTexture(int texture) {
        boundTexture = texture;
    }

    public static int _getActiveTexture() {
        return 0x84C0;
    }

    public static int boundTexture() {
        return boundTexture;
    }

    public static int drawFramebuffer() {
        return drawFramebuffer;
    }

    public static int readFramebuffer() {
        return readFramebuffer;
    }
}
