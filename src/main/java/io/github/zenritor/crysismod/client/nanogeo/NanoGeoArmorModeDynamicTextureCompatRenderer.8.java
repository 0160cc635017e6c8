package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmorModeOverlayState;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * Client-side compat renderer for animated armor-mode overlay textures. All state is static, so
 * callers share one source image, one set of size fields and one set of caches.
 */
public final class NanoGeoArmorModeDynamicTextureCompatRenderer {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Built once at class load. Patch cells pick one of these shapes by hash, so adding or
     * removing entries reshuffles which shape every cell shows.
     */
    private static final CloudPatchArchetype[] CLOUD_PATCH_ARCHETYPES = createCloudPatchArchetypes();
    private static final DynamicTextureState SHARED_BASE_STATE = new DynamicTextureState(
            NanoGeoArmorModeDynamicTextureCompatRenderer.SHARED_BASE_TEXTURE_ID);
    private static final DynamicTextureState SHARED_PULSE_STATE = new DynamicTextureState(
            NanoGeoArmorModeDynamicTextureCompatRenderer.SHARED_PULSE_CORE_TEXTURE_ID,
            false);
    private static final DynamicTextureState SHARED_COMPOSITE_STATE = new DynamicTextureState(
            NanoGeoArmorModeDynamicTextureCompatRenderer.SHARED_COMPOSITE_TEXTURE_ID);
    private static final DynamicTextureState PULSE_ATLAS_BUILD_STATE = new DynamicTextureState(
            NanoGeoArmorModeDynamicTextureCompatRenderer.PULSE_ATLAS_BUILD_CORE_TEXTURE_ID,
            false);
    /**
     * Per-entity texture states keyed by UUID. resetDynamicStatesAndCaches closes every entry
     * before clearing, so each state is owned by its map.
     */
    private static final Map<UUID, DynamicTextureState> TRANSIENT_BASE_STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, DynamicTextureState> TRANSIENT_BASE_COMPOSITE_STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, DynamicTextureState> TRANSIENT_PULSE_STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, DynamicTextureState> TRANSIENT_COMPOSITE_STATES = new ConcurrentHashMap<>();
    /**
     * Plain timing data with nothing to close, so reset only clears this map.
     */
    private static final Map<UUID, PulseTimingState> PULSE_TIMING_STATES = new ConcurrentHashMap<>();

    private static NativeImage sourceTextureImage;
    private static ResourceLocation sourceTextureId;
    private static int sourceWidth = 256;
    private static int sourceHeight = 256;
    private static int baseTargetWidth = 256;
    private static int baseTargetHeight = 256;
    private static int baseFlowMaskWidth = 256;
    private static int baseFlowMaskHeight = 256;
    private static int pulseTargetWidth = 256;
    private static int pulseTargetHeight = 256;
    /**
     * -1 and the null preset below never match a real setting, so the first configuration pass
     * after closeSourceTexture always sees a change.
     */
    private static int lastConfiguredMaxResolution = -1;
    private static NanoGeoClientConfig.ArmorModeCompatPerformancePreset lastConfiguredPerformancePreset = null;
    private static int[] baseSampledSourcePixels = new int[0];
    private static float[] baseSampledSourceAlpha = new float[0];
    private static int[] basePreparedSourceRgb = new int[0];
    private static int[] baseActivePixelIndices = new int[0];
    private static int baseActivePixelCount;
    private static NanoGeoBakedModel baseUvCoverageModel;
    private static byte[] baseUvCoverageMask = new byte[0];
    private static int baseUvCoverageWidth;
    private static int baseUvCoverageHeight;
    private static int baseUvCoveredPixelCount;
    private static int baseUvCoveredQuadCount;
    private static boolean baseUvCoverageEnabled;
    private static float[] pulseSampledSourceAlpha = new float[0];
    private static byte[] baseTransitionDelayBytes = new byte[0];
    private static byte[] pulseTransitionDelayBytes = new byte[0];
    /**
     * NaN never compares equal to anything, so the first brightness or glow check after a reset
     * always reads as changed.
     */
    private static float lastPreparedOverlayBrightness = Float.NaN;
    private static float lastPreparedGlowStrength = Float.NaN;
    /**
     * Empty signature forces the frame caches to rebuild on the next comparison.
     */
    private static String frameCacheSignature = "";

