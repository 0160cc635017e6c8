package io.github.zenritor.crysismod.client.nanogeo;
import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

public final class NanoGeoArmorModeDynamicTextureCompatRenderer {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static int pulseTargetWidth = 256;
    private static int pulseTargetHeight = 256;

    private static float[] pulseSampledSourceAlpha = new float[0];
    private static PulseStampFrame[][] pulseStampFrames = new PulseStampFrame[0][];
    private static String pulseStampSignature = "";
    private static int pulseStampBuildCursor = 0;
    private static int pulseStampFrameSize = 0;
    private static float pulseStampFrameCenter = 0.0F;

    private static final class PulseProfile {
        private float signedDistance;
        private float coreHalfWidth;
        private float glowLimit;
        private float coreSoftness;
        private float glowSoftness;
        private float brightnessFactor;
    }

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

    private static PulseRuntimeConfig pulseRuntimeConfig(DynamicTextureState state) {
        boolean debugForceVisible = NanoGeoClientConfig.armorModePulseDebugForceVisible();
        boolean enabled = debugForceVisible || NanoGeoClientConfig.armorModePulseEnabled();

        NanoGeoArmorModePulseCenterSet centerSet = NanoGeoArmorModePulseCenters.INSTANCE.centers();

        // Debug mode uses a fixed cap of 8 centers instead of the configured maximum.
        int configuredMaxCenters = debugForceVisible
                ? Math.min(8, 64)
                : NanoGeoClientConfig.armorModePulseMaxCenters();

        int centerCount = Math.min(
                NanoGeoArmorModePulseCenters.INSTANCE.shaderCenterCount(configuredMaxCenters),
                centerSet.centerCount()
        );

        if (!enabled || centerCount <= 0) {
            return PulseRuntimeConfig.disabled();
        }

        // If the center set gives no texture size, centers are taken as already being in target
        // pixel space, so the scale is 1.
        float centerTextureWidth = centerSet.textureWidth() > 0
                ? (float) centerSet.textureWidth()
                : state.width;

        float centerTextureHeight = centerSet.textureHeight() > 0
                ? (float) centerSet.textureHeight()
                : state.height;

        float scaleX = state.width / centerTextureWidth;
        float scaleY = state.height / centerTextureHeight;
        // Non-uniform scaling is averaged into one radial factor. The floor of 0.0001 keeps radii
        // from collapsing to zero when the center texture size is much larger than the target.
        float radialScale = max((scaleX + scaleY) * 0.5F, 0.0001F);

        for (int i = 0; i < centerCount; i++) {
            NanoGeoArmorModePulseCenterSet.Center center = centerSet.centers().get(i);

            // Writes are limited to centerCount slots; the scaledCenter arrays must hold at least
            // that many entries.
            state.scaledCenterX[i] = scalePulseCenterCoordinate(center.x(), scaleX);
            state.scaledCenterY[i] = scalePulseCenterCoordinate(center.y(), scaleY);
        }

        boolean electric = debugForceVisible
                || (NanoGeoClientConfig.armorModePulseVisualMode()
                == NanoGeoClientConfig.ArmorModePulseVisualMode.CRYSIS_ELECTRIC_RING);

        boolean mergingEnabled = !debugForceVisible && NanoGeoClientConfig.armorModePulseMergingEnabled();

        return new PulseRuntimeConfig(
                true,
                centerCount,
                electric,
                mergingEnabled,

                debugForceVisible ? 1.0F : max(NanoGeoClientConfig.armorModePulseIntervalSeconds(), 0.0001F),
                debugForceVisible ? 2.0F : max(NanoGeoClientConfig.armorModePulseDurationSeconds(), 0.0001F),

                clampCompatPulseRadius(
                        debugForceVisible ? 2.0F : NanoGeoClientConfig.armorModePulseStartRadiusPx(),
                        radialScale
                ),
                clampCompatPulseRadius(
                        debugForceVisible ? 80.0F : NanoGeoClientConfig.armorModePulseEndRadiusPx(),
                        radialScale
                ),

                debugForceVisible ? 1.0F * radialScale : NanoGeoClientConfig.armorModePulseCoreWidthPx() * radialScale,
                debugForceVisible ? 1.0F * radialScale : NanoGeoClientConfig.armorModePulseGlowRadiusPx() * radialScale,
                debugForceVisible ? 0.25F * radialScale : NanoGeoClientConfig.armorModePulseCoreSoftnessPx() * radialScale,
                debugForceVisible ? 0.5F * radialScale : NanoGeoClientConfig.armorModePulseGlowSoftnessPx() * radialScale,

                debugForceVisible ? 1.0F : NanoGeoClientConfig.armorModePulseCoreAlpha() / 255.0F,
                debugForceVisible ? 1.0F : NanoGeoClientConfig.armorModePulseGlowAlpha() / 255.0F,

                debugForceVisible ? 0x00D9FAFF : NanoGeoClientConfig.armorModePulseCoreColorRgb(),
                debugForceVisible ? 0x0059D9FF : NanoGeoClientConfig.armorModePulseGlowColorRgb(),

                debugForceVisible ? 4.0F : NanoGeoClientConfig.armorModePulseBrightness(),
                debugForceVisible ? 1.5F : max(NanoGeoClientConfig.armorModePulseFadePower(), 0.0001F),

                NanoGeoClientConfig.armorModePulseRingDistortionPx() * radialScale,
                NanoGeoClientConfig.armorModePulseRingDistortionFrequency(),
                clamp01(NanoGeoClientConfig.armorModePulseRingEnergyVariation()),
                clamp01(NanoGeoClientConfig.armorModePulseWidthVariation()),
                clamp01(NanoGeoClientConfig.armorModePulseBrightnessVariation()),
                clamp01(NanoGeoClientConfig.armorModePulseEdgeRoughness()),
                clamp01(NanoGeoClientConfig.armorModePulsePatternRotationRandomness()),

                clamp01(NanoGeoClientConfig.armorModePulseMergeStrength()),
                max(NanoGeoClientConfig.armorModePulseMergeSoftnessPx(), 0.0F) * radialScale,
                max(NanoGeoClientConfig.armorModePulseMergeBrightnessBoost(), 0.0F)
        );
    }

