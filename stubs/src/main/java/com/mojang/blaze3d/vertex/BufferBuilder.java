// Stand-in for Mojang's BufferBuilder: counts the vertices it is given, and the built buffers whose memory is still
// held (neither drawn nor released); nothing is uploaded to a GPU.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private static int heldBuffers;
    private boolean building;
    private int vertices;

    public BufferBuilder(int capacity) {
    }

    /**
     * Begins again even mid-batch; Mojang's BufferBuilder throws "Already building!".
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        building = true;
        vertices = 0;
    }

    public void begin(VertexFormat.Mode mode, VertexFormat format) {
        m_166779_(mode, format);
    }

    public BufferBuilder.RenderedBuffer end() {
        return m_231175_();
    }

    /** building: whether a batch was begun and not yet ended. */
    public boolean m_85732_() {
        return building;
    }

    /**
     * No check that a batch was begun; Mojang's BufferBuilder throws IllegalStateException when it
     * was not.
     */
    public BufferBuilder.RenderedBuffer m_231175_() {
        building = false;
        return new RenderedBuffer(vertices);
    }

    public BufferBuilder.RenderedBuffer m_231168_() {
        return m_231175_();
    }

    /** discard: drops what is being built. */
    public void m_85730_() {
        building = false;
        vertices = 0;
    }

    public int vertexCount() {
        return vertices;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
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
        vertices++;
    }

    /** Built buffers not yet drawn by BufferUploader nor released. */
    public static synchronized int heldBuffers() {
        return heldBuffers;
    }

    public static final class RenderedBuffer {
        private final int vertexCount;
        private boolean held = true;

        RenderedBuffer(int vertexCount) {
            this.vertexCount = vertexCount;
            synchronized (BufferBuilder.class) {
                heldBuffers++;
            }
        }

        public int vertexCount() {
            return vertexCount;
        }

        /** release: gives the buffer's memory back. */
        public void m_231200_() {
            synchronized (BufferBuilder.class) {
                if (held) {
                    held = false;
                    heldBuffers--;
                }
            }
        }
    }

    /** Whether nothing has been added since the buffer was begun. */
    public boolean m_231164_() {
        return vertices == 0;
    }
}
