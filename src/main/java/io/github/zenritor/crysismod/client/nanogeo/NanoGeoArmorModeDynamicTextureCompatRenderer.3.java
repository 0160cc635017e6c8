package io.github.zenritor.crysismod.client.nanogeo;

import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmorModeOverlayState;

import net.minecraft.Util;
import net.minecraft.resources.ResourceLocation;

/**
 * Per-frame builder for the armor-mode dynamic texture overlay. All state is static, so it holds
 * one source texture at a time, and every cached array is sized from the current target
 * dimensions.
 */
public final class NanoGeoArmorModeDynamicTextureCompatRenderer {
    private static ResourceLocation sourceTextureId;
    private static int sourceWidth = 256;
    private static int sourceHeight = 256;
    private static int baseTargetWidth = 256;
    private static int baseTargetHeight = 256;
    private static int baseFlowMaskWidth = 256;
    private static int baseFlowMaskHeight = 256;
    private static int pulseTargetWidth = 256;
    private static int pulseTargetHeight = 256;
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
    private static float lastPreparedOverlayBrightness = Float.NaN;
    private static float lastPreparedGlowStrength = Float.NaN;
    private static String steadyBaseFramesSignature = "";
    private static String frameCacheSignature = "";

    private static void recalculateTargetDimensions() {
        // Targets never go below 16 pixels on a side, even for tiny or zero-sized sources.
        baseTargetWidth = Math.max(16, sourceWidth);
        baseTargetHeight = Math.max(16, sourceHeight);
		int maxResolution = Math.max(64, NanoGeoClientConfig.armorModeDynamicTextureCompatMaxResolution());
        int baseMaxDimension = Math.max(baseTargetWidth, baseTargetHeight);
        if (baseMaxDimension <= maxResolution) {
            baseFlowMaskWidth = baseTargetWidth;
            baseFlowMaskHeight = baseTargetHeight;
        } else {
            // Scales the flow mask so its longest side matches maxResolution. For example, a
            // 1024x512 source with maxResolution 256 gives a scale of 0.25 and a 256x128 mask.
            float baseMaskScale = (float)maxResolution / (float)baseMaxDimension;
            baseFlowMaskWidth = Math.max(16, Math.round((float)baseTargetWidth * baseMaskScale));
            baseFlowMaskHeight = Math.max(16, Math.round((float)baseTargetHeight * baseMaskScale));
        }
		// The pulse target has its own cap, which is never lower than 512. It can therefore keep
		// more detail than the base flow mask.
		int pulseMaxResolution = resolvePulseMaxResolution(maxResolution);

        int maxDimension = Math.max(sourceWidth, sourceHeight);
        if (maxDimension <= pulseMaxResolution) {
            pulseTargetWidth = Math.max(16, sourceWidth);
            pulseTargetHeight = Math.max(16, sourceHeight);
            return;
        }
        // For example, a 2048x1024 source with a pulse cap of 512 gives a scale of 0.25 and a
        // 512x256 pulse target.
        float scale = (float)pulseMaxResolution / (float)maxDimension;
        pulseTargetWidth = Math.max(16, Math.round((float)sourceWidth * scale));
        pulseTargetHeight = Math.max(16, Math.round((float)sourceHeight * scale));
	}

	private static int resolvePulseMaxResolution(int maxResolution) {
		// A configured maximum below 512 is raised to 512 for pulses only.
		return Math.max(maxResolution, 512);
	}