    private static float clampCompatPulseRadius(float radiusPx, float radialScale) {
        // Radii are limited to 0..96 source pixels before scaling. This limit bounds maxReach and
        // with it the stamp frame size.
        return clamp(radiusPx, 0.0F, 96.0F) * radialScale;
    }

    private static float scalePulseCenterCoordinate(float coordinate, float scale) {
        // Scales about pixel centers, the +0.5 convention, so pixel centers map onto pixel
        // centers. Example: x 10 at scale 2 gives 20.5.
        return (coordinate - 0.5F) * scale + 0.5F;
    }

    private static void ensurePulseStampFramesCurrent(PulseRuntimeConfig pulse) {
        String signature = buildPulseStampSignature(pulse);

        // Reuse the cached stamp frames only when every parameter that shapes a stamp is unchanged
        // and the 4 variant rows exist; any config or target-size change gives a new signature and
        // discards all frames.
        if (signature.equals(pulseStampSignature) && pulseStampFrames.length == 4) {
            return;
        }

        closePulseStampFrames();

        pulseStampFrames = new PulseStampFrame[4][48];
        pulseStampSignature = signature;

        float maxReach = pulseMaxReach(pulse, pulse.endRadiusPx);

        // Frame side covers the full reach on both sides plus a margin, and is at least 8.
        // Example: maxReach 40.2 gives ceil 41, so 41 * 2 + 6 = 88 pixels square.
        pulseStampFrameSize = Math.max(8, (int) Math.ceil(maxReach) * 2 + 6);
        // Center sits between the two middle pixels, so an 88 frame has center 43.5 and offsets
        // are symmetric around it.
        pulseStampFrameCenter = pulseStampFrameSize * 0.5F - 0.5F;
        // Frames are built lazily afterwards; the cursor restarts so incremental building walks
        // all 192 slots again.
        pulseStampBuildCursor = 0;

        if (NanoGeoClientConfig.debugArmorModeOverlay()) {
            LOGGER.info(
                    "[CrysisMod][ArmorModePerf] pulseStampCacheReset frameSize={} variants={} frames={} centerCount={} merging={} electric={}",
                    pulseStampFrameSize,
                    4,
                    48,
                    pulse.centerCount,
                    pulse.mergingEnabled,
                    pulse.electric
            );
        }
    }

