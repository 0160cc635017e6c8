// Stand-in for Mojang's RenderTarget: a framebuffer's size, ids and whether it has a stencil buffer; no GPU buffer
// is made, so binding, clearing and filtering change nothing here.
package com.mojang.blaze3d.pipeline;

import java.util.concurrent.atomic.AtomicInteger;

public class RenderTarget {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public int f_83915_;
    public int f_83916_;
    /** The framebuffer id; 0 here, as no framebuffer is made. */
    public int f_83920_;
    /** Set by the launcher when it has made a GL context; without one no framebuffer, so no stencil buffer, exists. */
    public static boolean gpuBacked;

    private boolean stencil;
    private final int colorTextureId;
    private final int depthTextureId;

    public RenderTarget(int width, int height) {
        this(width, height, true);
    }

    protected RenderTarget(int width, int height, boolean useDepth) {
        this.f_83920_ = NEXT_ID.getAndIncrement();
        this.colorTextureId = NEXT_ID.getAndIncrement();
        this.depthTextureId = useDepth ? NEXT_ID.getAndIncrement() : -1;
        m_83941_(width, height, false);
    }

    public boolean isStencilEnabled() {
        return stencil;
    }

    /**
     * Stays false without a GL context; Forge's RenderTarget always turns stencil on.
     */
    public void enableStencil() {
        stencil = gpuBacked;
    }

    public void m_83941_(int width, int height, boolean clearError) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }

    public void m_83930_() {
    }

    public void m_83931_(float red, float green, float blue, float alpha) {
    }

    public void m_83936_(int filter) {
    }

    public void m_83947_(boolean setViewport) {
    }

    public void m_83954_(boolean clearError) {
    }

    public int m_83975_() {
        return colorTextureId;
    }

    public int m_83980_() {
        return depthTextureId;
    }
}
