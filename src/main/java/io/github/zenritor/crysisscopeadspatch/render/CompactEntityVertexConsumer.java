/*
 * Wraps another vertex consumer and reshapes the calls it receives. Position, the float pair and
 * the three-float call are forwarded, the two int-pair calls are dropped, and color is held back.
 * The held color reaches the delegate right after the float pair, so for each vertex the delegate
 * sees position, then the pair, then color.
 */
package io.github.zenritor.crysisscopeadspatch.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

public final class CompactEntityVertexConsumer implements VertexConsumer {
    private final VertexConsumer delegate;
    /**
     * Color for the vertex in progress. Each m_5483_ call resets it to the defaults, so a default
     * set through m_7404_ only applies from the next vertex on.
     */
    private int red = 255;
    private int green = 255;
    private int blue = 255;
    private int alpha = 255;
    private int defaultRed = 255;
    private int defaultGreen = 255;
    private int defaultBlue = 255;
    private int defaultAlpha = 255;

    public CompactEntityVertexConsumer(VertexConsumer delegate) {
        this.delegate = delegate;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        delegate.m_5483_(x, y, z);
        red = defaultRed;
        green = defaultGreen;
        blue = defaultBlue;
        alpha = defaultAlpha;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        delegate.m_7421_(u, v);
        // Color set after this call for the same vertex never reaches the delegate, because the
        // next m_5483_ overwrites it with the defaults.
        delegate.m_6122_(red, green, blue, alpha);
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        delegate.m_5601_(x, y, z);
        return this;
    }

    @Override
    public void m_5752_() {
        delegate.m_5752_();
    }

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
        defaultRed = red;
        defaultGreen = green;
        defaultBlue = blue;
        defaultAlpha = alpha;
    }

    @Override
    public void m_141991_() {
        defaultRed = 255;
        defaultGreen = 255;
        defaultBlue = 255;
        defaultAlpha = 255;
    }
}
