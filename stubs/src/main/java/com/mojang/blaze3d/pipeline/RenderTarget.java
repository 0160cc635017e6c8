// Stand-in for Mojang's RenderTarget: a framebuffer's size, ids, clear colour, filter and whether it has a stencil
// buffer; no GPU buffer is made. The target last bound for writing is remembered, since callers read it back.
package com.mojang.blaze3d.pipeline;

import java.util.concurrent.atomic.AtomicInteger;

public class RenderTarget {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static RenderTarget boundWrite;

    public int f_83915_;
    public int f_83916_;
    public int f_83917_;
    public int f_83918_;
    public final boolean f_83919_;
    public int f_83920_;
    public int f_83921_;
    /** Set by the launcher when it has made a GL context; without one no framebuffer, so no stencil buffer, exists. */
    public static boolean gpuBacked;

    private boolean stencil;
    private final float[] clearColor = {1.0F, 1.0F, 1.0F, 0.0F};
    private int filterMode;
    private final int colorTextureId;
    private final int depthTextureId;

    public RenderTarget(int width, int height) {
        this(width, height, true);
    }

    protected RenderTarget(int width, int height, boolean useDepth) {
        this.f_83919_ = useDepth;
        this.f_83920_ = NEXT_ID.getAndIncrement();
        this.colorTextureId = NEXT_ID.getAndIncrement();
        this.depthTextureId = useDepth ? NEXT_ID.getAndIncrement() : -1;
        m_83941_(width, height, false);
    }

    public boolean isStencilEnabled() {
        return stencil;
    }

    public void enableStencil() {
        stencil = gpuBacked;
    }

    public void m_83941_(int width, int height, boolean clearError) {
        this.f_83915_ = width;
        this.f_83916_ = height;
        this.f_83917_ = width;
        this.f_83918_ = height;
    }

    public void m_83930_() {
        if (boundWrite == this) {
            boundWrite = null;
        }
    }

    public void m_83931_(float red, float green, float blue, float alpha) {
        clearColor[0] = red;
        clearColor[1] = green;
        clearColor[2] = blue;
        clearColor[3] = alpha;
    }

    public float[] clearColor() {
        return clearColor.clone();
    }

    public void m_83936_(int filter) {
        filterMode = filter;
    }

    public int filterMode() {
        return filterMode;
    }

    public void m_83947_(boolean setViewport) {
        boundWrite = this;
    }

    public void m_83970_() {
        if (boundWrite == this) {
            boundWrite = null;
        }
    }

    public void m_83954_(boolean clearError) {
    }

    public void m_83945_(RenderTarget other) {
    }

    public int m_83975_() {
        return colorTextureId;
    }

    public int m_83980_() {
        return depthTextureId;
    }

    /** The target last bound for writing, or null. */
    public static RenderTarget boundWrite() {
        return boundWrite;
    }
}