    private static String lastDebugSignature = "";

    private record CloudPatchArchetype(
            float[] centersX,
            float[] centersY,
            float[] radii,
            float[] stretchX,
            float[] stretchY,
            float edgeSoftness) {
    }

    private static float patchLayerActivitySoftCloudLooped(
            float pixelX,
            float pixelY,
            float blockSizePx,
            float seed,
            float threshold,
            float framePhase,
            int loopCycleCount) {
        // The floor stops a zero or negative block size from dividing by zero below.
        float safeBlockSize = max(blockSizePx, 0.0001F);
        float offsetX = seed * 0.37F;
        float offsetY = seed * 0.19F;
        float localX = (pixelX + offsetX) / safeBlockSize;
        float localY = (pixelY + offsetY) / safeBlockSize;
        float cellX = (float) Math.floor(localX);
        float cellY = (float) Math.floor(localY);
        float patchU = fract(localX);
        float patchV = fract(localY);
        // A per-cell hash offset staggers when cells cycle, so patches do not blink in unison.
        float cycleOffset = hash21(cellX + seed * 1.31F, cellY + seed * 2.17F);
        float warpedTime = framePhase * loopCycleCount + cycleOffset;
        // Wrapping into [0, loopCycleCount) keeps the cycle index stable across the loop seam. The
        // clamp covers float rounding at the upper edge and a count of zero. Example: framePhase
        // 0.5, count 4, offset 0.3 gives warpedTime 2.3 and cycleIndex 2.
        int cycleIndex = clampInt((int) Math.floor(mod(warpedTime, loopCycleCount)), 0, Math.max(loopCycleCount - 1, 0));
        float cycleProgress = fract(warpedTime);
        // The hash includes cycleIndex, so each cell redraws its on/off choice once per cycle. A
        // higher threshold leaves fewer patches active.
        float cycleHash = hash21(cellX + seed + cycleIndex * 0.6180339F, cellY + seed * 0.73F + cycleIndex * 0.113F);
        float activity = cycleHash >= threshold ? 1.0F : 0.0F;
        if (activity <= 0.0F) {
            return 0.0F;
        }

        // Active patches vary between 78% and 100% strength.
        float strengthVariance = lerp(
                0.78F,
                1.0F,
                hash21(cellX + seed * 3.11F, cellY + cycleIndex + 17.0F));
        float cloudAlpha = cloudPatchShapeAlpha(
                patchU,
                patchV,
                blockSizePx,
                cellX,
                cellY,
                seed);
        float appearEnvelope = patchCycleEnvelope(cycleProgress);
        return activity * appearEnvelope * strengthVariance * cloudAlpha;
    }

