package io.github.zenritor.crysisscopeadspatch.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Forwards every vertex call to its delegate and writes the marker's depth flags into each
 * vertex's overlay channel (UV1): the overlay's u becomes the flags, its v passes through.
 * <p>
 * The channel is UV1 because it is the only one free on a marker vertex: the marker programs
 * (thermal_marker_mask, thermal_marker_solid on the NEW_ENTITY format) declare UV1 but take no
 * overlay from it, a marker model is always drawn with the default overlay, the four colour
 * channels carry the thermal data (height, base heat, cold insulation, emission class) and UV2 the
 * full-bright light. A marker shader reads the flags as {@code UV1.x}: bit 1 for the Complementary
 * chicken and slime depth, bit 2 for a model drawn with view-offset z layering.
 */
public final class ThermalMarkerDepthFlagVertexConsumer implements VertexConsumer {
    private final VertexConsumer delegate;
    private final int flags;

    public ThermalMarkerDepthFlagVertexConsumer(VertexConsumer delegate, int flags) {
        this.delegate = delegate;
        // Masked to 16 bits so the flags only fill the low half of the packed overlay. Example:
        // 0x10003 becomes 3.
        this.flags = flags & 0xFFFF;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        delegate.m_5483_(x, y, z);
        // Returns this, so the later calls in a chain still reach the flag-writing setter.
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        delegate.m_6122_(red, green, blue, alpha);
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        delegate.m_7421_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        // Flags reach a vertex only when the caller makes this call; a vertex built without it
        // carries none.
        delegate.m_7122_(flags, v);
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        delegate.m_7120_(u, v);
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

    /**
     * The whole-vertex call model parts make; passed on whole so a delegate's own fast path still
     * runs, with the flags put into the packed overlay's low half.
     */
    @Override
    public void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha,
                        float u, float v, int overlay, int light, float normalX, float normalY, float normalZ) {
        // Example: overlay 0x000A0000 with flags 3 gives 0x000A0003, keeping the high half.
        delegate.m_5954_(x, y, z, red, green, blue, alpha, u, v, (overlay & 0xFFFF0000) | flags, light,
                normalX, normalY, normalZ);
    }

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
        delegate.m_7404_(red, green, blue, alpha);
    }

    @Override
    public void m_141991_() {
        delegate.m_141991_();
    }
}
