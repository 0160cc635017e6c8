// Stand-in for Mojang's NativeImage: an image held as ABGR pixels in memory; PNG files are read through ImageIO.
package com.mojang.blaze3d.platform;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public final class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this(Format.RGBA, width, height, useCalloc);
    }

    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        }
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage m_85058_(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Could not load image: not a supported image");
        }
        NativeImage nativeImage = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                nativeImage.m_84988_(x, y, (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16));
            }
        }
        return nativeImage;
    }

    public static NativeImage read(InputStream stream) throws IOException {
        return m_85058_(stream);
    }

    private void check() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
    }

    public Format m_85102_() {
        return format;
    }

    public int m_84982_() {
        return width;
    }

    public int m_85084_() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Uploads a region to the bound texture; nothing is uploaded without a GPU. */
    public void m_85013_(int level, int xOffset, int yOffset, int unpackSkipPixels, int unpackSkipRows, int width,
                         int height, boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
        if (autoClose) {
            close();
        }
    }

    /**
     * Any format is accepted here, where Minecraft's getPixelRGBA and its setter reject an image
     * that is not RGBA.
     */
    public int m_84985_(int x, int y) {
        check();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
        return pixels[x + y * width];
    }

    public void m_84988_(int x, int y, int abgr) {
        check();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
        pixels[x + y * width] = abgr;
    }

    public void m_84997_(int x, int y, int w, int h, int abgr) {
        for (int yy = y; yy < y + h; yy++) {
            for (int xx = x; xx < x + w; xx++) {
                m_84988_(xx, yy, abgr);
            }
        }
    }

    /**
     * Copies the flat arrays without comparing formats or widths, where Minecraft throws on a
     * format mismatch and copies row by row when widths differ; a closed source image gives a
     * NullPointerException here.
     */
    public void m_85054_(NativeImage other) {
        check();
        System.arraycopy(other.pixels, 0, pixels, 0, Math.min(pixels.length, other.pixels.length));
    }

    public int[] m_266370_() {
        check();
        return pixels.clone();
    }

    @Override
    public void close() {
        pixels = null;
    }

    public boolean isClosed() {
        return pixels == null;
    }

    public enum Format { RGBA, RGB, LUMINANCE_ALPHA, LUMINANCE }
}