    private static float cloudPatchShapeAlpha(
            float patchU,
            float patchV,
            float blockSizePx,
            float cellX,
            float cellY,
            float seed) {
        int archetypeIndex = cloudPatchArchetypeIndex(cellX, cellY, seed);
        CloudPatchArchetype archetype = CLOUD_PATCH_ARCHETYPES[archetypeIndex];
        // Below 1 the lobes are drawn larger than the cell, because u and v are divided by this
        // value.
        float effectiveSize = cloudPatchContentScale(blockSizePx);
        // The floor keeps the lobe softness band from collapsing when the configured softness is
        // zero or negative.
        float edgeScale = max(NanoGeoClientConfig.armorModePatchCloudEdgeSoftness(), 0.01F);

        // Recentres the cell coordinates around 0.5 before scaling, so the patch grows or shrinks
        // about the cell centre.
        float u = (patchU - 0.5F) / effectiveSize + 0.5F;
        float v = (patchV - 0.5F) / effectiveSize + 0.5F;
        // Per-cell mirror/transpose so the same archetype appears in eight orientations
        float mirrorNoise = hash21(cellX + seed * 5.13F, cellY + seed * 1.79F);
        // Bits 1 and 2 mirror u and v, and bit 4 swaps the axes.
        int symmetryMode = clampInt((int) Math.floor(mirrorNoise * 8.0F), 0, 7);
        if ((symmetryMode & 1) != 0) {
            u = 1.0F - u;
        }
        if ((symmetryMode & 2) != 0) {
            v = 1.0F - v;
        }
        if ((symmetryMode & 4) != 0) {
            float rotatedU = u;
            u = v;
            v = rotatedU;
        }

        float field = 0.0F;
        // Takes the maximum over lobes rather than the sum, so overlapping lobes do not brighten
        // past a single lobe.
        for (int i = 0; i < archetype.centersX().length; i++) {
            float dx = (u - archetype.centersX()[i]) / archetype.stretchX()[i];
            float dy = (v - archetype.centersY()[i]) / archetype.stretchY()[i];
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            float softness = archetype.edgeSoftness() * edgeScale;
            float lobe = 1.0F - smoothstep(archetype.radii()[i] - softness, archetype.radii()[i] + softness, distance);
            field = max(field, lobe);
        }

        // Trims the faint tails near 0 and 1 so patch edges end cleanly.
        return smoothstep(0.04F, 0.96F, clamp01(field));
    }

    private static float cloudPatchContentScale(float blockSizePx) {
        // Example: block size 2 gives 0.20 + 0.24 = 0.44. Any block size below 4/3 px hits the
        // 0.36 floor, and 7.125 px or more hits the 1.05 cap.
        return clamp(0.20F + max(blockSizePx, 0.0F) * 0.12F, 0.36F, 1.05F);
    }

    /**
     * With one archetype or none this returns 0 without hashing. With none, the array lookup that
     * follows would still fail.
     */
    private static int cloudPatchArchetypeIndex(float cellX, float cellY, float seed) {
        int archetypeCount = CLOUD_PATCH_ARCHETYPES.length;
        if (archetypeCount <= 1) {
            return 0;
        }

        float noise = hash21(cellX + seed * 2.47F, cellY + seed * 0.61F);
        return clampInt((int) Math.floor(noise * archetypeCount), 0, archetypeCount - 1);
    }

