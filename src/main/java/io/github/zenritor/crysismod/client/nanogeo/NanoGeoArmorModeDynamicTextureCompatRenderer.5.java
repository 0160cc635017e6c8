package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.platform.NativeImage;

import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmorModeOverlayState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class NanoGeoArmorModeDynamicTextureCompatRenderer {
    private static int[] baseArmorSampledPixels = new int[0];
    private static int baseTargetWidth = 256;
    private static int baseTargetHeight = 256;
    private static float[] baseSampledSourceAlpha = new float[0];
    private static int[] basePreparedSourceRgb = new int[0];
    private static int[] baseActivePixelIndices = new int[0];
    private static int baseActivePixelCount;
    private static int baseUvCoveredPixelCount;
    private static int baseUvCoveredQuadCount;
    private static float[] pulseSampledSourceAlpha = new float[0];
    private static byte[] baseTransitionDelayBytes = new byte[0];
    private static byte[] pulseTransitionDelayBytes = new byte[0];
    private static StaticFrameTexture[] steadyBaseFrames = new StaticFrameTexture[0];
    private static String steadyBaseFramesSignature = "";
    private static int steadyBaseBuildCursor;
    private static StaticFrameTexture[] steadyBaseCompositeFrames = new StaticFrameTexture[0];
    private static String steadyBaseCompositeFramesSignature = "";
    private static int steadyBaseCompositeBuildCursor;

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
    ) {
    }

    private record TransitionSnapshot(
            boolean enabled,
            float blockSizePx,
            float fadeWindow,
            float staggerAmount,
            float maxDelay,
            float seed,
            boolean affectsPulses
    ) {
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

    private static final class StaticFrameTexture {
        private final ResourceLocation textureId;
        private final NativeImage pixels;
        private final DynamicTexture dynamicTexture;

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

    private static void buildAdditionalSteadyBaseFrames(PatchSnapshot patch, int budget) {
        if (steadyBaseFrames.length == 0) {
            return;
        }
        int remaining = Math.max(budget, 0);
        // Slots that already hold a frame advance the cursor without using budget; only real
        // builds count against it.
        while (remaining > 0 && steadyBaseBuildCursor < steadyBaseFrames.length) {
            int frameIndex = steadyBaseBuildCursor++;
            if (steadyBaseFrames[frameIndex] != null) {
                continue;
            }
            buildSteadyBaseFrameIfNeeded(frameIndex, patch);
            remaining--;
        }
    }

    /**
     * Closes every built texture and resets the signature and cursor so the next check always
     * rebuilds from an empty array.
     */
    private static void closeSteadyBaseFrames() {
        for (StaticFrameTexture frame : steadyBaseFrames) {
            if (frame != null) {
                frame.close();
            }
        }
        steadyBaseFrames = new StaticFrameTexture[0];
        steadyBaseFramesSignature = "";
        steadyBaseBuildCursor = 0;
    }

    private static void ensureSteadyBaseCompositeFramesCurrent(
            PatchSnapshot patch,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            int preferredFrameIndex
    ) {
        String signature = buildSteadyBaseCompositeFramesSignature(patch, overlayState);
        // The cache is rebuilt when any input in the signature changes or the array size is not
        // 96, closing every old texture before the new array is allocated.
        if (!signature.equals(steadyBaseCompositeFramesSignature)
                || steadyBaseCompositeFrames.length != 96) {
            closeSteadyBaseCompositeFrames();
            steadyBaseCompositeFrames = new StaticFrameTexture[96];
            steadyBaseCompositeFramesSignature = signature;
            steadyBaseCompositeBuildCursor = 0;
        }
        // The requested frame is built right away so the caller can use it, then at most one more
        // frame is built per call to spread texture creation across calls.
        buildSteadyBaseCompositeFrameIfNeeded(preferredFrameIndex, patch, overlayState);
        buildAdditionalSteadyBaseCompositeFrames(patch, overlayState, 1);
    }

    private static String buildSteadyBaseCompositeFramesSignature(
            PatchSnapshot patch,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState
    ) {
        // The signature collects every input that changes the composite pixels, so a tint, alpha
        // or UV coverage change invalidates all cached frames.
        return buildSteadyBaseFramesSignature(patch)
                + "|baseArmor=" + NanoGeoArmorTextures.BASE_ARMOR
                + "|baseArmorSamples=" + baseArmorSampledPixels.length
                + "|overlayTint=" + overlayState.red() + "," + overlayState.green() + "," + overlayState.blue()
                + "|overlayAlpha=" + overlayState.alpha()
                + "|uvCoverage=" + NanoGeoClientConfig.armorModeDynamicTextureCompatUvCoverageMaskEnabled()
                + ":" + baseUvCoveredPixelCount
                + ":" + baseUvCoveredQuadCount;
    }

    private static StaticFrameTexture steadyBaseCompositeFrame(int frameIndex) {
        if (steadyBaseCompositeFrames.length == 0) {
            return null;
        }
        // Out-of-range indices clamp to the first or last frame instead of failing.
        return steadyBaseCompositeFrames[clampInt(frameIndex, 0, steadyBaseCompositeFrames.length - 1)];
    }

    private static void buildSteadyBaseCompositeFrameIfNeeded(
            int frameIndex,
            PatchSnapshot patch,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState
    ) {
        // Frames are built only when the sampled base armor covers exactly width times height
        // pixels; otherwise the index math below would read outside the samples.
        if (steadyBaseCompositeFrames.length == 0 || baseArmorSampledPixels.length != baseTargetWidth * baseTargetHeight) {
            return;
        }
        int safeIndex = clampInt(frameIndex, 0, steadyBaseCompositeFrames.length - 1);
        if (steadyBaseCompositeFrames[safeIndex] != null) {
            return;
        }
        // Each slot has its own texture id, so registering a rebuilt slot replaces the earlier
        // texture under the same id.
        ResourceLocation textureId = new ResourceLocation(
                "crysismod",
                "dynamic/armor_mode_overlay_compat/base_composite_steady/" + safeIndex
        );
        StaticFrameTexture frame = new StaticFrameTexture(textureId, baseTargetWidth, baseTargetHeight);
        fillSteadyBaseCompositeFrame(
                frame.pixels,
                safeIndex / 96.0F,
                patch,
                overlayState
        );
        frame.upload();
        steadyBaseCompositeFrames[safeIndex] = frame;
    }

    private static void fillSteadyBaseCompositeFrame(
            NativeImage pixels,
            float framePhase,
            PatchSnapshot patch,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState
    ) {
        fillBaseCompositeTexture(pixels, framePhase, patch, overlayState, false);
    }

    private static void fillBaseCompositeTransitionTexture(
            DynamicTextureState state,
            int steadyFrameIndex,
            PatchSnapshot patch,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState
    ) {
        if (state.pixels == null || baseArmorSampledPixels.length != state.width * state.height) {
            return;
        }
        if (!state.baseCompositeInitialized) {
            // First composite pass writes the whole base armor image; later passes only undo the
            // pixels the previous pass changed, so the texture must not be touched elsewhere
            // between calls.
            for (int index = 0; index < baseArmorSampledPixels.length; index++) {
                state.pixels.m_84988_(index % state.width, index / state.width, baseArmorSampledPixels[index]);
            }
            state.baseCompositeInitialized = true;
            state.previousBasePixelCount = 0;
        } else {
            restorePreviousBaseCompositeOverlayPixels(state);
        }

        StaticFrameTexture steadyCompositeFrame = steadyBaseCompositeFrame(steadyFrameIndex);
        // A cached steady frame is reused when one exists, so transitions only blend per pixel
        // instead of recomputing the spot mask and tint.
        if (steadyCompositeFrame != null && steadyCompositeFrame.pixels != null) {
            fillBaseCompositeTransitionFromSteadyFrame(state, steadyCompositeFrame, overlayState);
            return;
        }

        // Same phase mapping as the cached frames, so the fallback path matches what the cached
        // frame at this index would show.
        float framePhase = steadyFrameIndex / 96.0F;
        float globalOverlayAlpha = clamp01(overlayState.alpha());
        // Tint channels are allowed up to 2 so the overlay can brighten the prepared color;
        // packing is expected to clamp the result.
        float tintR = clamp(overlayState.red(), 0.0F, 2.0F);
        float tintG = clamp(overlayState.green(), 0.0F, 2.0F);
        float tintB = clamp(overlayState.blue(), 0.0F, 2.0F);
        TransitionSnapshot transition = transitionSnapshot();
        float transitionProgress = clamp01(overlayState.transitionProgress());
        for (int activeIndex = 0; activeIndex < baseActivePixelCount; activeIndex++) {
            int index = baseActivePixelIndices[activeIndex];
            int x = index % state.width;
            int y = index / state.width;
            float sourceAlpha = baseSampledSourceAlpha[index];
            float spotMask = chaoticPatchSpotMaskLooped(x + 0.5F, y + 0.5F, framePhase, patch);
            float localAlphaFactor = 1.0F - spotMask * patch.spotAlpha;
            float transitionMask = transition.enabled
                    ? transitionMaskForDelayByte(baseTransitionDelayBytes[index] & 0xFF, transitionProgress, transition.fadeWindow)
                    : 1.0F;
            float overlayAlpha = clamp01(sourceAlpha * patch.textureAlpha * localAlphaFactor * 1.0F * globalOverlayAlpha * transitionMask);
            // Fully transparent overlay pixels are skipped and not recorded, so they stay at the
            // base color after the restore.
            if (overlayAlpha <= 0.0F) {
                continue;
            }
            int preparedRgb = basePreparedSourceRgb[index];
            int tintedOverlay = packAbgr(
                    abgrRed(preparedRgb) * tintR,
                    abgrGreen(preparedRgb) * tintG,
                    abgrBlue(preparedRgb) * tintB,
                    overlayAlpha
            );
            state.pixels.m_84988_(x, y, compositeSourceOver(baseArmorSampledPixels[index], tintedOverlay));
            // Every overwritten pixel is recorded so the next call can restore it to the base
            // armor color instead of repainting the full image.
            state.previousBasePixelIndices[state.previousBasePixelCount++] = index;
        }
    }

    private static void fillBaseCompositeTransitionFromSteadyFrame(
            DynamicTextureState state,
            StaticFrameTexture steadyCompositeFrame,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState
    ) {
        TransitionSnapshot transition = transitionSnapshot();
        float transitionProgress = clamp01(overlayState.transitionProgress());
        for (int activeIndex = 0; activeIndex < baseActivePixelCount; activeIndex++) {
            int index = baseActivePixelIndices[activeIndex];
            float transitionMask = transition.enabled
                    ? transitionMaskForDelayByte(baseTransitionDelayBytes[index] & 0xFF, transitionProgress, transition.fadeWindow)
                    : 1.0F;
            if (transitionMask <= 0.0F) {
                continue;
            }
            int x = index % state.width;
            int y = index / state.width;
            int basePixel = baseArmorSampledPixels[index];
            int fullPixel = steadyCompositeFrame.pixels.m_84985_(x, y);
            // Masks at or above 0.9999 copy the steady pixel directly to skip the blend; for
            // example a mask of 0.5 gives the midpoint of base and full color per channel.
            int compositedPixel = transitionMask >= 0.9999F ? fullPixel : lerpAbgr(basePixel, fullPixel, transitionMask);
            // Pixels equal to the base color are not recorded, which keeps the restore list
            // limited to pixels that actually differ.
            if (compositedPixel == basePixel) {
                continue;
            }
            state.pixels.m_84988_(x, y, compositedPixel);
            state.previousBasePixelIndices[state.previousBasePixelCount++] = index;
        }
    }

    private static void restorePreviousBaseCompositeOverlayPixels(DynamicTextureState state) {
        for (int i = 0; i < state.previousBasePixelCount; i++) {
            int index = state.previousBasePixelIndices[i];
            state.pixels.m_84988_(index % state.width, index / state.width, baseArmorSampledPixels[index]);
        }
        state.previousBasePixelCount = 0;
    }

    private static void fillBaseCompositeTexture(
            NativeImage pixels,
            float framePhase,
            PatchSnapshot patch,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            boolean transitionActive
    ) {
        // Starts from a full copy of the base armor, so pixels outside the active list keep the
        // plain armor color.
        for (int index = 0; index < baseArmorSampledPixels.length; index++) {
            pixels.m_84988_(index % baseTargetWidth, index / baseTargetWidth, baseArmorSampledPixels[index]);
        }
        float globalOverlayAlpha = clamp01(overlayState.alpha());
        float tintR = clamp(overlayState.red(), 0.0F, 2.0F);
        float tintG = clamp(overlayState.green(), 0.0F, 2.0F);
        float tintB = clamp(overlayState.blue(), 0.0F, 2.0F);
        TransitionSnapshot transition = transitionActive ? transitionSnapshot() : null;
        float transitionProgress = clamp01(overlayState.transitionProgress());

        for (int activeIndex = 0; activeIndex < baseActivePixelCount; activeIndex++) {
            int index = baseActivePixelIndices[activeIndex];
            int x = index % baseTargetWidth;
            int y = index / baseTargetWidth;
            float sourceAlpha = baseSampledSourceAlpha[index];
            float spotMask = chaoticPatchSpotMaskLooped(x + 0.5F, y + 0.5F, framePhase, patch);
            float localAlphaFactor = 1.0F - spotMask * patch.spotAlpha;
            float transitionMask = transition != null && transition.enabled
                    ? transitionMaskForDelayByte(baseTransitionDelayBytes[index] & 0xFF, transitionProgress, transition.fadeWindow)
                    : 1.0F;
            float overlayAlpha = clamp01(sourceAlpha * patch.textureAlpha * localAlphaFactor * 1.0F * globalOverlayAlpha * transitionMask);
            if (overlayAlpha <= 0.0F) {
                continue;
            }
            int preparedRgb = basePreparedSourceRgb[index];
            int tintedOverlay = packAbgr(
                    abgrRed(preparedRgb) * tintR,
                    abgrGreen(preparedRgb) * tintG,
                    abgrBlue(preparedRgb) * tintB,
                    overlayAlpha
            );
            // The pixel is read back from the image, which at this point still holds the base
            // armor color written above.
            int basePixel = pixels.m_84985_(x, y);
            pixels.m_84988_(x, y, compositeSourceOver(basePixel, tintedOverlay));
        }
    }

    private static void buildAdditionalSteadyBaseCompositeFrames(
            PatchSnapshot patch,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            int budget
    ) {
        int remaining = Math.max(0, budget);
        // Same budgeted build as the plain steady frames: filled slots are skipped without using
        // budget.
        while (remaining > 0 && steadyBaseCompositeBuildCursor < steadyBaseCompositeFrames.length) {
            int frameIndex = steadyBaseCompositeBuildCursor++;
            if (steadyBaseCompositeFrames[frameIndex] != null) {
                continue;
            }
            buildSteadyBaseCompositeFrameIfNeeded(frameIndex, patch, overlayState);
            remaining--;
        }
    }

    private static void closeSteadyBaseCompositeFrames() {
        for (StaticFrameTexture frame : steadyBaseCompositeFrames) {
            if (frame != null) {
                frame.close();
            }
        }
        steadyBaseCompositeFrames = new StaticFrameTexture[0];
        steadyBaseCompositeFramesSignature = "";
        steadyBaseCompositeBuildCursor = 0;
    }

    private static void fillPulseTexture(
            DynamicTextureState state,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            float timeSeconds,
            boolean transitionSensitive,
            boolean pulsesVisible,
            float pulseSpawnCutoffTimeSeconds
    ) {
        // Pulse pixels from the previous frame are cleared first, so an early return below leaves
        // no stale pulse visible.
        clearPreviousPulsePixels(state);
        if (!pulsesVisible) {
            state.hasVisiblePulseContent = false;
            return;
        }
        PulseRuntimeConfig pulse = pulseRuntimeConfig(state);
        if (!pulse.enabled || pulse.centerCount <= 0) {
            state.hasVisiblePulseContent = false;
            return;
        }

        ensurePulseStampFramesCurrent(pulse);
        beginPulseFrame(state);
        renderCompatPulseBuffers(state, pulse, timeSeconds, pulseSpawnCutoffTimeSeconds);
        TransitionSnapshot transition = transitionSensitive ? transitionSnapshot() : null;
        // Without an overlay state the transition counts as finished and pulses show at full
        // strength.
        float transitionProgress = overlayState == null ? 1.0F : clamp01(overlayState.transitionProgress());
        state.hasVisiblePulseContent = false;
        for (int i = 0; i < state.finalTouchedCount; i++) {
            int index = state.finalTouchedIndices[i];
            int x = index % state.width;
            int y = index / state.width;
            float sourceAlpha = clamp01(pulseSampledSourceAlpha[index]);
            // Source alpha below 1/255 would round to zero in an 8-bit channel, so such pixels are
            // written fully transparent.
            if (sourceAlpha < 0.0039215684F) {
                state.pixels.m_84988_(x, y, 0);
                if (state.secondaryPixels != null) {
                    state.secondaryPixels.m_84988_(x, y, 0);
                }
                continue;
            }
            float pulseCore = state.coreBuffer[index];
            float pulseGlow = state.glowBuffer[index];
            if (transitionSensitive && transition != null && transition.enabled && transition.affectsPulses) {
                float transitionMaskValue = transitionMaskForDelayByte(pulseTransitionDelayBytes[index] & 0xFF, transitionProgress, transition.fadeWindow);
                pulseCore *= transitionMaskValue;
                pulseGlow *= transitionMaskValue;
            }
            float coreAlpha = clamp01(pulseCore * 1.0F * sourceAlpha);
            float glowAlpha = clamp01(pulseGlow * 1.0F * sourceAlpha);
            float combinedAlpha = max(coreAlpha, glowAlpha);
            // Same 1/255 cutoff applied after the transition mask scales the pulse.
            if (combinedAlpha < 0.0039215684F) {
                state.pixels.m_84988_(x, y, 0);
                if (state.secondaryPixels != null) {
                    state.secondaryPixels.m_84988_(x, y, 0);
                }
                continue;
            }
            // This check can never pass after the 1/255 check above, since 0.0001 is smaller than
            // that cutoff.
            if (combinedAlpha <= 0.0001F) {
                state.pixels.m_84988_(x, y, 0);
                if (state.secondaryPixels != null) {
                    state.secondaryPixels.m_84988_(x, y, 0);
                }
                continue;
            }
            state.pixels.m_84988_(x, y, packCombinedPulseAbgr(pulse, coreAlpha, glowAlpha));
            // The secondary image is cleared at every touched pixel, so only the primary image
            // carries pulse color.
            if (state.secondaryPixels != null) {
                state.secondaryPixels.m_84988_(x, y, 0);
            }
            // Visible pulse pixels are recorded so the next call clears exactly these.
            state.previousPulsePixelIndices[state.previousPulsePixelCount++] = index;
            state.hasVisiblePulseContent = true;
        }
    }

    private static void renderCompatPulseBuffers(DynamicTextureState state, PulseRuntimeConfig pulse, float timeSeconds, float pulseSpawnCutoffTimeSeconds) {
        // Pulses fire every intervalSeconds; with a 2 s interval at time 5.3, the base generation
        // is 2 and the three waves considered trigger at 4, 2 and 0 seconds.
        float baseGeneration = (float) Math.floor(timeSeconds / pulse.intervalSeconds);
        for (int waveIndex = 0; waveIndex < 3; waveIndex++) {
            float generation = baseGeneration - waveIndex;
            float triggerTime = generation * pulse.intervalSeconds;
            // Waves before time zero or after the spawn cutoff are skipped, so no new pulses start
            // once the cutoff has passed while older ones finish their run.
            if (triggerTime < 0.0F || triggerTime > pulseSpawnCutoffTimeSeconds) {
                continue;
            }
            float age = timeSeconds - triggerTime;
            // Only waves still within their duration are drawn, so at most three overlapping waves
            // show at once.
            if (age < 0.0F || age > pulse.durationSeconds) {
                continue;
            }
            float progress = clamp01(age / pulse.durationSeconds);
            // Progress maps onto 48 stamp frames; for example progress 0.5 picks frame 23.
            int frameIndex = clampInt((int) Math.floor(progress * 47.0F), 0, 47);
            // With merging on, each wave is gathered separately and then merged into the shared
            // buffers after all its centers are stamped.
            if (pulse.mergingEnabled) {
                beginPulseWave(state);
            }
            for (int centerIndex = 0; centerIndex < pulse.centerCount; centerIndex++) {
                // Rotating through four variants by center and wave keeps neighboring centers and
                // successive waves from using the same shape.
                int variantIndex = (centerIndex + waveIndex) % 4;
                PulseStampFrame frame = pulseStampFrame(variantIndex, frameIndex);
                if (frame != null) {
                    stampPulseFrame(state, pulse, frame, state.scaledCenterX[centerIndex], state.scaledCenterY[centerIndex]);
                }
            }
            if (pulse.mergingEnabled) {
                finalizeMergedPulseWave(state, pulse);
            }
        }
    }
}