    private static PulseStampFrame buildPulseStampFrame(int variantIndex, int frameIndex, PulseRuntimeConfig pulse) {
        if (pulseStampFrames.length != 4 || pulseStampFrameSize <= 0) {
            ensurePulseStampFramesCurrent(pulse);
        }

        int safeVariant = clampInt(variantIndex, 0, 3);
        // Indices are clamped so an out-of-range request builds and caches the edge frame, never
        // an out-of-bounds slot.
        int safeFrame = clampInt(frameIndex, 0, 47);

        PulseStampFrame[] variantFrames = pulseStampFrames[safeVariant];

        if (variantFrames == null || variantFrames.length != 48) {
            variantFrames = new PulseStampFrame[48];
            pulseStampFrames[safeVariant] = variantFrames;
        }

        if (variantFrames[safeFrame] != null) {
            return variantFrames[safeFrame];
        }

        long perfStart = perfStart();
        StringBuilder perf = perfBuilder("pulseStampFrameBuild");

        int frameSize = pulseStampFrameSize;
        float center = pulseStampFrameCenter;
        PulseProfile profile = new PulseProfile();

        // Each of the 4 variants gets a distinct seed so the electric pattern differs between
        // centers that use different variants.
        float variantSeed = safeVariant * 17.417F + 3.14159F;
        // Frame 0 is the start radius at full fade and frame 47 is the end radius with progress 1,
        // so fade is 0 there.
        float progress = (float) safeFrame / Math.max(47, 1);

        // Fade falls from 1 to 0 over the pulse; a higher fadePower keeps it dim for longer.
        // Example: progress 0.5 with power 1.5 gives about 0.354.
        float fade = (float) Math.pow(max(1.0F - progress, 0.0F), pulse.fadePower);
        float radius = lerp(pulse.startRadiusPx, pulse.endRadiusPx, progress);

        PulseStampFrame frame = new PulseStampFrame(frameSize, frameSize, center, center);

        for (int y = 0; y < frameSize; y++) {
            for (int x = 0; x < frameSize; x++) {
                float core = 0.0F;
                float glow = 0.0F;
                boolean profileActive = false;

                // 2x2 subpixel sampling
                for (int sampleY = 0; sampleY < 2; sampleY++) {
                    float dy = y + (sampleY == 0 ? 0.25F : 0.75F) - center;

                    for (int sampleX = 0; sampleX < 2; sampleX++) {
                        float dx = x + (sampleX == 0 ? 0.25F : 0.75F) - center;
                        float angle = (float) Math.atan2(dy, dx);

                        boolean active = pulse.electric
                                ? electricRingProfile(dx, dy, radius, fade, angle, variantSeed, 0.22F, pulse, profile)
                                : simpleRingProfile(dx, dy, radius, fade, 0.22F, pulse, profile);

                        // With merging on, a pixel still counts when it is only inside the glow
                        // limit plus softness, so the union pass later has a signed distance there
                        // even where this ring alone draws nothing.
                        boolean mergeFieldActive = pulse.mergingEnabled
                                && profile.signedDistance <= profile.glowLimit + profile.glowSoftness;

                        if (!active && !mergeFieldActive) {
                            continue;
                        }

                        profileActive = true;

                        // Merge-only samples set profileActive but add no core or glow; their
                        // light is produced later by finalizeMergedPulseWave.
                        if (!active) {
                            continue;
                        }

                        float ringDistance = Math.abs(profile.signedDistance);

                        core += (1.0F - smoothstep(
                                profile.coreHalfWidth,
                                profile.coreHalfWidth + profile.coreSoftness,
                                ringDistance
                        )) * pulse.coreAlpha * profile.brightnessFactor;

                        glow += (1.0F - smoothstep(
                                profile.glowLimit,
                                profile.glowLimit + profile.glowSoftness,
                                ringDistance
                        )) * pulse.glowAlpha * profile.brightnessFactor;
                    }
                }

                // Average of the four subpixel samples, which antialiases the ring edge.
                core *= 0.25F;
                glow *= 0.25F;

                // Without merging, pixels with negligible light are dropped from activeIndices so
                // stamping skips them. With merging they are kept for the union distance.
                if (!profileActive || (core <= 0.0001F && glow <= 0.0001F && !pulse.mergingEnabled)) {
                    continue;
                }

                int index = y * frameSize + x;

                frame.core[index] = core;
                frame.glow[index] = glow;
                // The profile saved is the one from the last subpixel sample evaluated, not an
                // average.
                frame.signedDistance[index] = profile.signedDistance;
                frame.coreHalfWidth[index] = profile.coreHalfWidth;
                frame.glowLimit[index] = profile.glowLimit;
                frame.coreSoftness[index] = profile.coreSoftness;
                frame.glowSoftness[index] = profile.glowSoftness;
                frame.brightnessFactor[index] = profile.brightnessFactor;
                // activeIndices lists only the stored pixels, so stamping walks these instead of
                // the whole square.
                frame.activeIndices[frame.activeCount++] = index;
            }
        }

        variantFrames[safeFrame] = frame;

        perfLog(
                perf,
                perfStart,
                "variant=" + safeVariant +
                        " frame=" + safeFrame +
                        " frameSize=" + frameSize +
                        " active=" + frame.activeCount
        );

        return frame;
    }

