/*
 * Owns one square native image and the dynamic texture built from it, and registers that texture
 * with the texture manager under a fixed id. ensureCapacity must succeed before upload has any
 * effect. It rebuilds both objects when the size changes and marks the texture as empty. upload
 * then copies a full frame of ARGB pixels into the image with the red and blue bytes swapped, and
 * sets hasTexture so callers know the registered texture has content.
 */
package io.github.zenritor.crysismod.client.minimap.cache;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

public final class NanoMinimapTerrainTexture {
    private static final ResourceLocation TEXTURE_ID = new ResourceLocation("crysismod", "dynamic/nano_minimap_terrain");

    private DynamicTexture dynamicTexture;
    private NativeImage pixels;
    private int resolution;
    private boolean hasTexture;

    public boolean ensureCapacity(int targetResolution) {
        // Sizes below 16 are raised to 16. Asking again for the current size while both objects
        // exist returns false and keeps the existing texture and its content.
        int clamped = Math.max(16, targetResolution);
        if (dynamicTexture != null && resolution == clamped && pixels != null) {
            return false;
        }

        // close releases the old texture and image and also resets hasTexture and resolution,
        // which are set again below.
        close();
        pixels = new NativeImage(clamped, clamped, false);
        dynamicTexture = new DynamicTexture(pixels);
        dynamicTexture.m_117960_(true, false);
        resolution = clamped;

        TextureManager textureManager = Minecraft.m_91087_().m_91097_();
        textureManager.m_118495_(TEXTURE_ID, dynamicTexture);
        // A freshly built image has no uploaded content yet; returning true tells the caller that
        // a new upload is needed.
        hasTexture = false;
        return true;
    }

    public void upload(int[] argbPixels) {
        if (pixels == null || dynamicTexture == null || argbPixels == null) {
            return;
        }
        int side = resolution;
        // Too-short input is ignored: at resolution 64 at least 4096 entries are needed. A longer
        // array is read only up to side*side.
        if (argbPixels.length < side * side) {
            return;
        }
        for (int y = 0; y < side; y++) {
            int row = y * side;
            for (int x = 0; x < side; x++) {
                // The source array is row-major, so the pixel at x, y is read from index y*side+x.
                pixels.m_84988_(x, y, argbToAbgr(argbPixels[row + x]));
            }
        }
        dynamicTexture.m_117985_();
        hasTexture = true;
    }

    public ResourceLocation textureId() {
        return TEXTURE_ID;
    }

    public boolean hasTexture() {
        return hasTexture;
    }

    public int resolution() {
        return resolution;
    }

    public void close() {
        hasTexture = false;
        resolution = 0;
        if (dynamicTexture != null) {
            dynamicTexture.close();
            dynamicTexture = null;
        }
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }

    /**
     * Keeps alpha and green and swaps the red and blue bytes, giving the ABGR layout that upload
     * writes into the image; for example, 0xFF112233 becomes 0xFF332211.
     */
    private static int argbToAbgr(int argb) {
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >>> 16) & 0xFF;
        int g = (argb >>> 8) & 0xFF;
        int b = argb & 0xFF;
        return (a << 24) | (b << 16) | (g << 8) | r;
    }
}
