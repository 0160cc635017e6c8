package io.github.zenritor.crysismod.client.nanogeo;

import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmorModeOverlayState;

/**
 * Renders the armor-mode overlay as a CPU-side dynamic texture. It combines expanding pulse rings,
 * transition masks and animated patch spots; every pattern is a pure function of pixel position,
 * time and seed, so redrawing the same inputs gives the same texels.
 */
public final class NanoGeoArmorModeDynamicTextureCompatRenderer {

    /**
     * Immutable copy of the patch settings taken for one update, so all pixels in a frame use the
     * same values even if the config changes mid-update.
     */
    private record PatchSnapshot(float overlayBrightness, float glowStrength, float textureAlpha, float spotAlpha,
                                 float minSizePx, float maxSizePx, float frequency, float density,
                                 NanoGeoClientConfig.ArmorModePatchFlowVariant variant, float loopDurationSeconds) {
    }

    /**
     * Mutable scratch output for the ring profile functions; callers reuse one instance instead of
     * allocating per pixel.
     */
    private static final class PulseProfile {
        private float signedDistance;
        private float coreHalfWidth;
        private float glowLimit;
        private float coreSoftness;
        private float glowSoftness;
        private float brightnessFactor;
    }

    /**
     * Per-pulse stamp laid out as parallel arrays of width * height, indexed y * width + x. Only
     * the first activeCount entries of activeIndices are meaningful.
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

    /**
     * Copies every profile field of one stamp pixel into the union buffers at targetIndex, so the
     * union keeps the winning pulse's full profile and not a mix of fields from different pulses.
     */
    private static void copyUnionProfile(
            DynamicTextureState state,
            int targetIndex,
            PulseStampFrame frame,
            int localIndex
    ) {
        state.unionDistance[targetIndex] = frame.signedDistance[localIndex];
        state.unionCoreHalfWidth[targetIndex] = frame.coreHalfWidth[localIndex];
        state.unionGlowLimit[targetIndex] = frame.glowLimit[localIndex];
        state.unionCoreSoftness[targetIndex] = frame.coreSoftness[localIndex];
        state.unionGlowSoftness[targetIndex] = frame.glowSoftness[localIndex];
        state.unionBrightnessFactor[targetIndex] = frame.brightnessFactor[localIndex];
    }

    private static boolean simpleRingProfile(
            float dx,
            float dy,
            float radius,
            float fade,
            float screenFootprint,
            PulseRuntimeConfig pulse,
            PulseProfile out
    ) {
        // The 0.0001 floors keep half-widths and softness strictly positive, so zero or negative
        // config values cannot collapse the band or produce a zero-width smoothstep later.
        float authoredCoreHalfWidth = max(pulse.coreWidthPx, 0.0001F) * 0.5F;
        float authoredGlowLimit = authoredCoreHalfWidth + max(pulse.glowRadiusPx, 0.0F);
        float authoredCoreSoftness = max(pulse.coreSoftnessPx, 0.0001F);
        float authoredGlowSoftness = max(pulse.glowSoftnessPx, 0.0001F);

        float signedDistance = (float) Math.sqrt((dx * dx) + (dy * dy)) - radius;
        // These floors scale with screenFootprint, so the ring never gets thinner than a fraction
        // of the footprint however small the authored widths are.
        float minVisibleCoreHalfWidth = screenFootprint * 0.18F;
        float minVisibleGlowLimit = screenFootprint * 0.35F;

        out.signedDistance = signedDistance;
        out.coreHalfWidth = max(authoredCoreHalfWidth, minVisibleCoreHalfWidth);
        // The glow limit is always at least the core half-width plus the minimum glow, so the glow
        // band always reaches past the core.
        out.glowLimit = max(authoredGlowLimit, out.coreHalfWidth + minVisibleGlowLimit);
        out.coreSoftness = max(authoredCoreSoftness, screenFootprint * 0.25F);
        out.glowSoftness = max(authoredGlowSoftness, screenFootprint * 0.4F);
        out.brightnessFactor = fade * max(pulse.brightness, 0.0F);
        // Returns false when the pixel lies outside the glow band plus its softness. The profile
        // fields are still written in that case.
        return Math.abs(signedDistance) <= out.glowLimit + out.glowSoftness;
    }