    private static void buildAdditionalPulseStampFrames(PulseRuntimeConfig pulse, int budget) {
        // Nothing to build until ensurePulseStampFramesCurrent has allocated the 4 x 48 table.
        if (pulseStampFrames.length != 4) {
            return;
        }

        int totalFrames = 192;
        int remaining = Math.max(0, budget);

        // At most budget frames are built per call, so the 192-frame cache fills across several
        // calls. Slots that are already built advance the cursor without using budget.
        while (remaining > 0 && pulseStampBuildCursor < totalFrames) {
            int cursor = pulseStampBuildCursor++;
            // The cursor runs variant by variant: 0..47 is variant 0, 48..95 is variant 1, and so
            // on.
            int variantIndex = cursor / 48;
            int frameIndex = cursor % 48;

            PulseStampFrame[] variantFrames = pulseStampFrames[variantIndex];

            if (variantFrames == null || variantFrames[frameIndex] == null) {
                buildPulseStampFrame(variantIndex, frameIndex, pulse);
                remaining--;
            }
        }
    }

    private static boolean pulseStampFramesComplete() {
        if (pulseStampFrames.length != 4) {
            return false;
        }

        for (int variantIndex = 0; variantIndex < 4; variantIndex++) {
            PulseStampFrame[] variantFrames = pulseStampFrames[variantIndex];

            if (variantFrames == null || variantFrames.length != 48) {
                return false;
            }

            for (int frameIndex = 0; frameIndex < 48; frameIndex++) {
                if (variantFrames[frameIndex] == null) {
                    return false;
                }
            }
        }

        return true;
    }

    private static String buildPulseStampSignature(PulseRuntimeConfig pulse) {
        return "pulseTarget=" + pulseTargetWidth + "x" + pulseTargetHeight +
                "|electric=" + pulse.electric +
                "|startRadius=" + pulse.startRadiusPx +
                "|endRadius=" + pulse.endRadiusPx +
                "|coreWidth=" + pulse.coreWidthPx +
                "|glowRadius=" + pulse.glowRadiusPx +
                "|coreSoftness=" + pulse.coreSoftnessPx +
                "|glowSoftness=" + pulse.glowSoftnessPx +
                "|coreAlpha=" + pulse.coreAlpha +
                "|glowAlpha=" + pulse.glowAlpha +
                "|brightness=" + pulse.brightness +
                "|fadePower=" + pulse.fadePower +
                "|distortionPx=" + pulse.distortionPx +
                "|distortionFrequency=" + pulse.distortionFrequency +
                "|energyVariation=" + pulse.energyVariation +
                "|widthVariation=" + pulse.widthVariation +
                "|brightnessVariation=" + pulse.brightnessVariation +
                "|edgeRoughness=" + pulse.edgeRoughness +
                "|rotationRandomness=" + pulse.patternRotationRandomness +
                "|mergeModel=sdf_union_v3" +
                "|merging=" + pulse.mergingEnabled +
                "|mergeStrength=" + pulse.mergeStrength +
                "|mergeSoftness=" + pulse.mergeSoftnessPx +
                "|mergeBrightness=" + pulse.mergeBrightnessBoost;
    }

    private static PulseStampFrame pulseStampFrame(int variantIndex, int frameIndex) {
        if (pulseStampFrames.length == 0) {
            return null;
        }

        // Out-of-range indices clamp to the nearest existing slot. The result can be null when
        // that frame is not built yet, and callers must handle it.
        int safeVariant = clampInt(variantIndex, 0, pulseStampFrames.length - 1);
        PulseStampFrame[] variantFrames = pulseStampFrames[safeVariant];

        if (variantFrames == null || variantFrames.length == 0) {
            return null;
        }

        int safeFrame = clampInt(frameIndex, 0, variantFrames.length - 1);
        return variantFrames[safeFrame];
    }