    // Returns true when the coverage mask changed and the sampling cache needs rebuilding.
    private static boolean refreshBaseUvCoverageMask() {
        boolean enabled = NanoGeoClientConfig.armorModeDynamicTextureCompatUvCoverageMaskEnabled();
        if (!enabled) {
            // Reports a change only when something was actually active before, so repeated
            // disabled calls do not trigger rebuilds.
            boolean changed = baseUvCoverageEnabled || baseUvCoverageMask.length > 0;
            baseUvCoverageEnabled = false;
            baseUvCoverageModel = null;
            baseUvCoverageMask = new byte[0];
            baseUvCoverageWidth = 0;
            baseUvCoverageHeight = 0;
            baseUvCoveredPixelCount = 0;
            baseUvCoveredQuadCount = 0;
            return changed;
        }
        baseUvCoverageEnabled = true;
        NanoGeoBakedModel model = NanoGeoArmorModeUvCoverageMask.currentModel();
        // With no current model, the previous mask stays in place and no rebuild is requested.
        if (model == null) {
            return false;
        }
        // The mask is reused only for the same model instance at the current base size. A resize
        // or a different model rebuilds it.
        if (model == baseUvCoverageModel
                && baseUvCoverageWidth == baseTargetWidth
                && baseUvCoverageHeight == baseTargetHeight
                && baseUvCoverageMask.length == baseTargetWidth * baseTargetHeight) {
            return false;
        }

        NanoGeoArmorModeUvCoverageMask.Coverage coverage = NanoGeoArmorModeUvCoverageMask.build(model, baseTargetWidth, baseTargetHeight);
        baseUvCoverageModel = model;
        baseUvCoverageMask = coverage.mask();
        baseUvCoverageWidth = baseTargetWidth;
        baseUvCoverageHeight = baseTargetHeight;
        baseUvCoveredPixelCount = coverage.coveredPixelCount();
        baseUvCoveredQuadCount = coverage.quadCount();
        return true;
    }

    private static void rebuildSourceSamplingCache() {
        int basePixelCount = baseTargetWidth * baseTargetHeight;
        // The mask is applied only when its length matches the current base size. A stale or empty
        // mask means every pixel is sampled.
        boolean useUvCoverageMask = baseUvCoverageMask.length == basePixelCount;
        baseSampledSourcePixels = new int[basePixelCount];
        baseSampledSourceAlpha = new float[basePixelCount];
        basePreparedSourceRgb = new int[basePixelCount];
        baseActivePixelIndices = new int[basePixelCount];
        baseActivePixelCount = 0;
        for (int y = 0; y < baseTargetHeight; ++y) {
            for (int x = 0; x < baseTargetWidth; ++x) {
                int index = y * baseTargetWidth + x;
                // Pixels outside the UV coverage stay zero in every array and are never added to
                // the active list.
                if (useUvCoverageMask && baseUvCoverageMask[index] == (byte) 0) {
                    continue;
                }
                int pixel = NanoGeoShaderpackStableTextures.sanitizeTransparentPixel(sampleSourcePixelForTarget(x, y, baseTargetWidth, baseTargetHeight));
                // The center-marker alpha adjustment applies to base sampling only. Pulse sampling
                // below skips it.
                pixel = applyPulseCenterMarkerAlpha(pixel);
                baseSampledSourcePixels[index] = pixel;
                float alpha = (float)(pixel >>> 24 & 0xFF) / 255.0f;
                baseSampledSourceAlpha[index] = alpha;
                // A 0.1 alpha threshold means an alpha byte of 26 or more. Fainter pixels are
                // stored but not animated.
                if (alpha >= 0.1f) {
                    baseActivePixelIndices[baseActivePixelCount++] = index;
                }
            }
        }
        int pulsePixelCount = pulseTargetWidth * pulseTargetHeight;
        pulseSampledSourceAlpha = new float[pulsePixelCount];
        for (int y = 0; y < pulseTargetHeight; ++y) {
            for (int x = 0; x < pulseTargetWidth; ++x) {
                int index = y * pulseTargetWidth + x;
                int pixel = NanoGeoShaderpackStableTextures.sanitizeTransparentPixel(sampleSourcePixelForTarget(x, y, pulseTargetWidth, pulseTargetHeight));
                float alpha = (float)(pixel >>> 24 & 0xFF) / 255.0f;
                pulseSampledSourceAlpha[index] = alpha;
            }
        }
        // NaN compares unequal to every value, so the next prepare pass always re-runs.
        lastPreparedOverlayBrightness = Float.NaN;
        lastPreparedGlowStrength = Float.NaN;
        // Frames built from the old sampling are released. Clearing the signature forces the
        // steady base frames to be rebuilt.
        closeSteadyBaseFrames();
        closeSteadyBaseCompositeFrames();
		closePulseStampFrames();
        closePulseAtlasFrames();
        steadyBaseFramesSignature = "";
    }

