// Stand-in for Mojang's BufferUploader: counts the buffers drawn, each of which it then owns and frees; nothing
// reaches a GPU.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private static int drawCount;

    private BufferUploader() {
    }

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        drawCount++;
        buffer.m_231200_();
    }

    public static void drawWithShader(BufferBuilder.RenderedBuffer buffer) {
        m_231202_(buffer);
    }

    public static int drawCount() {
        return drawCount;
    }
}
