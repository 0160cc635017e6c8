/*
 * Produces, on demand, copies of armor textures whose fully transparent pixels have had their
 * colour bits zeroed, for use while the shaderpack armor-mode compatibility fallback is on. Both
 * resolve methods check the fallback flag and, when it is set, go through resolveSanitizedTexture.
 * That method builds one copy per source id in a shared concurrent map: it loads the PNG from the
 * resource manager, cleans it pixel by pixel, wraps it in a DynamicTexture and registers it under
 * a derived crysismod id. Any failure caches an entry that points back at the source id, so
 * callers still get a usable id. close() releases every copy and empties the map, so later lookups
 * rebuild them.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.slf4j.Logger;

/**
 * Shaderpack-stable copies of the Nanosuit armor textures.
 *
 * <p>While the armor-mode compatibility fallback is active, the source PNG is copied into a fresh
 * {@link DynamicTexture} with fully transparent pixels cleared, registered with the
 * {@link TextureManager} under its own id. The registered id and texture are cached per source
 * texture and released by {@link #close()}.</p>
 */
public final class NanoGeoShaderpackStableTextures {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String DYNAMIC_TEXTURE_PATH_PREFIX = "dynamic/shaderpack_stable/";
    /**
     * Keyed by source texture id. It holds one entry per source even when creation failed, so a
     * missing or unreadable texture is not retried until close().
     */
    private static final Map<ResourceLocation, CachedTexture> SANITIZED_TEXTURES = new ConcurrentHashMap<>();

    private NanoGeoShaderpackStableTextures() {
    }

    public static String resolveArmorTexturePath(final String fallbackTexturePath) {
        if (fallbackTexturePath == null || fallbackTexturePath.isBlank()) {
            // Null or blank paths are handed back untouched, so callers can use the result
            // directly without their own checks.
            return fallbackTexturePath;
        }

        final ResourceLocation sourceTextureId = ResourceLocation.m_135820_(fallbackTexturePath);
        // With the fallback off, or when no id comes back, the caller's original string is
        // returned rather than a re-serialised id.
        if (sourceTextureId == null || !NanoGeoShaderpackCompatibility.shouldUseArmorModeCompatibilityFallback()) {
            return fallbackTexturePath;
        }

        return resolveSanitizedTexture(sourceTextureId).toString();
    }

    public static ResourceLocation resolveBaseArmorTexture() {
        if (!NanoGeoShaderpackCompatibility.shouldUseArmorModeCompatibilityFallback()) {
            return NanoGeoArmorTextures.BASE_ARMOR;
        }

        return resolveSanitizedTexture(NanoGeoArmorTextures.BASE_ARMOR);
    }

    /**
     * Clears the RGB data of fully transparent pixels by replacing them with 0; pixels with any
     * alpha are left unchanged.
     */
    public static int sanitizeTransparentPixel(final int pixel) {
        // The top byte is tested for zero. Example: 0x00FF8040 becomes 0, while 0x01FF8040 is
        // returned unchanged.
        return ((pixel >>> 24) & 0xFF) == 0 ? 0x00000000 : pixel;
    }

    public static void sanitizeTransparentPixels(final NativeImage image) {
        if (image == null) {
            return;
        }

        final int width = image.m_84982_();
        final int height = image.m_85084_();

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // Uses the same top-byte test as sanitizeTransparentPixel, applied in place to the
                // loaded image before it is wrapped for upload.
                if (((image.m_84985_(x, y) >>> 24) & 0xFF) == 0) {
                    image.m_84988_(x, y, 0x00000000);
                }
            }
        }
    }

    public static void close() {
        for (final CachedTexture texture : SANITIZED_TEXTURES.values()) {
            texture.close();
        }

        SANITIZED_TEXTURES.clear();
    }

    private static ResourceLocation resolveSanitizedTexture(final ResourceLocation sourceTextureId) {
        // computeIfAbsent runs the loader once per absent id, so concurrent first calls for the
        // same id share one registered copy.
        final CachedTexture cachedTexture = SANITIZED_TEXTURES.computeIfAbsent(
                sourceTextureId,
                NanoGeoShaderpackStableTextures::createSanitizedTexture
        );

        return cachedTexture != null ? cachedTexture.textureId() : sourceTextureId;
    }

    private static CachedTexture createSanitizedTexture(final ResourceLocation sourceTextureId) {
        final Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) {
            // Without a client instance or a resource, the source id is cached as its own copy,
            // with no texture to release on close().
            return new CachedTexture(sourceTextureId, null);
        }

        final Resource resource = minecraft.m_91098_().m_213713_(sourceTextureId).orElse(null);
        if (resource == null) {
            return new CachedTexture(sourceTextureId, null);
        }

        // try-with-resources closes the stream. Any IO or runtime failure is logged and cached as
        // the source id, so it is not retried on every frame.
        try (final InputStream inputStream = resource.m_215507_()) {
            final NativeImage pixels = NativeImage.m_85058_(inputStream);
            sanitizeTransparentPixels(pixels);

            final ResourceLocation dynamicTextureId = dynamicTextureId(sourceTextureId);
            final DynamicTexture dynamicTexture = new DynamicTexture(pixels);
            final TextureManager textureManager = minecraft.m_91097_();
            // Registering under the derived id lets callers bind the sanitized image by that id in
            // place of the source.
            textureManager.m_118495_(dynamicTextureId, dynamicTexture);
            return new CachedTexture(dynamicTextureId, dynamicTexture);
        } catch (final IOException | RuntimeException exception) {
            LOGGER.warn("[CrysisMod][NanoGeo] Failed to create shaderpack-stable texture copy for {}", sourceTextureId, exception);
            return new CachedTexture(sourceTextureId, null);
        }
    }

    private static ResourceLocation dynamicTextureId(final ResourceLocation sourceTextureId) {
        final String namespace = sourceTextureId.m_135827_();
        final String path = sourceTextureId.m_135815_()
                .replace('/', '_')
                .replace('\\', '_')
                .replace('.', '_');
        // Flattens the source into one path segment. For example, minecraft:textures/x.png becomes
        // crysismod:dynamic/shaderpack_stable/minecraft_textures_x_png.
        return new ResourceLocation("crysismod", DYNAMIC_TEXTURE_PATH_PREFIX + namespace + "_" + path);
    }

    private record CachedTexture(ResourceLocation textureId, DynamicTexture texture) {
        private void close() {
            if (texture != null) {
                texture.close();
            }
        }
    }
}
