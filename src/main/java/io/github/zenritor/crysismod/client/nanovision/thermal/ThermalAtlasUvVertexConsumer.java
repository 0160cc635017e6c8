/*
 * Wraps a vertex consumer so that geometry drawn against a standalone texture lands on that
 * texture's region of a shared atlas page. Every call is forwarded to the delegate. Only the float
 * texture coordinate, in both the per-attribute call and the whole-vertex call, passes through the
 * region's remapU and remapV first. The wrapper keeps no state beyond its two final fields.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Hands every vertex on to the atlas buffer unchanged except its texture coordinate, which is
 * remapped from the source texture's 0..1 space onto the texture's region of the atlas page.
 */
public final class ThermalAtlasUvVertexConsumer implements VertexConsumer {
    /**
     * Receives every call; the wrapper itself never writes a vertex.
     */
    private final VertexConsumer delegate;
    /**
     * One region applies to every vertex passed through this wrapper, so a wrapper serves exactly
     * one source texture.
     */
    private final ThermalMarkerTextureAtlas.Region region;

    public ThermalAtlasUvVertexConsumer(
        final VertexConsumer delegate,
        final ThermalMarkerTextureAtlas.Region region) {
        this.delegate = delegate;
        this.region = region;
    }

    @Override
    public VertexConsumer m_5483_(final double x, final double y, final double z) {
        delegate.m_5483_(x, y, z);
        // Returning this rather than the delegate's result keeps the next chained call inside the
        // wrapper; a UV call chained onto the delegate would skip the remap.
        return this;
    }

    @Override
    public VertexConsumer m_6122_(final int red, final int green, final int blue, final int alpha) {
        delegate.m_6122_(red, green, blue, alpha);
        return this;
    }

    @Override
    public VertexConsumer m_7421_(final float u, final float v) {
        // u and v are remapped independently, so u = 0 and u = 1 land on the region's two
        // horizontal edges.
        delegate.m_7421_(region.remapU(u), region.remapV(v));
        return this;
    }

    @Override
    public VertexConsumer m_7122_(final int u, final int v) {
        // Integer coordinate pairs pass through untouched; only the float texture coordinate is
        // remapped.
        delegate.m_7122_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7120_(final int u, final int v) {
        delegate.m_7120_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_5601_(final float x, final float y, final float z) {
        delegate.m_5601_(x, y, z);
        return this;
    }

    @Override
    public void m_5752_() {
        // Ending the vertex adds nothing of its own, so any attribute the caller never set stays
        // unset in the delegate.
        delegate.m_5752_();
    }

    @Override
    public void m_7404_(final int red, final int green, final int blue, final int alpha) {
        delegate.m_7404_(red, green, blue, alpha);
    }

    @Override
    public void m_141991_() {
        delegate.m_141991_();
    }

    /** The whole-vertex call is handed on in one piece, with only the UV remapped. */
    @Override
    public void m_5954_(
        final float x, final float y, final float z,
        final float red, final float green, final float blue, final float alpha,
        final float u, final float v,
        final int overlay, final int light,
        final float normalX, final float normalY, final float normalZ) {
        delegate.m_5954_(x, y, z, red, green, blue, alpha,
            region.remapU(u), region.remapV(v), overlay, light, normalX, normalY, normalZ);
    }
}