    /**
     * Each archetype's five arrays must all have the same length, because cloudPatchShapeAlpha
     * indexes every array by the same lobe index.
     */
    private static CloudPatchArchetype[] createCloudPatchArchetypes() {
        return new CloudPatchArchetype[] {
                cloudPatch(
                        0.16F,
                        new float[] { 0.28F, 0.45F, 0.63F, 0.52F },
                        new float[] { 0.54F, 0.34F, 0.56F, 0.72F },
                        new float[] { 0.20F, 0.21F, 0.18F, 0.17F },
                        new float[] { 1.10F, 1.00F, 1.08F, 0.96F },
                        new float[] { 0.92F, 1.12F, 0.95F, 1.08F }),
                cloudPatch(
                        0.15F,
                        new float[] { 0.24F, 0.40F, 0.58F, 0.74F },
                        new float[] { 0.46F, 0.30F, 0.50F, 0.62F },
                        new float[] { 0.16F, 0.20F, 0.22F, 0.17F },
                        new float[] { 1.18F, 0.94F, 1.05F, 1.12F },
                        new float[] { 0.86F, 1.16F, 0.96F, 0.92F }),
                cloudPatch(
                        0.14F,
                        new float[] { 0.34F, 0.54F, 0.71F, 0.50F, 0.25F },
                        new float[] { 0.27F, 0.38F, 0.56F, 0.68F, 0.59F },
                        new float[] { 0.17F, 0.21F, 0.17F, 0.18F, 0.14F },
                        new float[] { 0.90F, 1.08F, 1.14F, 1.00F, 1.06F },
                        new float[] { 1.12F, 0.94F, 0.88F, 1.08F, 0.96F }),
                cloudPatch(
                        0.15F,
                        new float[] { 0.22F, 0.36F, 0.55F, 0.68F, 0.54F },
                        new float[] { 0.58F, 0.36F, 0.27F, 0.44F, 0.70F },
                        new float[] { 0.18F, 0.16F, 0.18F, 0.17F, 0.19F },
                        new float[] { 1.20F, 0.92F, 1.12F, 0.96F, 1.08F },
                        new float[] { 0.88F, 1.18F, 0.92F, 1.10F, 0.90F }),
                cloudPatch(
                        0.16F,
                        new float[] { 0.30F, 0.47F, 0.62F, 0.79F },
                        new float[] { 0.34F, 0.48F, 0.28F, 0.52F },
                        new float[] { 0.18F, 0.23F, 0.16F, 0.15F },
                        new float[] { 1.02F, 1.18F, 0.88F, 1.12F },
                        new float[] { 1.08F, 0.90F, 1.18F, 0.94F }),
                cloudPatch(
                        0.15F,
                        new float[] { 0.18F, 0.34F, 0.50F, 0.66F, 0.79F },
                        new float[] { 0.44F, 0.28F, 0.42F, 0.63F, 0.46F },
                        new float[] { 0.14F, 0.17F, 0.19F, 0.18F, 0.13F },
                        new float[] { 1.10F, 0.95F, 1.05F, 1.12F, 0.92F },
                        new float[] { 0.92F, 1.16F, 0.98F, 0.90F, 1.14F }),
                cloudPatch(
                        0.14F,
                        new float[] { 0.29F, 0.47F, 0.59F, 0.72F, 0.45F },
                        new float[] { 0.26F, 0.25F, 0.44F, 0.60F, 0.67F },
                        new float[] { 0.16F, 0.16F, 0.18F, 0.16F, 0.18F },
                        new float[] { 1.16F, 0.90F, 1.08F, 1.04F, 0.96F },
                        new float[] { 0.88F, 1.22F, 0.94F, 1.08F, 1.02F }),
                cloudPatch(
                        0.15F,
                        new float[] { 0.23F, 0.39F, 0.58F, 0.71F },
                        new float[] { 0.33F, 0.55F, 0.40F, 0.61F },
                        new float[] { 0.17F, 0.22F, 0.19F, 0.16F },
                        new float[] { 1.08F, 0.92F, 1.16F, 1.00F },
                        new float[] { 0.94F, 1.12F, 0.88F, 1.10F }),
                cloudPatch(
                        0.16F,
                        new float[] { 0.27F, 0.42F, 0.56F, 0.69F, 0.54F },
                        new float[] { 0.60F, 0.39F, 0.24F, 0.41F, 0.71F },
                        new float[] { 0.19F, 0.18F, 0.15F, 0.17F, 0.18F },
                        new float[] { 1.14F, 0.96F, 1.06F, 1.10F, 0.92F },
                        new float[] { 0.90F, 1.14F, 1.20F, 0.96F, 1.04F }),
                cloudPatch(
                        0.15F,
                        new float[] { 0.21F, 0.37F, 0.52F, 0.66F, 0.81F },
                        new float[] { 0.53F, 0.32F, 0.47F, 0.29F, 0.48F },
                        new float[] { 0.15F, 0.18F, 0.21F, 0.16F, 0.13F },
                        new float[] { 1.12F, 0.94F, 1.02F, 1.18F, 0.90F },
                        new float[] { 0.90F, 1.18F, 0.96F, 0.86F, 1.10F })
        };
    }

    private static CloudPatchArchetype cloudPatch(
            float edgeSoftness,
            float[] centersX,
            float[] centersY,
            float[] radii,
            float[] stretchX,
            float[] stretchY) {
        return new CloudPatchArchetype(centersX, centersY, radii, stretchX, stretchY, edgeSoftness);
    }

