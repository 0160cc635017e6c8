/*
 * A VertexConsumer for tests that captures the position and texture coordinates of each finished
 * vertex into a list, ignoring the other attribute calls.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

/** Keeps every finished vertex as {x, y, z, u, v}, the way a GPU buffer would receive them. */
final class RecordingVertexConsumer implements VertexConsumer {
    final List<float[]> vertices = new ArrayList<>();
    /**
     * Scratch vertex, filled by the position and UV calls and reused for every vertex.
     */
    private final float[] current = new float[5];

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        current[0] = (float) x;
        current[1] = (float) y;
        current[2] = (float) z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        current[3] = u;
        current[4] = v;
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
        return this;
    }

    @Override
    public void m_5752_() {
        // Cloned because current is overwritten by the next vertex; storing it directly would
        // leave every entry equal to the last vertex.
        vertices.add(current.clone());
    }
}