    private static boolean electricRingProfile(
            float dx,
            float dy,
            float radius,
            float fade,
            float angle,
            float centerSeed,
            float screenFootprint,
            PulseRuntimeConfig pulse,
            PulseProfile out
    ) {

        float authoredCoreHalfWidth = max(pulse.coreWidthPx, 0.0001F) * 0.5F;
        float authoredGlowLimit = authoredCoreHalfWidth + max(pulse.glowRadiusPx, 0.0F);
        float authoredCoreSoftness = max(pulse.coreSoftnessPx, 0.0001F);
        float authoredGlowSoftness = max(pulse.glowSoftnessPx, 0.0001F);

        // 1. Establish a deterministic, bounded rotation offset based on the center seed
        float ringRotation = fract((float) Math.sin(centerSeed) * 43758.547F) * 6.2831855F;

        // 2. Apply the bounded rotation offset to the angular phase used for noise sampling
        float baseDirNoiseIndex = angle + (ringRotation * pulse.patternRotationRandomness);

        float frequencyControl = max(pulse.distortionFrequency, 0.0F);

        // 3. Sample the radius noise using the rotated-and-bounded index
        float radiusNoise = pulsePeriodicElectricNoise(baseDirNoiseIndex, centerSeed, frequencyControl);

        // 4. Sample all other parameters using the same rotated-and-bounded index
        float widthNoise = pulsePeriodicElectricNoise01(baseDirNoiseIndex + 1.7F, centerSeed + 3.1F, frequencyControl);
        float brightnessNoise = pulsePeriodicElectricNoise01(baseDirNoiseIndex + 3.1F, centerSeed + 5.7F, frequencyControl);
        float edgeNoise = pulsePeriodicElectricNoise01(baseDirNoiseIndex + 5.3F, centerSeed + 7.9F, frequencyControl);

        // Stability lowers distortion and every variation strength, for example when the radius is
        // small compared with the distortion and widths. At stability 0, distortion is scaled to
        // 10% and width variation to 25%.
        float shapeStability = pulseShapeStability(radius, max(pulse.distortionPx, 0.0F), pulse.coreWidthPx, pulse.glowRadiusPx);
        float distortionStrength = lerp(0.10F, 1.0F, shapeStability);
        float widthVariationStrength = pulse.widthVariation * lerp(0.25F, 1.0F, shapeStability);
        float brightnessVariationStrength = pulse.brightnessVariation * lerp(0.55F, 1.0F, shapeStability);
        float energyVariationStrength = pulse.energyVariation * lerp(0.60F, 1.0F, shapeStability);
        float roughness = pulse.edgeRoughness * lerp(0.20F, 1.0F, shapeStability);

        float distortion = radiusNoise * max(pulse.distortionPx, 0.0F) * distortionStrength;
        float distortedRadius = radius + distortion;
        float signedDistance = (float) Math.sqrt((dx * dx) + (dy * dy)) - distortedRadius;

        // The widening side (+0.85) is deliberately larger than the narrowing side (-0.45).
        float localWidthMul = lerp(1.0F - (widthVariationStrength * 0.45F), 1.0F + (widthVariationStrength * 0.85F), widthNoise);
        // With widthVariationStrength 1 the raw multiplier spans 0.55 to 1.85, and this floor
        // keeps it from going lower when the strength exceeds 1.
        localWidthMul = max(localWidthMul, 0.55F);

        float localBrightness = lerp(1.0F - brightnessVariationStrength, 1.0F + brightnessVariationStrength, brightnessNoise);
        // Brightness and energy floors (0.35 and 0.55) keep dim segments visible, so the ring
        // never breaks into gaps.
        localBrightness = max(localBrightness, 0.35F);

        // Sample the energy noise using the same rotated index
        float energyNoise = pulsePeriodicElectricNoise01(baseDirNoiseIndex + 7.1F, centerSeed + 11.3F, frequencyControl);

        float localEnergy = lerp(1.0F - (energyVariationStrength * 0.45F), 1.0F + (energyVariationStrength * 0.55F), energyNoise);
        localEnergy = max(localEnergy, 0.55F);

        float minVisibleCoreHalfWidth = screenFootprint * 0.18F;
        float minVisibleGlowLimit = screenFootprint * 0.35F;

        float authoredCoreHalfWidthLocal = authoredCoreHalfWidth * localWidthMul;
        float authoredGlowLimitLocal = authoredGlowLimit * localWidthMul;

        // Write the resulting profile into `out`
        out.signedDistance = signedDistance;
        out.coreHalfWidth = max(authoredCoreHalfWidthLocal, minVisibleCoreHalfWidth);
        out.glowLimit = max(authoredGlowLimitLocal, out.coreHalfWidth + minVisibleGlowLimit);

        // At roughness 0, edgeMix is fixed at 0.5 and the softness is uniform around the ring. At
        // roughness 1 it follows edgeNoise fully.
        float edgeMix = edgeNoise * roughness + (1.0F - roughness) * 0.5F;
        out.coreSoftness = max(authoredCoreSoftness * lerp(0.75F, 1.50F, edgeMix), screenFootprint * 0.25F);
        out.glowSoftness = max(authoredGlowSoftness * lerp(0.80F, 1.80F, edgeMix), screenFootprint * 0.40F);
        out.brightnessFactor = fade * max(pulse.brightness, 0.0F) * localBrightness * localEnergy;
        return Math.abs(out.signedDistance) <= out.glowLimit + out.glowSoftness;
    }