    /**
     * Fades in over progress 0.05–0.28 and out over 0.56–0.96, so a patch is fully visible only
     * between 0.28 and 0.56 and invisible near 0 and 1. This makes the cycle wrap without a
     * visible jump.
     */
    private static float patchCycleEnvelope(float progress) {
        float appear = smoothstep(0.05F, 0.28F, progress);
        float disappear = 1.0F - smoothstep(0.56F, 0.96F, progress);
        return appear * disappear;
    }

    /**
     * The harmonics 5, 11 and 19 are whole multiples of frequency, so the result repeats every 2π
     * of angle whenever frequency is an integer. The weights add to 1, which keeps the output in
     * [-1, 1].
     */
    private static float pulseElectricNoise(float angle, float seed, float frequency) {
        float phase = angle * frequency;
        float wave0 = (float) Math.sin(phase * 5.0F + seed * 1.17F);
        float wave1 = (float) Math.sin(phase * 11.0F + seed * 2.31F);
        float wave2 = (float) Math.sin(phase * 19.0F - seed * 0.73F);
        return wave0 * 0.50F + wave1 * 0.30F + wave2 * 0.20F;
    }

    private static float pulseElectricNoise01(float angle, float seed, float frequency) {
        return clamp01(pulseElectricNoise(angle, seed, frequency) * 0.5F + 0.5F);
    }

    /**
     * Blends between two integer frequencies so the noise stays seamless around the circle while
     * the control still changes smoothly. Example: control 12 gives 2.5, which is an even mix of
     * frequencies 2 and 3. Controls of 32 and above give frequency 5.
     */
    private static float pulsePeriodicElectricNoise(float angle, float seed, float frequencyControl) {
        float safeControl = clamp(max(frequencyControl, 0.0F), 0.0F, 32.0F);
        float continuousFrequency = 1.0F + safeControl / 8.0F;
        float lowerFrequency = max((float) Math.floor(continuousFrequency), 1.0F);
        // Capped at 5, so from control 32 upward the lower and upper frequencies are equal and the
        // blend has no effect.
        float upperFrequency = max(min(lowerFrequency + 1.0F, 5.0F), lowerFrequency);
        float blend = clamp(continuousFrequency - lowerFrequency, 0.0F, 1.0F);

        float lowerNoise = pulseElectricNoise(angle, seed, lowerFrequency);
        float upperNoise = pulseElectricNoise(angle, seed, upperFrequency);
        return lerp(lowerNoise, upperNoise, blend);
    }

    private static float pulsePeriodicElectricNoise01(float angle, float seed, float frequencyControl) {
        return clamp01(pulsePeriodicElectricNoise(angle, seed, frequencyControl) * 0.5F + 0.5F);
    }

    private static float pulseShapeStability(float radius, float radialNoisePx, float arcNoisePx, float detailNoisePx) {
        // Noisier pulses fade in over a wider radius, so distortion near the centre is damped. The
        // fade never spans less than 2 px.
        float softRadius = max(radialNoisePx * 6.0F + arcNoisePx * 4.0F + detailNoisePx * 3.0F, 2.0F);
        return smoothstep(0.0F, softRadius, max(radius, 0.0F));
    }

    private static float luminance(float red, float green, float blue) {
        // Rec. 709 luma weights.
        return clamp01(red * 0.2126F + green * 0.7152F + blue * 0.0722F);
    }

    private static int sampleSourcePixelForTarget(int targetX, int targetY, int targetWidth, int targetHeight) {
        if (sourceTextureImage == null) {
            // With no source loaded, every sample is opaque white.
            return packAbgr(1.0F, 1.0F, 1.0F, 1.0F);
        }

        int sourceX = sampleSourceCoordinateForTarget(targetX, targetWidth, sourceTextureImage.m_84982_());
        int sourceY = sampleSourceCoordinateForTarget(targetY, targetHeight, sourceTextureImage.m_85084_());
        return sourceTextureImage.m_84985_(sourceX, sourceY);
    }

