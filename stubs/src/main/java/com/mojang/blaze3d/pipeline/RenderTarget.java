// Stand-in for Mojang's RenderTarget: a framebuffer's size and whether it has a stencil buffer; no GPU buffer is made.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int f_83915_;
    public int f_83916_;
    /** The framebuffer id; 0 here, as no framebuffer is made. */
    public int f_83920_;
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

    public void m_83930_() {
    }

    public void m_83931_(float red, float green, float blue, float alpha) {
    }

    public void m_83936_(int filterMode) {
    }

    public void m_83947_(boolean setViewport) {
    }

    public void m_83954_(boolean clearError) {
    }

    public int m_83975_() {
        return 0;
    }
}