    private static float pulseMaxReach(
            PulseRuntimeConfig pulse,
            float radius
    ) {
        float authoredCoreHalfWidth = max(pulse.coreWidthPx, 0.0001F) * 0.5F;
        float authoredGlowLimit = authoredCoreHalfWidth + max(pulse.glowRadiusPx, 0.0F);
        float authoredGlowSoftness = max(pulse.glowSoftnessPx, 0.0001F);
        float distortion = pulse.electric ? max(pulse.distortionPx, 0.0F) : 0.0F;
        float widthVariation = pulse.electric ? (max(pulse.widthVariation, 0.0F) * authoredGlowLimit) : 0.0F;
        // Conservative outer radius a pulse can touch, used to size its stamp. It adds full
        // distortion, glow softness, widthVariation times the glow limit and a 3 px margin, so an
        // electric ring cannot be clipped by its bounds.
        return radius + distortion + authoredGlowLimit + authoredGlowSoftness + widthVariation + 3.0F;
    }

    /**
     * Returns true if any pulse wave is currently within its duration. The debug-force path uses a
     * fixed 1 s interval and 2 s duration.
     */
    private static boolean compatPulsesVisible(float timeSeconds) {
        if (!NanoGeoClientConfig.armorModePulseEnabled()
                && !NanoGeoClientConfig.armorModePulseDebugForceVisible()) {
            return false;
        }
        if (NanoGeoArmorModePulseCenters.INSTANCE.centerCount() <= 0) {
            return false;
        }

        float intervalSeconds = NanoGeoClientConfig.armorModePulseDebugForceVisible()
                ? 1.0F
                : max(NanoGeoClientConfig.armorModePulseIntervalSeconds(), 0.0001F);
        float durationSeconds = NanoGeoClientConfig.armorModePulseDebugForceVisible()
                ? 2.0F
                : max(NanoGeoClientConfig.armorModePulseDurationSeconds(), 0.0001F);
        // Only the three most recent wave generations are checked, so a duration longer than about
        // three intervals is not fully covered. Example: interval 1, duration 2, t 5.5 gives
        // generations 5, 4 and 3 with ages 0.5, 1.5 and 2.5, and the first match returns true.
        float baseGeneration = (float) Math.floor(timeSeconds / intervalSeconds);

        for (int waveIndex = 0; waveIndex < 3; waveIndex++) {
            float generation = baseGeneration - waveIndex;
            float triggerTime = generation * intervalSeconds;
            // Generations before time zero never fired.
            if (triggerTime < 0.0F) {
                continue;
            }

            float age = timeSeconds - triggerTime;
            if (age >= 0.0F && age <= durationSeconds) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null or disabled overlay counts as idle.
     */
    private static boolean isTransitionActive(NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        if (overlayState == null || !overlayState.enabled()) {
            return false;
        }

        float progress = clamp01(overlayState.transitionProgress());
        // When switching on, the transition runs until progress is essentially 1. When switching
        // off, it runs until progress is essentially 0. The epsilons absorb float rounding at the
        // ends.
        if (overlayState.armorModeActive()) {
            return progress < 0.9999F;
        }
        return progress > 0.0001F;
    }

    private static int resolveBaseUpdateStep(long nowMillis) {
        // The interval is floored at 16 ms, so a low or zero config value cannot force a redraw
        // more often than that or divide by zero.
        int baseUpdateIntervalMillis = Math.max(16, NanoGeoClientConfig.armorModeDynamicTextureCompatUpdateIntervalMillis());
        // The step counter advances once per interval. For example, at 50 ms, 1000 ms of clock
        // time is 20 steps.
        return (int) (nowMillis / baseUpdateIntervalMillis);
    }

    private static float patchLoopDurationSeconds() {
        // Four patch cycles per loop, with a minimum of 0.75 s. Frequency 1 gives 4 s, frequency
        // 10 gives 0.4 s clamped to 0.75 s, and frequency ≤ 0.1 gives 40 s.
        return max(0.75F, 4.0F / max(NanoGeoClientConfig.armorModePatchFrequency(), 0.1F));
    }

    private static float transitionMaskForDelayByte(int delayByte, float progress, float fadeWindow) {
        // The low byte maps to a start delay in [0, 1]. The pixel fades in as progress moves from
        // delay to delay + fadeWindow, so pixels with larger bytes appear later.
        float delay = (delayByte & 0xFF) / 255.0F;
        return smoothstep(delay, delay + fadeWindow, clamp01(progress));
    }

    /**
     * Public entry for previews. It samples a single patch layer with the same math the texture
     * uses.
     */
    public static float samplePatchLayerPreviewMask(
            float pixelX,
            float pixelY,
            float timeSeconds,
            float blockSizePx,
            float speed,
            float seed,
            float threshold,
            NanoGeoClientConfig.ArmorModePatchFlowVariant variant
    ) {
        return patchLayerActivity(pixelX, pixelY, blockSizePx, speed, seed, threshold, timeSeconds, variant);
    }

    private static float chaoticPatchSpotMask(float pixelX, float pixelY, float timeSeconds, PatchSnapshot patch) {
        float midSize = lerp(patch.minSizePx, patch.maxSizePx, 0.5F);
        // Density 1 gives threshold 0, so every cell gate passes. Density 0 gives threshold 1,
        // which only a hash of exactly 1 could pass.
        float threshold = 1.0F - patch.density;

        // Three layers at small, mid and large cell sizes, each with its own speed and seed, so
        // spots of different sizes do not line up.
        float layerA = patchLayerActivity(
                pixelX,
                pixelY,
                patch.minSizePx,
                patch.frequency * 1.18F,
                19.0F,
                threshold,
                timeSeconds,
                patch.variant
        );
        float layerB = patchLayerActivity(
                pixelX,
                pixelY,
                midSize,
                patch.frequency * 0.97F,
                43.0F,
                threshold,
                timeSeconds,
                patch.variant
        );
        float layerC = patchLayerActivity(
                pixelX,
                pixelY,
                patch.maxSizePx,
                patch.frequency * 0.78F,
                71.0F,
                threshold,
                timeSeconds,
                patch.variant
        );

        // Taking the maximum keeps overlapping layers from summing past full intensity.
        return clamp01(max(layerC, max(layerB, layerA)));
    }

    private static float chaoticPatchSpotMaskLooped(float pixelX, float pixelY, float framePhase, PatchSnapshot patch) {
        float midSize = lerp(patch.minSizePx, patch.maxSizePx, 0.5F);
        float threshold = 1.0F - patch.density;

        // Each layer uses an integer cycle count (5, 4, 3). At framePhase 1 its timeline has moved
        // by a whole number of cycles, so the last frame matches the first and the loop has no
        // seam.
        float layerA = patchLayerActivityLooped(
                pixelX,
                pixelY,
                patch.minSizePx,
                19.0F,
                threshold,
                framePhase,
                5,
                patch.variant
        );
        float layerB = patchLayerActivityLooped(
                pixelX,
                pixelY,
                midSize,
                43.0F,
                threshold,
                framePhase,
                4,
                patch.variant
        );
        float layerC = patchLayerActivityLooped(
                pixelX,
                pixelY,
                patch.maxSizePx,
                71.0F,
                threshold,
                framePhase,
                3,
                patch.variant
        );

        return clamp01(max(layerC, max(layerB, layerA)));
    }

    private static float patchLayerActivity(
            float pixelX,
            float pixelY,
            float blockSizePx,
            float speed,
            float seed,
            float threshold,
            float timeSeconds,
            NanoGeoClientConfig.ArmorModePatchFlowVariant variant
    ) {
        // The switch is exhaustive over the variants. A new variant must be added here and in the
        // looped dispatcher.
        return switch (variant) {
            case DYNAMIC_RESEED -> patchLayerActivityDynamic(pixelX, pixelY, blockSizePx, speed, seed, threshold, timeSeconds);
            case FIXED_ARCHETYPE_LOOP -> patchLayerActivityFixedArchetype(pixelX, pixelY, blockSizePx, speed, seed, threshold, timeSeconds);
            case SOFT_CLOUD_ARCHETYPES -> patchLayerActivitySoftCloud(pixelX, pixelY, blockSizePx, speed, seed, threshold, timeSeconds);
        };
    }

    private static float patchLayerActivityLooped(
            float pixelX,
            float pixelY,
            float blockSizePx,
            float seed,
            float threshold,
            float framePhase,
            int loopCycleCount,
            NanoGeoClientConfig.ArmorModePatchFlowVariant variant
    ) {
        return switch (variant) {
            case DYNAMIC_RESEED -> patchLayerActivityDynamicLooped(
                    pixelX,
                    pixelY,
                    blockSizePx,
                    seed,
                    threshold,
                    framePhase,
                    loopCycleCount
            );
            case FIXED_ARCHETYPE_LOOP -> patchLayerActivityFixedArchetypeLooped(
                    pixelX,
                    pixelY,
                    blockSizePx,
                    seed,
                    threshold,
                    framePhase,
                    loopCycleCount
            );
            case SOFT_CLOUD_ARCHETYPES -> patchLayerActivitySoftCloudLooped(
                    pixelX,
                    pixelY,
                    blockSizePx,
                    seed,
                    threshold,
                    framePhase,
                    loopCycleCount
            );
        };
    }

    private static float patchLayerActivityDynamic(
            float pixelX,
            float pixelY,
            float blockSizePx,
            float speed,
            float seed,
            float threshold,
            float timeSeconds
    ) {
        float shiftedX = pixelX + seed * 0.37F;
        float shiftedY = pixelY + seed * 0.19F;

        // Cell coordinates come from floor division, so every pixel inside a block shares the same
        // hashes and the block switches as a unit.
        float cellX = (float) Math.floor(shiftedX / blockSizePx);
        float cellY = (float) Math.floor(shiftedY / blockSizePx);

        // Scaling the offset by 4 spreads the cells' start times over four cycles.
        float phaseOffset = hash21(cellX + seed * 1.31F, cellY + seed * 2.17F) * 4.0F;
        float timeline = timeSeconds * speed + phaseOffset;
        float cycleIndex = (float) Math.floor(timeline);
        float cyclePhase = fract(timeline);

        // The gate is re-hashed with cycleIndex, so a cell's on/off state is reseeded every cycle.
        float gate = hash21(cellX + seed + cycleIndex * 0.6180339F, cellY + seed * 0.73F + cycleIndex * 0.113F) >= threshold ? 1.0F : 0.0F;
        float strength = lerp(0.72F, 1.0F, hash21(cellX + seed * 3.11F, cellY + cycleIndex + 17.0F));

        return gate * patchCycleEnvelope(cyclePhase) * strength;
    }

    private static float patchLayerActivityFixedArchetype(
            float pixelX,
            float pixelY,
            float blockSizePx,
            float speed,
            float seed,
            float threshold,
            float timeSeconds
    ) {
        float shiftedX = pixelX + seed * 0.37F;
        float shiftedY = pixelY + seed * 0.19F;

        float cellX = (float) Math.floor(shiftedX / blockSizePx);
        float cellY = (float) Math.floor(shiftedY / blockSizePx);
        // Each cell gets a fixed archetype 0 to 9 that never changes over time, unlike the
        // reseeding variant.
        float archetypeIndex = (float) Math.floor(hash21(cellX + seed * 2.47F, cellY + seed * 0.61F) * 10.0F);
        float archetypeNormalized = (archetypeIndex + 0.5F) / 10.0F;

        // Per-cell phase offset so neighbouring cells do not pulse in sync
        float phaseOffset = hash21(cellX + seed * 1.31F, cellY + seed * 2.17F);
        float timeline = timeSeconds * speed + phaseOffset;
        float cycleIndex = (float) Math.floor(timeline);
        float cyclePhase = fract(timeline);

        float density = clamp01(1.0F - threshold);
        // Density picks how many of the 10 cycle slots are lit. For example, density 0.34 lights 3
        // of every 10 cycles, and density below 0.05 lights none.
        int activeCycleCount = clampInt((int) Math.floor(density * 10.0F + 0.5F), 0, 10);
        if (activeCycleCount <= 0) {
            return 0.0F;
        }

        // Offsetting by the archetype staggers which cycles each cell lights, so cells with the
        // same density do not flash together.
        int cycleSlot = (int) mod(cycleIndex + archetypeIndex, 10.0F);
        float cycleMask = cycleSlot < activeCycleCount ? 1.0F : 0.0F;
        float strength = lerp(0.72F, 1.0F, archetypeNormalized);
        return patchCycleEnvelope(cyclePhase) * cycleMask * strength;
    }

    private static float patchLayerActivityDynamicLooped(
            float pixelX,
            float pixelY,
            float blockSizePx,
            float seed,
            float threshold,
            float framePhase,
            int loopCycleCount
    ) {
        float shiftedX = pixelX + seed * 0.37F;
        float shiftedY = pixelY + seed * 0.19F;

        float cellX = (float) Math.floor(shiftedX / blockSizePx);
        float cellY = (float) Math.floor(shiftedY / blockSizePx);

        float phaseOffset = hash21(cellX + seed * 1.31F, cellY + seed * 2.17F);
        float timeline = framePhase * loopCycleCount + phaseOffset;
        // The clamp guards against float rounding where mod returns loopCycleCount itself, which
        // would be an invalid slot.
        int cycleSlot = clampInt((int) Math.floor(mod(timeline, loopCycleCount)), 0, Math.max(loopCycleCount - 1, 0));
        float cyclePhase = fract(timeline);

        // The gate is hashed with the wrapped slot, not an ever-growing index, so the on/off
        // pattern repeats exactly every loop.
        float gate = hash21(cellX + seed + cycleSlot * 0.6180339F, cellY + seed * 0.73F + cycleSlot * 0.113F) >= threshold ? 1.0F : 0.0F;
        float strength = lerp(0.72F, 1.0F, hash21(cellX + seed * 3.11F, cellY + cycleSlot + 17.0F));
        return gate * patchCycleEnvelope(cyclePhase) * strength;
    }

    private static float patchLayerActivityFixedArchetypeLooped(
            float pixelX,
            float pixelY,
            float blockSizePx,
            float seed,
            float threshold,
            float framePhase,
            int loopCycleCount
    ) {
        float shiftedX = pixelX + seed * 0.37F;
        float shiftedY = pixelY + seed * 0.19F;

        float cellX = (float) Math.floor(shiftedX / blockSizePx);
        float cellY = (float) Math.floor(shiftedY / blockSizePx);

        float archetypeIndex = (float) Math.floor(hash21(cellX + seed * 2.47F, cellY + seed * 0.61F) * 10.0F);
        float archetypeNormalized = (archetypeIndex + 0.5F) / 10.0F;

        // Per-cell phase offset so neighbouring cells do not pulse in sync
        float phaseOffset = hash21(cellX + seed * 1.31F, cellY + seed * 2.17F);
        float timeline = framePhase * loopCycleCount + phaseOffset;
        int localCycleIndex = clampInt((int) Math.floor(mod(timeline, loopCycleCount)), 0, Math.max(loopCycleCount - 1, 0));
        float cyclePhase = fract(timeline);

        float density = clamp01(1.0F - threshold);
        int activeCycleCount = clampInt((int) Math.floor(density * 10.0F + 0.5F), 0, 10);
        if (activeCycleCount <= 0) {
            return 0.0F;
        }

        // Both terms are non-negative, so the plain % stays in 0 to 9.
        int cycleSlot = (localCycleIndex + (int) archetypeIndex) % 10;
        float cycleMask = cycleSlot < activeCycleCount ? 1.0F : 0.0F;
        float strength = lerp(0.72F, 1.0F, archetypeNormalized);
        return patchCycleEnvelope(cyclePhase) * cycleMask * strength;
    }

    private static float patchLayerActivitySoftCloud(
            float pixelX,
            float pixelY,
            float blockSizePx,
            float speed,
            float seed,
            float threshold,
            float timeSeconds
    ) {
        // This guards the division below against a zero or negative block size.
        // cloudPatchShapeAlpha still receives the raw blockSizePx.
        float safeBlockSize = max(blockSizePx, 0.0001F);
        float shiftedX = pixelX + seed * 0.37F;
        float shiftedY = pixelY + seed * 0.19F;

        float blockCoordX = shiftedX / safeBlockSize;
        float blockCoordY = shiftedY / safeBlockSize;
        float cellX = (float) Math.floor(blockCoordX);
        float cellY = (float) Math.floor(blockCoordY);
        float localX = fract(blockCoordX);
        float localY = fract(blockCoordY);

        // Per-cell phase offset so neighbouring cells do not pulse in sync
        float phaseOffset = hash21(cellX + seed * 1.31F, cellY + seed * 2.17F) * 4.0F;
        float timeline = timeSeconds * speed + phaseOffset;
        float cycleIndex = (float) Math.floor(timeline);
        float cyclePhase = fract(timeline);

        float gate = hash21(cellX + seed + cycleIndex * 0.6180339F, cellY + seed * 0.73F + cycleIndex * 0.113F) >= threshold ? 1.0F : 0.0F;
        // Returning early skips the cloud shape evaluation for cells that are gated off this
        // cycle.
        if (gate <= 0.0F) {
            return 0.0F;
        }

        float strength = lerp(0.78F, 1.0F, hash21(cellX + seed * 3.11F, cellY + cycleIndex + 17.0F));
        float shape = cloudPatchShapeAlpha(localX, localY, blockSizePx, cellX, cellY, seed);
        return gate * patchCycleEnvelope(cyclePhase) * strength * shape;
    }

}