    private static int applyPulseCenterMarkerAlpha(int abgrPixel) {
        final int configuredAlpha = NanoGeoClientConfig.armorModePulseCenterMarkerAlpha();
        // An alpha of 255 or more means the markers keep their full alpha.
        if (configuredAlpha >= 255 || !isPulseCenterMarker(abgrPixel)) {
            return abgrPixel;
        }

        final int originalAlpha = (abgrPixel >>> 24) & 0xFF;
        // Scales the existing alpha rather than replacing it. Example: original 200 with
        // configured 128 gives round(200 × 0.502) = 100.
        final int previewAlpha = Math.round(originalAlpha * (configuredAlpha / 255.0F));
        return (abgrPixel & 0x00FFFFFF) | (previewAlpha << 24);
    }

    // Center markers are mostly opaque, strongly red pixels in the source texture
    private static boolean isPulseCenterMarker(int abgrPixel) {
        final int alpha = (abgrPixel >>> 24) & 0xFF;
        if (alpha < 128) {
            return false;
        }

        return abgrRed(abgrPixel) >= 240.0F / 255.0F
                && abgrGreen(abgrPixel) <= 40.0F / 255.0F
                && abgrBlue(abgrPixel) <= 40.0F / 255.0F;
    }

    private static int sampleSourceCoordinateForTarget(int targetCoordinate, int targetSize, int sourceSize) {
        // Nearest-neighbour mapping by integer ratio. Example: target 64 in a 128 target over a
        // 256 source gives 128. The max(…, 1) guards against a zero target size.
        return clampInt(targetCoordinate * sourceSize / Math.max(targetSize, 1), 0, sourceSize - 1);
    }

    private static void maybeDebugLog(
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            boolean transitionActive,
            ResourceLocation dynamicTextureId) {
        // Clearing the signature here means the next enabled frame logs again, even if nothing
        // else changed.
        if (!NanoGeoClientConfig.debugArmorModeOverlay()) {
            lastDebugSignature = "";
            return;
        }

        String signature = "dynamicTexture=" + dynamicTextureId
                + " sourceSize=" + sourceWidth + "x" + sourceHeight
                + " baseTargetSize=" + baseTargetWidth + "x" + baseTargetHeight
                + " baseFlowMaskSize=" + baseFlowMaskWidth + "x" + baseFlowMaskHeight
                + " pulseTargetSize=" + pulseTargetWidth + "x" + pulseTargetHeight
                + " activePixels=" + baseActivePixelCount
                + " uvMask=" + (baseUvCoverageMask.length == baseTargetWidth * baseTargetHeight)
                + " uvCoveredPixels=" + baseUvCoveredPixelCount
                + " uvQuads=" + baseUvCoveredQuadCount
                + " updateIntervalMs=" + NanoGeoClientConfig.armorModeDynamicTextureCompatUpdateIntervalMillis()
                + " transitionActive=" + transitionActive
                + " transitionProgress=" + overlayState.transitionProgress()
                + " pulseEnabled=" + NanoGeoClientConfig.armorModePulseEnabled()
                + " pulseCenters=" + NanoGeoArmorModePulseCenters.INSTANCE.centerCount();

        // Logs only when the signature changes, not on every frame.
        if (!signature.equals(lastDebugSignature)) {
            lastDebugSignature = signature;
            LOGGER.info("[CrysisMod][ArmorModeOverlay] {}", signature);
        }
    }

    private static long perfStart() {
        // Returns 0 when debugging is off, so timing costs nothing. The matching builder is then
        // null, and perfAppend and perfLog do nothing.
        return NanoGeoClientConfig.debugArmorModeOverlay() ? System.nanoTime() : 0L;
    }

    private static StringBuilder perfBuilder(String section) {
        if (!NanoGeoClientConfig.debugArmorModeOverlay()) {
            return null;
        }

        return new StringBuilder(section);
    }