    private static void ensureFrameCachesCurrent() {
        PatchSnapshot patch = patchSnapshot();
        TransitionSnapshot transition = transitionSnapshot();
        String signature = buildFrameCacheSignature(patch, transition);
        // The length checks force a build when the delay maps are still empty or no longer match
        // the current target sizes, even if the signature is unchanged.
        if (signature.equals(frameCacheSignature)
                && baseTransitionDelayBytes.length == baseTargetWidth * baseTargetHeight
                && pulseTransitionDelayBytes.length == pulseTargetWidth * pulseTargetHeight) {
            return;
        }
        buildTransitionDelayMaps(transition);
        frameCacheSignature = signature;
    }

    private static String buildFrameCacheSignature(PatchSnapshot patch, TransitionSnapshot transition) {
        // Covers every input that shapes the delay maps and patch frames. maxDelay is left out
        // because it is derived from the fade and stagger values.
        return sourceTextureId
                + "|baseTarget=" + baseTargetWidth + "x" + baseTargetHeight
                + "|pulseTarget=" + pulseTargetWidth + "x" + pulseTargetHeight
                + "|compatPerformancePreset=" + NanoGeoClientConfig.armorModeCompatPerformancePreset()
                + "|overlayBrightness=" + patch.overlayBrightness
                + "|patchTextureAlpha=" + patch.textureAlpha
                + "|patchSpotAlpha=" + patch.spotAlpha
                + "|patchMin=" + patch.minSizePx
                + "|patchMax=" + patch.maxSizePx
                + "|patchFreq=" + patch.frequency
                + "|patchDensity=" + patch.density
                + "|patchVariant=" + patch.variant
                + "|transitionEnabled=" + transition.enabled
                + "|transitionBlock=" + transition.blockSizePx
                + "|transitionStagger=" + transition.staggerAmount
                + "|transitionFade=" + transition.fadeWindow
                + "|transitionSeed=" + transition.seed;
    }

    private static PatchSnapshot patchSnapshot() {
        return new PatchSnapshot(
                clamp(NanoGeoClientConfig.armorModeOverlayBrightness(), 0.0f, 4.0f),
                clamp(NanoGeoClientConfig.armorModeDynamicTextureCompatGlowStrength(), 0.0f, 1.5f),
                (float) NanoGeoClientConfig.armorModePatchTextureAlpha() / 255.0f,
                (float) NanoGeoClientConfig.armorModePatchSpotAlpha() / 255.0f,
                max(Math.min(NanoGeoClientConfig.armorModePatchMinSizePx(), NanoGeoClientConfig.armorModePatchMaxSizePx()), 1.0f),
                max(Math.max(NanoGeoClientConfig.armorModePatchMinSizePx(), NanoGeoClientConfig.armorModePatchMaxSizePx()), 1.0f),
                max(NanoGeoClientConfig.armorModePatchFrequency(), 0.1f),
                clamp01(NanoGeoClientConfig.armorModePatchDensity()),
                NanoGeoClientConfig.armorModePatchFlowVariant(),
                patchLoopDurationSeconds());
    }

    private static TransitionSnapshot transitionSnapshot() {
        float fadeWindow = clamp(NanoGeoClientConfig.armorModeTransitionFadeWindow(), 0.0001f, 1.0f);
        float staggerAmount = clamp01(NanoGeoClientConfig.armorModeTransitionStaggerAmount());
        // Caps the delay so that delay plus fade never exceeds 1. For example, fade 0.3 with
        // stagger 0.9 gives a maxDelay of 0.7, so every pixel finishes by progress 1.
        float maxDelay = Math.min(staggerAmount, max(1.0f - fadeWindow, 0.0f));
        return new TransitionSnapshot(
                NanoGeoClientConfig.armorModeTransitionEnabled(),
                clamp((float) Math.round(NanoGeoClientConfig.armorModeTransitionPixelBlockSizePx()), 1.0f, 2.0f),
                fadeWindow,
                staggerAmount,
                maxDelay,
                NanoGeoClientConfig.armorModeTransitionSeed(),
                NanoGeoClientConfig.armorModeTransitionAffectsPulses());
    }