    private static void closePulseStampFrames() {
        pulseStampFrames = new PulseStampFrame[0][];
        pulseStampSignature = "";
        pulseStampBuildCursor = 0;
        pulseStampFrameSize = 0;
        pulseStampFrameCenter = 0.0F;
    }

    private static void stampPulseFrame(
            DynamicTextureState state,
            PulseRuntimeConfig pulse,
            PulseStampFrame frame,
            float centerX,
            float centerY
    ) {
        // Aligns the frame center onto the pulse center; floor keeps negative offsets rounding the
        // same way as positive ones.
        int startX = (int) Math.floor(centerX - frame.centerX);
        int startY = (int) Math.floor(centerY - frame.centerY);

        for (int activeIndex = 0; activeIndex < frame.activeCount; activeIndex++) {
            int localIndex = frame.activeIndices[activeIndex];
            int localX = localIndex % frame.width;
            int localY = localIndex / frame.width;
            int targetY = startY + localY;

            // Parts of the stamp that fall outside the texture are clipped pixel by pixel.
            if (targetY < 0 || targetY >= state.height) {
                continue;
            }

            int targetX = startX + localX;

            if (targetX < 0 || targetX >= state.width) {
                continue;
            }

            float core = frame.core[localIndex];
            float glow = frame.glow[localIndex];

            if (core <= 0.0001F && glow <= 0.0001F && !pulse.mergingEnabled) {
                continue;
            }

            int targetIndex = targetY * state.width + targetX;

            // Skip pixels whose sampled source alpha is below 1/255.
            if (pulseSampledSourceAlpha[targetIndex] < 0.0039215684F) {
                continue;
            }

            // With merging, only the profile is recorded here; the light is computed once per
            // pixel after all centers of the wave are stamped.
            if (pulse.mergingEnabled) {
                writeMergedPulseProfile(state, targetIndex, frame, localIndex);
            } else {
                writeFinalPulseContribution(state, targetIndex, core, glow, false);
            }
        }
    }

    /**
     * Only pixels written by the previous pulse are reset to 0, which avoids clearing the whole
     * image each frame.
     */
    private static void clearPreviousPulsePixels(DynamicTextureState state) {
        for (int i = 0; i < state.previousPulsePixelCount; i++) {
            int index = state.previousPulsePixelIndices[i];
            state.pixels.m_84988_(index % state.width, index / state.width, 0);

            if (state.secondaryPixels != null) {
                state.secondaryPixels.m_84988_(index % state.width, index / state.width, 0);
            }
        }

        state.previousPulsePixelCount = 0;
    }

    /**
     * Resets only the buffers touched last frame, then advances the stamp so finalStamp entries
     * from older frames stop matching.
     */
    private static void beginPulseFrame(DynamicTextureState state) {
        for (int i = 0; i < state.finalTouchedCount; i++) {
            int index = state.finalTouchedIndices[i];
            state.coreBuffer[index] = 0.0F;
            state.glowBuffer[index] = 0.0F;
        }

        state.finalTouchedCount = 0;
        state.hasVisiblePulseContent = false;
        state.frameStamp++;

        // Before the counter can overflow, all stamps are zeroed and counting restarts at 1, so
        // stale entries can never equal the current stamp. Stamp 0 would match freshly cleared
        // slots, so it is never used.
        if (state.frameStamp == Integer.MAX_VALUE) {
            for (int i = 0; i < state.finalStamp.length; i++) {
                state.finalStamp[i] = 0;
            }

            state.frameStamp = 1;
        }
    }

    /**
     * Per-wave union state is reset the same way as per-frame state, using its own stamp counter
     * and wrap.
     */
    private static void beginPulseWave(DynamicTextureState state) {
        for (int i = 0; i < state.waveTouchedCount; i++) {
            int index = state.waveTouchedIndices[i];
            state.mergeOverlapCount[index] = 0;
            state.unionDistance[index] = 0.0F;
            state.unionCoreHalfWidth[index] = 0.0F;
            state.unionGlowLimit[index] = 0.0F;
            state.unionCoreSoftness[index] = 0.0F;
            state.unionGlowSoftness[index] = 0.0F;
            state.unionBrightnessFactor[index] = 0.0F;
        }

        state.waveTouchedCount = 0;
        state.waveFrameStamp++;

        // Wraps the same way as frameStamp so stale waveStamp values never match after overflow.
        if (state.waveFrameStamp == Integer.MAX_VALUE) {
            for (int i = 0; i < state.waveStamp.length; i++) {
                state.waveStamp[i] = 0;
            }

            state.waveFrameStamp = 1;
        }
    }