    private static long perfAppend(StringBuilder builder, String label, long segmentStartNanos) {
        if (builder == null) {
            return 0L;
        }

        long now = System.nanoTime();
        builder.append(' ').append(label).append('=').append(formatPerfMillis(now - segmentStartNanos)).append("ms");
        // Returns the current time so the caller can use it as the start of the next segment.
        return now;
    }

    private static void perfLog(StringBuilder builder, long segmentStartNanos, String details) {
        if (builder == null) {
            return;
        }

        long elapsedNanos = System.nanoTime() - segmentStartNanos;
        // Frames faster than 1 ms are not logged, to keep the log quiet.
        if (elapsedNanos < 1_000_000L) {
            return;
        }

        LOGGER.info(
                "[CrysisMod][ArmorModePerf] total={}ms {} {}",
                formatPerfMillis(elapsedNanos),
                builder,
                details);
    }

    private static String formatPerfMillis(long nanos) {
        // Locale.ROOT keeps the decimal point a dot in every locale.
        return String.format(Locale.ROOT, "%.3f", nanos / 1_000_000.0D);
    }

    private static String formatPerfFloat(float value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    /**
     * Releases every dynamic texture and frame cache but keeps the loaded source image and its
     * sizes. closeSourceTexture does the reverse.
     */
    private static void resetDynamicStatesAndCaches() {
        SHARED_BASE_STATE.close();
        SHARED_PULSE_STATE.close();
        SHARED_COMPOSITE_STATE.close();
        PULSE_ATLAS_BUILD_STATE.close();
        closeStateMap(TRANSIENT_BASE_STATES);
        closeStateMap(TRANSIENT_BASE_COMPOSITE_STATES);
        closeStateMap(TRANSIENT_PULSE_STATES);
        closeStateMap(TRANSIENT_COMPOSITE_STATES);
        PULSE_TIMING_STATES.clear();
        closeSteadyBaseFrames();
        closeSteadyBaseCompositeFrames();
        closePulseStampFrames();
        closePulseAtlasFrames();
        baseTransitionDelayBytes = new byte[0];
        pulseTransitionDelayBytes = new byte[0];
        lastPreparedOverlayBrightness = Float.NaN;
        lastPreparedGlowStrength = Float.NaN;
        frameCacheSignature = "";
    }

    /**
     * Restores every source-derived field to its initial value. Re-preparation relies on the reset
     * -1 and null config markers to rebuild.
     */
    private static void closeSourceTexture() {
        if (sourceTextureImage != null) {
            sourceTextureImage.close();
            sourceTextureImage = null;
        }

        sourceTextureId = null;
        closeBaseArmorTexture();
        sourceWidth = 256;
        sourceHeight = 256;
        baseTargetWidth = 256;
        baseTargetHeight = 256;
        baseFlowMaskWidth = 256;
        baseFlowMaskHeight = 256;
        pulseTargetWidth = 256;
        pulseTargetHeight = 256;
        baseSampledSourcePixels = new int[0];
        baseSampledSourceAlpha = new float[0];
        basePreparedSourceRgb = new int[0];
        baseActivePixelIndices = new int[0];
        baseActivePixelCount = 0;
        baseUvCoverageModel = null;
        baseUvCoverageMask = new byte[0];
        baseUvCoverageWidth = 0;
        baseUvCoverageHeight = 0;
        baseUvCoveredPixelCount = 0;
        baseUvCoveredQuadCount = 0;
        baseUvCoverageEnabled = false;
        pulseSampledSourceAlpha = new float[0];
        closeSteadyBaseFrames();
        closeSteadyBaseCompositeFrames();
        closePulseStampFrames();
        closePulseAtlasFrames();
        lastPreparedOverlayBrightness = Float.NaN;
        lastPreparedGlowStrength = Float.NaN;
        lastConfiguredMaxResolution = -1;
        lastConfiguredPerformancePreset = null;
    }
}
