package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

public final class NanoGeoArmorModeDynamicTextureCompatRenderer {
    private static NativeImage baseArmorTextureImage;
    private static int[] baseArmorSampledPixels = new int[0];

    /**
     * The sampled pixel array is reset to empty rather than null, so callers can read its length
     * without a null check. The steady composite frames are released together with the image they
     * were built from.
     */
    private static void closeBaseArmorTexture() {
        if (baseArmorTextureImage != null) {
            baseArmorTextureImage.close();
            baseArmorTextureImage = null;
        }
        baseArmorSampledPixels = new int[0];
        closeSteadyBaseCompositeFrames();
    }

    /**
     * Every pixel is written as 0, which is fully transparent black in ABGR. New textures start
     * blank rather than holding undefined memory.
     */
    private static void clearTexture(NativeImage pixels, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels.m_84988_(x, y, 0);
            }
        }
    }

    // Packs RGB into the ABGR layout used by NativeImage, leaving the alpha byte empty.
    private static int packRgbAbgr(float red, float green, float blue) {
        int r = clamp255(Math.round(red * 255.0F));
        int g = clamp255(Math.round(green * 255.0F));
        int b = clamp255(Math.round(blue * 255.0F));
        return b << 16 | g << 8 | r;
    }

    /**
     * The alpha byte of preparedRgbAbgr must be zero, because alpha is ORed in rather than
     * replaced. Output of packRgbAbgr meets this. For example, alpha 0.5 rounds to 128, giving
     * 0x80 in the top byte.
     */
    private static int packAlphaIntoPreparedAbgr(int preparedRgbAbgr, float alpha) {
        int a = clamp255(Math.round(clamp01(alpha) * 255.0F));
        return a << 24 | preparedRgbAbgr;
    }

    private static float abgrRed(int abgr) {
        return (abgr & 0xff) / 255.0F;
    }

    private static float abgrGreen(int abgr) {
        return (abgr >>> 8 & 0xff) / 255.0F;
    }

    private static float abgrBlue(int abgr) {
        return (abgr >>> 16 & 0xff) / 255.0F;
    }

    private static int packAbgr(float red, float green, float blue, float alpha) {
        int a = clamp255(Math.round(alpha * 255.0F));
        int r = clamp255(Math.round(red * 255.0F));
        int g = clamp255(Math.round(green * 255.0F));
        int b = clamp255(Math.round(blue * 255.0F));
        return a << 24 | b << 16 | g << 8 | r;
    }

    // Mixes core and glow colours weighted by their alphas; under shaderpacks faint glow is boosted to stay visible.
    private static int packCombinedPulseAbgr(PulseRuntimeConfig pulse, float coreAlpha, float glowAlpha) {
        float coreWeight = coreAlpha * 1.0F;
        float glowWeight = glowAlpha * 1.0F;
        // The boost applies only when the shaderpack fallback is active and glow is above a tiny
        // threshold. Without the fallback, glowPresence stays 0 and the plain alpha sum is used.
        boolean shaderpackSafeGlow = NanoGeoShaderpackCompatibility.shouldUseArmorModeCompatibilityFallback()
                && glowAlpha > 0.0001F;
        // Glow alpha ramps to full presence between one 8-bit step (1/255) and 0.12. So even the
        // faintest glow gets at least a partial boost.
        float glowPresence = shaderpackSafeGlow ? smoothstep(0.0039215684F, 0.12F, glowAlpha) : 0.0F;
        if (shaderpackSafeGlow) {
            glowWeight = max(glowWeight, glowPresence * 0.42F);
        }
        float combinedAlpha = clamp01(coreWeight + glowWeight);
        if (shaderpackSafeGlow) {
            // Even very faint glow produces an alpha of up to 0.32, so it still shows.
            combinedAlpha = max(combinedAlpha, glowPresence * 0.32F);
        }
        // Pixels with no meaningful alpha are returned as exactly 0 rather than as a colour with
        // near-zero alpha.
        if (combinedAlpha <= 0.0001F) {
            return 0;
        }
        // The floor keeps the weighted average from dividing by zero. Colours are averaged by
        // weight, so equal weights of core and glow give their midpoint.
        float colorWeight = max(coreWeight + glowWeight, 0.0001F);
        // Pulse colours are 0xRRGGBB ints, so red comes from shift 16 and blue from shift 0. This
        // is the reverse of the ABGR pixel layout.
        float red = (rgbChannel(pulse.coreColorRgb, 16) * coreWeight + rgbChannel(pulse.glowColorRgb, 16) * glowWeight)
                / colorWeight;
        float green = (rgbChannel(pulse.coreColorRgb, 8) * coreWeight + rgbChannel(pulse.glowColorRgb, 8) * glowWeight)
                / colorWeight;
        float blue = (rgbChannel(pulse.coreColorRgb, 0) * coreWeight + rgbChannel(pulse.glowColorRgb, 0) * glowWeight)
                / colorWeight;
        return packAbgr(red, green, blue, combinedAlpha);
    }

    /**
     * A fully transparent base pixel takes the pulse colour and pulseAlpha as they are. Otherwise
     * the pulse is screen-blended in, so it can only brighten the base, and alpha never drops
     * below the base alpha.
     */
    private static int compositePulseOverBase(int basePixel, int pulsePixel, float pulseAlpha) {
        float baseAlpha = (basePixel >>> 24 & 0xff) / 255.0F;
        float pulseRed = abgrRed(pulsePixel);
        float pulseGreen = abgrGreen(pulsePixel);
        float pulseBlue = abgrBlue(pulsePixel);
        if (baseAlpha <= 0.0001F) {
            return packAbgr(pulseRed, pulseGreen, pulseBlue, pulseAlpha);
        }
        float baseRed = abgrRed(basePixel);
        float baseGreen = abgrGreen(basePixel);
        float baseBlue = abgrBlue(basePixel);
        // The extra 1.25 makes the pulse reach full strength at alpha 0.8, not 1.0. For example,
        // alpha 0.4 blends at strength 0.5.
        float pulseStrength = clamp01(pulseAlpha * 1.25F);
        float red = screenBlend(baseRed, pulseRed * pulseStrength);
        float green = screenBlend(baseGreen, pulseGreen * pulseStrength);
        float blue = screenBlend(baseBlue, pulseBlue * pulseStrength);
        float alpha = max(baseAlpha, pulseAlpha);
        return packAbgr(red, green, blue, alpha);
    }

    /**
     * This is the standard "over" operator on straight (non-premultiplied) alpha. Colours are
     * divided back by outputAlpha so the packed result stays unpremultiplied.
     */
    private static int compositeSourceOver(int basePixel, int sourcePixel) {
        float sourceAlpha = (sourcePixel >>> 24 & 0xff) / 255.0F;
        // A fully transparent source leaves the base pixel bit-for-bit unchanged, with no round
        // trip through floats.
        if (sourceAlpha <= 0.0F) {
            return basePixel;
        }
        float baseAlpha = (basePixel >>> 24 & 0xff) / 255.0F;
        float inverseSourceAlpha = 1.0F - sourceAlpha;
        // For example, source 0.5 over base 1.0 gives 0.5 + 1.0 * 0.5 = 1.0, with both colours
        // weighted 0.5.
        float outputAlpha = sourceAlpha + baseAlpha * inverseSourceAlpha;
        // This is reached only when both alphas are zero. Returning early avoids dividing by zero
        // below.
        if (outputAlpha <= 0.0F) {
            return 0;
        }
        float sourceWeight = sourceAlpha / outputAlpha;
        float baseWeight = baseAlpha * inverseSourceAlpha / outputAlpha;
        return packAbgr(abgrRed(sourcePixel) * sourceWeight + abgrRed(basePixel) * baseWeight,
                abgrGreen(sourcePixel) * sourceWeight + abgrGreen(basePixel) * baseWeight,
                abgrBlue(sourcePixel) * sourceWeight + abgrBlue(basePixel) * baseWeight, outputAlpha);
    }

    /**
     * Each of the four 8-bit lanes is interpolated on its own, so colour is not premultiplied.
     * Halfway from 0x00000000 to 0xFF0000FF gives 0x80000080 (127.5 rounds to 128).
     */
    private static int lerpAbgr(int startPixel, int endPixel, float delta) {
        float t = clamp01(delta);
        int startA = startPixel >>> 24 & 0xff;
        int startB = startPixel >>> 16 & 0xff;
        int startG = startPixel >>> 8 & 0xff;
        int startR = startPixel & 0xff;
        int endA = endPixel >>> 24 & 0xff;
        int endB = endPixel >>> 16 & 0xff;
        int endG = endPixel >>> 8 & 0xff;
        int endR = endPixel & 0xff;
        int a = clamp255(Math.round(lerp(startA, endA, t)));
        int b = clamp255(Math.round(lerp(startB, endB, t)));
        int g = clamp255(Math.round(lerp(startG, endG, t)));
        int r = clamp255(Math.round(lerp(startR, endR, t)));
        return a << 24 | b << 16 | g << 8 | r;
    }

    /**
     * Both inputs are clamped first, so an out-of-range "add" cannot darken the result or push it
     * past 1.
     */
    private static float screenBlend(float base, float add) {
        return clamp01(1.0F - (1.0F - clamp01(base)) * (1.0F - clamp01(add)));
    }

    private static float rgbChannel(int rgb, int shift) {
        return (rgb >>> shift & 0xff) / 255.0F;
    }

    /**
     * The result is always in [0, 1), even for negative values. For example, fract(-0.25) is 0.75.
     */
    private static float fract(float value) {
        return value - (float) Math.floor(value);
    }

    // Cheap pseudo-random value in [0, 1) from a 2D coordinate.
    private static float hash21(float x, float y) {
        float px = fract(x * 123.34F);
        float py = fract(y * 456.21F);
        float sum = px * (px + 45.32F) + py * (py + 45.32F);
        px += sum;
        py += sum;
        return fract(px * py);
    }

    /**
     * When the edges are equal or reversed, this becomes a hard step at edge1 instead of dividing
     * by zero or a negative span.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        if (edge0 >= edge1) {
            return value >= edge1 ? 1.0F : 0.0F;
        }
        float t = clamp01((value - edge0) / (edge1 - edge0));
        // This is the Hermite curve 3t^2 - 2t^3. At t = 0.5 it gives 0.5, and its slope is zero at
        // both ends.
        return t * t * (3.0F - 2.0F * t);
    }

    private static float lerp(float start, float end, float delta) {
        return start + (end - start) * delta;
    }

    /**
     * This is floor-based, so unlike the % operator the result takes the sign of mod. For example,
     * mod(-1, 4) is 3. A mod of zero yields NaN.
     */
    private static float mod(float value, float mod) {
        return value - mod * (float) Math.floor(value / mod);
    }

    private static float clamp01(float value) {
        return clamp(value, 0.0F, 1.0F);
    }

    private static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    private static float max(float left, float right) {
        return Math.max(left, right);
    }

    private static float min(float left, float right) {
        return Math.min(left, right);
    }

    private static int clampInt(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    private static int clamp255(int value) {
        return clampInt(value, 0, 255);
    }

    private record PatchSnapshot(
            float overlayBrightness,
            float glowStrength,
            float textureAlpha,
            float spotAlpha,
            float minSizePx,
            float maxSizePx,
            float frequency,
            float density,
            NanoGeoClientConfig.ArmorModePatchFlowVariant variant,
            float loopDurationSeconds
    ) {}

    private record TransitionSnapshot(
            boolean enabled,
            float blockSizePx,
            float fadeWindow,
            float staggerAmount,
            float maxDelay,
            float seed,
            boolean affectsPulses
    ) {}

    private record PulseRuntimeConfig(
            boolean enabled,
            int centerCount,
            boolean electric,
            boolean mergingEnabled,
            float intervalSeconds,
            float durationSeconds,
            float startRadiusPx,
            float endRadiusPx,
            float coreWidthPx,
            float glowRadiusPx,
            float coreSoftnessPx,
            float glowSoftnessPx,
            float coreAlpha,
            float glowAlpha,
            int coreColorRgb,
            int glowColorRgb,
            float brightness,
            float fadePower,
            float distortionPx,
            float distortionFrequency,
            float energyVariation,
            float widthVariation,
            float brightnessVariation,
            float edgeRoughness,
            float patternRotationRandomness,
            float mergeStrength,
            float mergeSoftnessPx,
            float mergeBrightnessBoost
    ) {
        /**
         * A disabled pulse keeps its interval and duration at 1 and its fade power at 1, so code
         * reading them does not divide by zero. It also keeps non-zero default colours.
         */
        private static PulseRuntimeConfig disabled() {
            return new PulseRuntimeConfig(false, 0, false, false, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                    0.0F, 14285567, 5888511, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        }
    }

    public record PulseTextureSet(ResourceLocation coreTexture, ResourceLocation glowTexture) {
        /**
         * There is one shared empty instance; both texture ids in it are null.
         */
        private static final PulseTextureSet EMPTY = new PulseTextureSet(null, null);

        public static PulseTextureSet empty() {
            return EMPTY;
        }
    }

    private static final class PulseProfile {
        private float signedDistance;
        private float coreHalfWidth;
        private float glowLimit;
        private float coreSoftness;
        private float glowSoftness;
        private float brightnessFactor;
    }

    /**
     * All per-pixel arrays have width * height entries and are indexed y * width + x. Only the
     * first activeCount entries of activeIndices are meaningful.
     */
    private static final class PulseStampFrame {
        private final int width;
        private final int height;
        private final float centerX;
        private final float centerY;
        private final float[] core;
        private final float[] glow;
        private final float[] signedDistance;
        private final float[] coreHalfWidth;
        private final float[] glowLimit;
        private final float[] coreSoftness;
        private final float[] glowSoftness;
        private final float[] brightnessFactor;
        private final int[] activeIndices;
        private int activeCount;

        private PulseStampFrame(int width, int height, float centerX, float centerY) {
            this.width = width;
            this.height = height;
            this.centerX = centerX;
            this.centerY = centerY;
            this.core = new float[width * height];
            this.glow = new float[width * height];
            this.signedDistance = new float[width * height];
            this.coreHalfWidth = new float[width * height];
            this.glowLimit = new float[width * height];
            this.coreSoftness = new float[width * height];
            this.glowSoftness = new float[width * height];
            this.brightnessFactor = new float[width * height];
            this.activeIndices = new int[width * height];
            this.activeCount = 0;
        }
    }

    private static final class StaticFrameTexture {
        private final ResourceLocation textureId;
        private final NativeImage pixels;
        private final DynamicTexture dynamicTexture;

        /**
         * The image is owned by the DynamicTexture and is registered under textureId as soon as it
         * is built. Call close to release both.
         */
        private StaticFrameTexture(ResourceLocation textureId, int width, int height) {
            this.textureId = textureId;
            this.pixels = new NativeImage(width, height, false);
            this.dynamicTexture = new DynamicTexture(this.pixels);
            this.dynamicTexture.m_117960_(false, false);
            Minecraft.m_91087_().m_91097_().m_118495_(this.textureId, this.dynamicTexture);
        }

        private void upload() {
            this.dynamicTexture.m_117985_();
        }

        private void close() {
            this.dynamicTexture.close();
            this.pixels.close();
        }
    }

    private static final class PulseFrameTexture {
        private final ResourceLocation coreTextureId;
        private final NativeImage corePixels;
        private final DynamicTexture coreTexture;
        private boolean hasVisibleContent;

        /**
         * This starts fully transparent, so copyFrom only needs to write changed pixels.
         */
        private PulseFrameTexture(ResourceLocation coreTextureId, int width, int height) {
            this.coreTextureId = coreTextureId;
            this.corePixels = new NativeImage(width, height, false);
            this.coreTexture = new DynamicTexture(this.corePixels);
            this.coreTexture.m_117960_(false, false);
            TextureManager textureManager = Minecraft.m_91087_().m_91097_();
            textureManager.m_118495_(this.coreTextureId, this.coreTexture);
            NanoGeoArmorModeDynamicTextureCompatRenderer.clearTexture(this.corePixels, width, height);
        }

        // Copies only the pixels the last pulse pass touched.
        private void copyFrom(DynamicTextureState state) {
            this.hasVisibleContent = state.hasVisiblePulseContent;
            for (int i = 0; i < state.previousPulsePixelCount; i++) {
                int index = state.previousPulsePixelIndices[i];
                // The index is decoded as y * width + x, matching how touched indices are stored.
                // For example, index 37 at width 16 is (5, 2).
                int x = index % state.width;
                int y = index / state.width;
                this.corePixels.m_84988_(x, y, state.pixels.m_84985_(x, y));
            }
        }

        private void upload() {
            this.coreTexture.m_117985_();
        }

        private void close() {
            this.coreTexture.close();
            this.corePixels.close();
        }
    }

    private static final class PulseTimingState {
        private boolean active;
        /**
         * NaN marks that there has been no activation yet. Any comparison against it is false, so
         * test with Float.isNaN.
         */
        private float activationSourceTimeSeconds = Float.NaN;
        private long lastUseMillis;
    }

    private static final class DynamicTextureState {
        private final ResourceLocation textureId;
        private final ResourceLocation secondaryTextureId;
        private final boolean smoothFiltering;
        private DynamicTexture dynamicTexture;
        private DynamicTexture secondaryDynamicTexture;
        private NativeImage pixels;
        private NativeImage secondaryPixels;
        private int width;
        private int height;
        private long lastUpdateMillis;
        private long lastUseMillis;
        /**
         * NaN and -1 mark "no previous frame", so the first update never matches a cached value.
         */
        private float lastTimeSeconds = Float.NaN;
        private int lastBaseFrameIndex = -1;
        private int lastTransitionFrameIndex = -1;
        private boolean lastTransitionActive;
        private boolean lastArmorModeActive;
        private float lastTransitionProgress = Float.NaN;
        private float deactivationPulseSpawnCutoffTimeSeconds = Float.NaN;
        private float[] coreBuffer = new float[0];
        private float[] glowBuffer = new float[0];
        private float[] unionDistance = new float[0];
        private float[] unionCoreHalfWidth = new float[0];
        private float[] unionGlowLimit = new float[0];
        private float[] unionCoreSoftness = new float[0];
        private float[] unionGlowSoftness = new float[0];
        private float[] unionBrightnessFactor = new float[0];
        private int[] finalTouchedIndices = new int[0];
        private int[] previousBasePixelIndices = new int[0];
        private int previousBasePixelCount;
        private int finalTouchedCount;
        private int[] previousPulsePixelIndices = new int[0];
        private int previousPulsePixelCount;
        private int[] waveTouchedIndices = new int[0];
        private int[] mergeOverlapCount = new int[0];
        private int waveTouchedCount;
        private int[] finalStamp = new int[0];
        private int[] waveStamp = new int[0];
        /**
         * The stamps start at 1 so that freshly zeroed stamp arrays read as not touched in the
         * current frame.
         */
        private int frameStamp = 1;
        private int waveFrameStamp = 1;
        private boolean hasVisiblePulseContent;
        private boolean baseCompositeInitialized;
        private boolean uploadedOnce;
        /**
         * The scaled centres have fixed room for 64 entries, so no more than 64 pulse centres fit.
         */
        private final float[] scaledCenterX = new float[64];
        private final float[] scaledCenterY = new float[64];

        private DynamicTextureState(ResourceLocation textureId) {
            this(textureId, null, false);
        }

        private DynamicTextureState(ResourceLocation textureId, boolean smoothFiltering) {
            this(textureId, null, smoothFiltering);
        }

        private DynamicTextureState(ResourceLocation textureId, ResourceLocation secondaryTextureId, boolean smoothFiltering) {
            this.textureId = textureId;
            this.secondaryTextureId = secondaryTextureId;
            this.smoothFiltering = smoothFiltering;
        }

        /**
         * Each side is at least 16 pixels. When the size already matches and the textures exist,
         * this does nothing; otherwise all GPU textures and per-pixel buffers are rebuilt.
         */
        private void ensureCapacity(int targetWidth, int targetHeight) {
            int safeWidth = Math.max(16, targetWidth);
            int safeHeight = Math.max(16, targetHeight);
            if (this.dynamicTexture != null && this.pixels != null && this.width == safeWidth && this.height == safeHeight) {
                return;
            }

            // The old textures are closed before new ones are registered under the same ids, so
            // the old native images are released.
            this.close();
            this.pixels = new NativeImage(safeWidth, safeHeight, false);
            this.dynamicTexture = new DynamicTexture(this.pixels);
            this.dynamicTexture.m_117960_(this.smoothFiltering, false);
            TextureManager textureManager = Minecraft.m_91087_().m_91097_();
            textureManager.m_118495_(this.textureId, this.dynamicTexture);
            NanoGeoArmorModeDynamicTextureCompatRenderer.clearTexture(this.pixels, safeWidth, safeHeight);
            if (this.secondaryTextureId != null) {
                this.secondaryPixels = new NativeImage(safeWidth, safeHeight, false);
                this.secondaryDynamicTexture = new DynamicTexture(this.secondaryPixels);
                this.secondaryDynamicTexture.m_117960_(this.smoothFiltering, false);
                textureManager.m_118495_(this.secondaryTextureId, this.secondaryDynamicTexture);
                NanoGeoArmorModeDynamicTextureCompatRenderer.clearTexture(this.secondaryPixels, safeWidth, safeHeight);
            }

            // Size-dependent state and every cached frame marker are reset, so the next update
            // redraws everything from scratch.
            this.width = safeWidth;
            this.height = safeHeight;
            int pixelCount = this.width * this.height;
            this.coreBuffer = new float[pixelCount];
            this.glowBuffer = new float[pixelCount];
            this.unionDistance = new float[pixelCount];
            this.unionCoreHalfWidth = new float[pixelCount];
            this.unionGlowLimit = new float[pixelCount];
            this.unionCoreSoftness = new float[pixelCount];
            this.unionGlowSoftness = new float[pixelCount];
            this.unionBrightnessFactor = new float[pixelCount];
            this.finalTouchedIndices = new int[pixelCount];
            this.previousBasePixelIndices = new int[pixelCount];
            this.previousPulsePixelIndices = new int[pixelCount];
            this.waveTouchedIndices = new int[pixelCount];
            this.mergeOverlapCount = new int[pixelCount];
            this.finalStamp = new int[pixelCount];
            this.waveStamp = new int[pixelCount];
            this.previousBasePixelCount = 0;
            this.finalTouchedCount = 0;
            this.previousPulsePixelCount = 0;
            this.waveTouchedCount = 0;
            this.frameStamp = 1;
            this.waveFrameStamp = 1;
            this.hasVisiblePulseContent = false;
            this.baseCompositeInitialized = false;
            this.lastUpdateMillis = 0L;
            this.lastTimeSeconds = Float.NaN;
            this.lastBaseFrameIndex = -1;
            this.lastTransitionFrameIndex = -1;
            this.lastTransitionActive = false;
            this.lastArmorModeActive = false;
            this.lastTransitionProgress = Float.NaN;
            this.deactivationPulseSpawnCutoffTimeSeconds = Float.NaN;
            this.uploadedOnce = false;
        }

        /**
         * Null textures are skipped, so calling this before ensureCapacity only sets uploadedOnce.
         */
        private void upload() {
            if (this.dynamicTexture != null) {
                this.dynamicTexture.m_117985_();
            }
            if (this.secondaryDynamicTexture != null) {
                this.secondaryDynamicTexture.m_117985_();
            }
            this.uploadedOnce = true;
        }

        /**
         * This uploads at most once until the next resize or close; later changes need an explicit
         * upload.
         */
        private void ensureUploaded() {
            if (!this.uploadedOnce) {
                this.upload();
            }
        }

        /**
         * This is safe to call repeatedly. It leaves zero-length buffers rather than nulls and
         * resets the markers, so a later ensureCapacity starts clean.
         */
        private void close() {
            if (this.dynamicTexture != null) {
                this.dynamicTexture.close();
                this.dynamicTexture = null;
            }
            if (this.secondaryDynamicTexture != null) {
                this.secondaryDynamicTexture.close();
                this.secondaryDynamicTexture = null;
            }
            if (this.pixels != null) {
                this.pixels.close();
                this.pixels = null;
            }
            if (this.secondaryPixels != null) {
                this.secondaryPixels.close();
                this.secondaryPixels = null;
            }
            this.width = 0;
            this.height = 0;
            this.coreBuffer = new float[0];
            this.glowBuffer = new float[0];
            this.unionDistance = new float[0];
            this.unionCoreHalfWidth = new float[0];
            this.unionGlowLimit = new float[0];
            this.unionCoreSoftness = new float[0];
            this.unionGlowSoftness = new float[0];
            this.unionBrightnessFactor = new float[0];
            this.finalTouchedIndices = new int[0];
            this.previousBasePixelIndices = new int[0];
            this.previousPulsePixelIndices = new int[0];
            this.waveTouchedIndices = new int[0];
            this.mergeOverlapCount = new int[0];
            this.finalStamp = new int[0];
            this.waveStamp = new int[0];
            this.previousBasePixelCount = 0;
            this.finalTouchedCount = 0;
            this.previousPulsePixelCount = 0;
            this.waveTouchedCount = 0;
            this.frameStamp = 1;
            this.waveFrameStamp = 1;
            this.hasVisiblePulseContent = false;
            this.baseCompositeInitialized = false;
            this.lastUpdateMillis = 0L;
            this.lastTimeSeconds = Float.NaN;
            this.lastBaseFrameIndex = -1;
            this.lastTransitionFrameIndex = -1;
            this.lastTransitionActive = false;
            this.lastArmorModeActive = false;
            this.lastTransitionProgress = Float.NaN;
            this.deactivationPulseSpawnCutoffTimeSeconds = Float.NaN;
            this.uploadedOnce = false;
        }
    }

    private record CloudPatchArchetype(
            float[] centersX,
            float[] centersY,
            float[] radii,
            float[] stretchX,
            float[] stretchY,
            float edgeSoftness
    ) {}
}
