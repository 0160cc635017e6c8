// Stand-in for Mojang's GlStateManager: the bindings the code makes; nothing reaches a GPU.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
    }

    public static void _bindTexture(int texture) {
    }
}