    private static void buildTransitionDelayMaps(TransitionSnapshot transition) {
        baseTransitionDelayBytes = buildTransitionDelayMap(baseTargetWidth, baseTargetHeight, transition, baseSampledSourceAlpha);
        pulseTransitionDelayBytes = buildTransitionDelayMap(pulseTargetWidth, pulseTargetHeight, transition, pulseSampledSourceAlpha);
    }

    // Per-pixel transition delay, hashed per block and stored as 0..255 of maxDelay.
    private static byte[] buildTransitionDelayMap(int width, int height, TransitionSnapshot transition, float[] sourceAlpha) {
        byte[] delayBytes = new byte[width * height];
        // When transitions are disabled, every delay is zero, so all pixels change together.
        if (!transition.enabled) {
            return delayBytes;
        }
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int index = y * width + x;
                // Transparent pixels, and any index beyond a shorter alpha array, keep a delay of
                // zero.
                if (index >= sourceAlpha.length || sourceAlpha[index] < 0.1f) {
                    continue;
                }
                // Samples at pixel centers. With a block size of 2, x values 0 and 1 both fall in
                // block 0 and share one delay.
                int blockX = (int) Math.floor((x + 0.5f) / transition.blockSizePx);
                int blockY = (int) Math.floor((y + 0.5f) / transition.blockSizePx);
                // The seed is offset by 0.618 on the y axis, so the two axes get different offsets
                // for the same seed.
                float delay = hash21(blockX + transition.seed, blockY + transition.seed * 0.6180339f) * transition.maxDelay;
                // For example, a delay of 0.35 is stored as round(0.35 * 255) = 89.
                delayBytes[index] = (byte) clamp255(Math.round(delay * 255.0f));
            }
        }
        return delayBytes;
    }

    private static void updateTransitionBaseIfNeeded(
            DynamicTextureState state,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            int steadyFrameIndex) {
        long now = Util.m_137550_();
        float transitionProgress = clamp01(overlayState.transitionProgress());
        boolean targetChanged = state.lastArmorModeActive != overlayState.armorModeActive();
        // Computed from the previous state before the gate below, because a successful update
        // overwrites these fields.
        boolean enteringTransition = !state.lastTransitionActive || targetChanged || Float.isNaN(state.lastTransitionProgress);
        if (!shouldUpdateTransitionBase(state, now, steadyFrameIndex, transitionProgress, overlayState.armorModeActive())) {
            return;
        }
        // A restart, a near-zero progress or a reversed progress clears the texture first.
        // Otherwise the fill would build on pixels left from a later point.
        if (enteringTransition || transitionProgress <= 0.0001f || transitionProgress < state.lastTransitionProgress) {
            clearTexture(state.pixels, state.width, state.height);
            state.previousBasePixelCount = 0;
        }
        fillTransitionBaseTexture(state, transitionProgress, steadyFrameIndex);
		state.dynamicTexture.m_117985_();
        state.lastUpdateMillis = now;
        // In transition mode this field holds the progress value, not a time.
        state.lastTimeSeconds = transitionProgress;
        state.lastBaseFrameIndex = steadyFrameIndex;
        state.lastTransitionActive = true;
        state.lastArmorModeActive = overlayState.armorModeActive();
        state.lastTransitionProgress = transitionProgress;
    }

    private static void updatePulseIfNeeded(
            DynamicTextureState state,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            boolean transitionSensitive,
            float timeSeconds) {
        long now = Util.m_137550_();
        // The debug pulse-only output forces pulses to count as visible.
        boolean pulsesVisible = compatPulsesVisible(timeSeconds) || NanoGeoClientConfig.armorModePulseDebugOutputOnlyPulse();
        float transitionProgress = clamp01(overlayState.transitionProgress());
        // Resolved before the update gate, so the cutoff is recorded on the first inactive frame
        // even when that frame skips the update.
        float pulseSpawnCutoffTimeSeconds = resolvePulseSpawnCutoffTimeSeconds(state, overlayState, timeSeconds);
        if (!shouldUpdate(state, now, timeSeconds, -1, transitionSensitive, pulsesVisible, overlayState.armorModeActive(), transitionProgress)) {
            return;
        }
        long perfStart = perfStart();
        long perfSection = perfStart;
        StringBuilder perf = perfBuilder("pulseUpdate");
		fillPulseTexture(state, overlayState, timeSeconds, transitionSensitive, pulsesVisible, pulseSpawnCutoffTimeSeconds);
        perfSection = perfAppend(perf, "fill", perfSection);
        state.upload();
        perfSection = perfAppend(perf, "upload", perfSection);
        state.lastUpdateMillis = now;
        state.lastTimeSeconds = timeSeconds;
        state.lastTransitionActive = transitionSensitive;
        // -1 marks this texture as holding no base frame.
        state.lastBaseFrameIndex = -1;
        state.lastArmorModeActive = overlayState.armorModeActive();
        state.lastTransitionProgress = transitionProgress;
        perfLog(perf, perfStart, "transitionSensitive=" + transitionSensitive
                + " visible=" + pulsesVisible
                + " touched=" + state.previousPulsePixelCount
                + " finalTouched=" + state.finalTouchedCount);
    }

    // While deactivating, pulses stop spawning after the time at which armor mode turned off.
    private static float resolvePulseSpawnCutoffTimeSeconds(
		DynamicTextureState state,
		NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
		float timeSeconds
    ) {
		if (overlayState != null && !overlayState.armorModeActive()) {
			// The cutoff resets when none is set yet or when the previous state was active, which
			// starts a new deactivation.
			if (Float.isNaN(state.deactivationPulseSpawnCutoffTimeSeconds) || state.lastArmorModeActive) {
				state.deactivationPulseSpawnCutoffTimeSeconds = timeSeconds;
			}
			return state.deactivationPulseSpawnCutoffTimeSeconds;
		} else {
			state.deactivationPulseSpawnCutoffTimeSeconds = Float.NaN;
			// Infinity means no cutoff while armor mode is active.
			return Float.POSITIVE_INFINITY;
		}
	}

	private static void updateCompositeIfNeeded(
		DynamicTextureState state,
		NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
		int steadyFrameIndex,
		int pulseFrameIndex,
		boolean transitionActive,
		boolean outputOnlyPulse,
		PulseFrameTexture pulseFrame,
		DynamicTextureState pulseState
    ) {
		long now = Util.m_137550_();
		// A null overlay state is treated as fully transitioned and inactive.
		float transitionProgress = overlayState == null ? 1.0f : clamp01(overlayState.transitionProgress());
		boolean armorModeActive = overlayState != null && overlayState.armorModeActive();
		if (!shouldUpdateComposite(state, now, steadyFrameIndex, pulseFrameIndex, transitionActive, pulseFrame != null || pulseState != null, armorModeActive, transitionProgress)) {
			return;
		}
		// The composite is rebuilt from scratch on every update, so base and pulse content never
		// pile up across frames.
		clearTexture(state.pixels, state.width, state.height);
		if (!outputOnlyPulse) {
			composeBaseIntoTexture(state, overlayState, steadyFrameIndex, transitionActive);
		}
        if (pulseFrame != null) {
            composePulseImageIntoTexture(state, pulseFrame.corePixels, pulseFrame.corePixels.m_84982_(), pulseFrame.corePixels.m_85084_());
        } else if (pulseState != null && pulseState.pixels != null) {
			composePulseImageIntoTexture(state, pulseState.pixels, pulseState.width, pulseState.height);
        }
        state.upload();
		state.lastUpdateMillis = now;
		state.lastBaseFrameIndex = steadyFrameIndex;
		state.lastTransitionFrameIndex = pulseFrameIndex;
		state.lastTransitionActive = transitionActive;
		// Remembered so a later update can erase pulses once they stop being visible.
		state.hasVisiblePulseContent = pulseFrame != null || pulseState != null;
		state.lastArmorModeActive = armorModeActive;
		state.lastTransitionProgress = transitionProgress;
	}

    private static void updateBaseCompositeTransitionIfNeeded(
            DynamicTextureState state,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            int steadyFrameIndex,
            PatchSnapshot patch) {
        long now = Util.m_137550_();
        float transitionProgress = clamp01(overlayState.transitionProgress());
        boolean armorModeActive = overlayState.armorModeActive();
        if (!shouldUpdateBaseCompositeTransition(state, now, steadyFrameIndex, armorModeActive, transitionProgress)) {
            return;
        }
        long perfStart = perfStart();
        long perfSection = perfStart;
        StringBuilder perf = perfBuilder("baseCompositeTransitionUpdate");
        fillBaseCompositeTransitionTexture(state, steadyFrameIndex, patch, overlayState);
        perfSection = perfAppend(perf, "fill", perfSection);
        state.upload();
        perfSection = perfAppend(perf, "upload", perfSection);
        state.lastUpdateMillis = now;
        state.lastBaseFrameIndex = steadyFrameIndex;
        state.lastTransitionActive = true;
        state.lastArmorModeActive = armorModeActive;
        state.lastTransitionProgress = transitionProgress;
		state.hasVisiblePulseContent = false;
		perfLog(perf, perfStart, "frame=" + steadyFrameIndex
                + " progress=" + formatPerfFloat(transitionProgress)
                + " overlayPixels=" + state.previousBasePixelCount
                + " initialized=" + state.baseCompositeInitialized);
    }

    private static boolean shouldUpdateBaseCompositeTransition(DynamicTextureState state, long now, int steadyFrameIndex, boolean armorModeActive, float transitionProgress) {
        if (state.dynamicTexture == null || state.pixels == null) {
            return false;
        }
        if (state.lastUpdateMillis == 0L) {
            return true;
        }
        if (!state.lastTransitionActive || state.lastBaseFrameIndex != steadyFrameIndex) {
            return true;
        }
        if (state.lastArmorModeActive != armorModeActive || transitionProgress < state.lastTransitionProgress) {
            return true;
        }
        // Runs at half the configured interval, with a floor of 16 ms. For example, 50 becomes 25,
        // and 20 becomes 16.
        int updateIntervalMillis = Math.max(16, NanoGeoClientConfig.armorModeDynamicTextureCompatUpdateIntervalMillis() / 2);
        return now - state.lastUpdateMillis >= updateIntervalMillis;
    }

    private static boolean shouldUpdateComposite(
            DynamicTextureState state,
            long now,
            int steadyFrameIndex,
            int pulseFrameIndex,
            boolean transitionActive,
			boolean pulsesVisible,
			boolean armorModeActive,
			float transitionProgress
	) {
		if (state.dynamicTexture == null || state.pixels == null) {
			return false;
		}
		if (state.lastUpdateMillis == 0L) {
			return true;
		}
		if (state.lastBaseFrameIndex != steadyFrameIndex || state.lastTransitionActive != transitionActive) {
			return true;
		}
		if (state.lastArmorModeActive != armorModeActive || transitionProgress < state.lastTransitionProgress) {
			return true;
		}
        // Forces one more update to remove pulses that have just disappeared.
        if (!pulsesVisible && state.hasVisiblePulseContent) {
            return true;
        }
        int updateIntervalMillis = Math.max(16, NanoGeoClientConfig.armorModeDynamicTextureCompatUpdateIntervalMillis());
        if (transitionActive) {
            // Transitions refresh at half the interval, with a floor of 16 ms.
            return now - state.lastUpdateMillis >= Math.max(16, updateIntervalMillis / 2);
        }
        // Outside transitions, a refresh needs visible pulses, a new pulse frame and the full
        // interval to have passed.
        return pulsesVisible && state.lastTransitionFrameIndex != pulseFrameIndex && now - state.lastUpdateMillis >= updateIntervalMillis;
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

}
