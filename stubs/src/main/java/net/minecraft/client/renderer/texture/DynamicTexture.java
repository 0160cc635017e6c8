// Stand-in for Minecraft's DynamicTexture: a texture whose pixels live in a NativeImage; upload is a no-op here.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;
    private int uploads;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public DynamicTexture(int width, int height, boolean useCalloc) {
        this.pixels = new NativeImage(width, height, useCalloc);
    }

    public NativeImage m_117991_() {
        return pixels;
    }

    public void m_117988_(NativeImage image) {
        if (pixels != null && pixels != image) {
            pixels.close();
        }
        pixels = image;
    }

    /** Binds the texture; nothing is bound without a GPU. */
    public void m_117966_() {
    }

    public void m_117985_() {
        uploads++;
    }

    public int uploadCount() {
        return uploads;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
        m_117964_();
    }
}