    private static boolean hasVisiblePulseContent(DynamicTextureState state) {
        return state.hasVisiblePulseContent;
    }

    private static void writeFinalPulseContribution(
            DynamicTextureState state,
            int index,
            float core,
            float glow,
            boolean mergingEnabled
    ) {
        // The first write of a frame zeroes the pixel and records it for the next reset; later
        // writes only combine.
        if (state.finalStamp[index] != state.frameStamp) {
            state.finalStamp[index] = state.frameStamp;
            state.finalTouchedIndices[state.finalTouchedCount++] = index;
            state.coreBuffer[index] = 0.0F;
            state.glowBuffer[index] = 0.0F;
            state.mergeOverlapCount[index] = 1;
        } else if (mergingEnabled && (core > 0.0001F || glow > 0.0001F)) {
            state.mergeOverlapCount[index]++;
        }

        // Overlapping rings combine by maximum, not by sum, so brightness never stacks past the
        // strongest ring.
        state.coreBuffer[index] = max(state.coreBuffer[index], core);
        state.glowBuffer[index] = max(state.glowBuffer[index], glow);
    }

    private static void writeMergedPulseProfile(
            DynamicTextureState state,
            int targetIndex,
            PulseStampFrame frame,
            int localIndex
    ) {
        float signedDistance = frame.signedDistance[localIndex];

        // The first stamp at a pixel in this wave copies its profile outright, because the union
        // fields still hold the reset zeros, which are not a real distance.
        if (state.waveStamp[targetIndex] != state.waveFrameStamp) {
            state.waveStamp[targetIndex] = state.waveFrameStamp;
            state.waveTouchedIndices[state.waveTouchedCount++] = targetIndex;
            state.mergeOverlapCount[targetIndex] = 1;
            copyUnionProfile(state, targetIndex, frame, localIndex);
            return;
        }

        state.mergeOverlapCount[targetIndex]++;

        // Signed-distance field union: at every pixel only the nearest ring boundary contributes.
        if (signedDistance < state.unionDistance[targetIndex]) {
            copyUnionProfile(state, targetIndex, frame, localIndex);
        }
    }

    private static void finalizeMergedPulseWave(DynamicTextureState state, PulseRuntimeConfig pulse) {
        for (int i = 0; i < state.waveTouchedCount; i++) {
            int index = state.waveTouchedIndices[i];

            // Guards against entries whose overlap count was reset to 0 after they were recorded.
            if (state.mergeOverlapCount[index] <= 0) {
                continue;
            }

            float ringDistance = Math.abs(state.unionDistance[index]);
            int overlapCount = state.mergeOverlapCount[index];
            // The overlap boost ramps from 0 at one ring to full strength at three or more.
            // Example: 2 overlaps gives 0.5.
            float overlapFactor = clamp01((overlapCount - 1) / 2.0F);
            float brightnessFactor = state.unionBrightnessFactor[index] * (1.0F + pulse.mergeBrightnessBoost * overlapFactor);

            float core = 1.0F - smoothstep(
                    state.unionCoreHalfWidth[index],
                    state.unionCoreHalfWidth[index] + state.unionCoreSoftness[index],
                    ringDistance
            );

            float glow = 1.0F - smoothstep(
                    state.unionGlowLimit[index],
                    state.unionGlowLimit[index] + state.unionGlowSoftness[index],
                    ringDistance
            );

            // Extra glow is applied only where rings actually overlap; the result is capped at 1
            // before alpha and brightness scaling.
            if (overlapCount > 1 && pulse.mergeStrength > 0.0F) {
                glow = min(1.0F, glow * (1.0F + pulse.mergeStrength * overlapFactor));
            }

            // mergingEnabled is false here because overlaps were already counted during the wave,
            // so this call must not count them again.
            writeFinalPulseContribution(
                    state,
                    index,
                    clamp01(core * pulse.coreAlpha * brightnessFactor),
                    clamp01(glow * pulse.glowAlpha * brightnessFactor),
                    false
            );
        }
    }
}
