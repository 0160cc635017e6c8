// Stand-in for Mojang's BufferUploader: counts the buffers drawn; nothing reaches a GPU.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private static int drawCount;

    private BufferUploader() {
    }

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        drawCount++;
    }

    public static void drawWithShader(BufferBuilder.RenderedBuffer buffer) {
        m_231202_(buffer);
    }

    public static int drawCount() {
        return drawCount;
    }
}
