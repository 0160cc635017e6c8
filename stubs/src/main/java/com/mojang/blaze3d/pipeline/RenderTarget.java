// Stand-in for Mojang's RenderTarget: a framebuffer's size and whether it has a stencil buffer; no GPU buffer is made.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int f_83915_;
    public int f_83916_;
    /** Set by the launcher when it has made a GL context; without one no framebuffer, so no stencil buffer, exists. */
    public static boolean gpuBacked;

    private boolean stencil;

    public RenderTarget(int width, int height) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }

    public boolean isStencilEnabled() {
        return stencil;
    }

    public void enableStencil() {
        stencil = gpuBacked;
    }
}
