/*
 * Provides one static buffer source for thermal marker geometry, giving each render type its own
 * buffer made on its first request. atlas and fallback differ only in the minimum size of that
 * buffer. flush ends all pending batches. reset also releases every buffer and forgets every fixed
 * type. All state is static and shared by every caller.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public final class ThermalMarkerBufferSource {
    private static final int FALLBACK_BUFFER_SIZE = 65536;
    private static final int ATLAS_BUFFER_SIZE = 262144;

    private static final Map<RenderType, BufferBuilder> FIXED_MARKER_BUFFERS = new LinkedHashMap<>();
    private static final BufferBuilder FALLBACK_BUFFER = new BufferBuilder(FALLBACK_BUFFER_SIZE);
    private static final MultiBufferSource.BufferSource SOURCE = MultiBufferSource.m_109900_(
            FIXED_MARKER_BUFFERS, FALLBACK_BUFFER);

    private ThermalMarkerBufferSource() {
    }

    public static VertexConsumer atlas(RenderType renderType) {
        return fixed(renderType, ATLAS_BUFFER_SIZE);
    }

    public static VertexConsumer fallback(RenderType renderType) {
        return fixed(renderType, FALLBACK_BUFFER_SIZE);
    }

    private static VertexConsumer fixed(RenderType renderType, int minimumSize) {
        // The size is the larger of the minimum and the type's own buffer size, and a type keeps
        // the buffer from its first request; for example, after a fallback request sets up a 65536
        // buffer, a later atlas request for the same type does not enlarge it.
        FIXED_MARKER_BUFFERS.computeIfAbsent(renderType, ignored -> new BufferBuilder(
                Math.max(minimumSize, renderType.m_110507_())));
        return SOURCE.m_6299_(renderType);
    }

    public static void flush() {
        SOURCE.m_109911_();
    }

    public static void reset() {
        // Batches are ended before the buffers go through m_85730_ and the map is cleared; after
        // reset, the next request for a type makes a new buffer.
        SOURCE.m_109911_();
        for (BufferBuilder buffer : FIXED_MARKER_BUFFERS.values()) {
            buffer.m_85730_();
        }
        FIXED_MARKER_BUFFERS.clear();
        FALLBACK_BUFFER.m_85730_();
    }
}
