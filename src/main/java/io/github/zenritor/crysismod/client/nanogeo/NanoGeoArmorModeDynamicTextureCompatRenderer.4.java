package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.platform.NativeImage;

import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmorModeOverlayState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class NanoGeoArmorModeDynamicTextureCompatRenderer {
    private static final DynamicTextureState PULSE_ATLAS_BUILD_STATE = new DynamicTextureState(NanoGeoArmorModeDynamicTextureCompatRenderer.PULSE_ATLAS_BUILD_CORE_TEXTURE_ID, false);
    private static ResourceLocation sourceTextureId;
    private static int baseTargetWidth = 256;
    private static int baseTargetHeight = 256;
    private static int baseFlowMaskWidth = 256;
    private static int baseFlowMaskHeight = 256;
    private static int pulseTargetWidth = 256;
    private static int pulseTargetHeight = 256;
    private static int[] baseSampledSourcePixels = new int[0];
    private static float[] baseSampledSourceAlpha = new float[0];
    private static int[] basePreparedSourceRgb = new int[0];
    /**
     * Only the first baseActivePixelCount entries are valid; each is a row-major index into the
     * base target, so x = index % baseTargetWidth and y = index / baseTargetWidth.
     */
    private static int[] baseActivePixelIndices = new int[0];
    private static int baseActivePixelCount;
    /**
     * One delay byte per base target pixel, read as 0..255 and fed to transitionMaskForDelayByte
     * to stagger the transition reveal across the texture.
     */
    private static byte[] baseTransitionDelayBytes = new byte[0];
    /**
     * NaN never compares equal to itself, so starting at NaN forces the first
     * ensurePreparedBaseRgbCache call to compute the prepared colours.
     */
    private static float lastPreparedOverlayBrightness = Float.NaN;
    private static float lastPreparedGlowStrength = Float.NaN;
    private static StaticFrameTexture[] steadyBaseFrames = new StaticFrameTexture[0];
    /**
     * Steady frames are rebuilt whenever this signature stops matching the current patch settings;
     * an empty string forces a rebuild.
     */
    private static String steadyBaseFramesSignature = "";
    private static int steadyBaseBuildCursor;
    private static PulseFrameTexture[] pulseAtlasFrames = new PulseFrameTexture[0];
    /**
     * Reset to an empty string whenever the atlas is closed, so the next signature comparison
     * always rebuilds.
     */
    private static String pulseAtlasSignature = "";
    private static int pulseAtlasBuildCursor;

    private static void composeBaseIntoTexture(DynamicTextureState state, NanosuitArmorModeOverlayState.OverlayRenderState overlayState, int steadyFrameIndex, boolean transitionActive) {
        StaticFrameTexture frame = steadyBaseFrame(steadyFrameIndex);
        if (frame == null || frame.pixels == null) {
            return;
        }

        // The transition snapshot is fetched only while a transition runs; a null overlay state
        // counts as a finished transition at progress 1.
        TransitionSnapshot transition = transitionActive ? transitionSnapshot() : null;
        float transitionProgress = overlayState == null ? 1.0F : clamp01(overlayState.transitionProgress());
        for (int activeIndex = 0; activeIndex < baseActivePixelCount; activeIndex++) {
            int index = baseActivePixelIndices[activeIndex];
            int x = index % baseTargetWidth;
            int y = index / baseTargetWidth;
            // Only pixels listed in baseActivePixelIndices are written, so any pixel not touched
            // by the base keeps whatever the state texture held before.
            int framePixel = frame.pixels.m_84985_(x, y);
            float frameAlpha = ((framePixel >>> 24) & 255) / 255.0F;
            if (frameAlpha <= 0.0F) {
                continue;
            }

            if (transition != null && transition.enabled) {
                // The per-pixel delay byte scales alpha, so pixels with larger delays stay hidden
                // longer as transitionProgress rises.
                frameAlpha *= transitionMaskForDelayByte(baseTransitionDelayBytes[index] & 255, transitionProgress, transition.fadeWindow);
                if (frameAlpha <= 0.0F) {
                    continue;
                }
            }
            // The low 24 bits keep the frame colour; the alpha is repacked after any transition
            // scaling.
            state.pixels.m_84988_(x, y, packAlphaIntoPreparedAbgr(framePixel & 16777215, frameAlpha));
        }
    }

    /**
     * Nearest-sampled onto the state size, so a pulse image of a different resolution still covers
     * the whole target.
     */
    private static void composePulseImageIntoTexture(DynamicTextureState state, NativeImage pulsePixels, int pulseWidth, int pulseHeight) {
        if (pulsePixels == null || pulseWidth <= 0 || pulseHeight <= 0) {
            return;
        }
        for (int y = 0; y < state.height; y++) {
            int pulseY = sampleSourceCoordinateForTarget(y, state.height, pulseHeight);
            for (int x = 0; x < state.width; x++) {
                int pulseX = sampleSourceCoordinateForTarget(x, state.width, pulseWidth);
                int pulsePixel = pulsePixels.m_84985_(pulseX, pulseY);
                float pulseAlpha = ((pulsePixel >>> 24) & 255) / 255.0F;
                // Pixels below one 8-bit alpha step leave the base untouched instead of being
                // composited.
                if (pulseAlpha < 1.0F / 255.0F) {
                    continue;
                }
                int basePixel = state.pixels.m_84985_(x, y);
                state.pixels.m_84988_(x, y, compositePulseOverBase(basePixel, pulsePixel, pulseAlpha));
            }
        }
    }

    private static PulseTextureSet prepareAndGetPulseAtlasTextures(NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        // shimmerTime is divided by 20, treating it as ticks at 20 per second; for example 40
        // ticks gives 2.0 seconds.
        float timeSeconds = overlayState.shimmerTime() / 20.0F;
        boolean pulsesVisible = compatPulsesVisible(timeSeconds);
        // The debug "only pulse" option keeps the atlas path running even while pulses are not
        // visible.
        if (!pulsesVisible && !NanoGeoClientConfig.armorModePulseDebugOutputOnlyPulse()) {
            return PulseTextureSet.empty();
        }

        // The shared build state must be sized before pulseRuntimeConfig reads it, because the
        // scaled pulse centres are stored in it.
        PULSE_ATLAS_BUILD_STATE.ensureCapacity(pulseTargetWidth, pulseTargetHeight);
        PulseRuntimeConfig pulse = pulseRuntimeConfig(PULSE_ATLAS_BUILD_STATE);
        if (!pulse.enabled || pulse.centerCount <= 0) {
            // Frames left from an earlier config are released once pulses become disabled or have
            // no centres.
            closePulseAtlasFrames();
            return PulseTextureSet.empty();
        }

        int frameIndex = resolvePulseAtlasFrameIndex(timeSeconds, pulse);
        ensurePulseAtlasFramesCurrent(pulse, frameIndex);
        PulseFrameTexture frame = pulseAtlasFrame(frameIndex);
        // Frames without visible content return the empty set so callers can skip binding a
        // texture.
        return frame == null || !frame.hasVisibleContent ? PulseTextureSet.empty() : new PulseTextureSet(frame.coreTextureId, null);
    }

    // Maps the phase within the pulse interval onto one of the 64 atlas frames.
    private static int resolvePulseAtlasFrameIndex(float timeSeconds, PulseRuntimeConfig pulse) {
        // The floor on the interval avoids a division by zero. Example: interval 2 s at t = 3.5 s
        // gives phase 0.75, which maps to frame 48.
        float interval = max(pulse.intervalSeconds, 0.0001F);
        float phase = fract(timeSeconds / interval);
        return clampInt((int) Math.floor(phase * 64.0F), 0, 63);
    }

    private static void ensurePulseAtlasFramesCurrent(PulseRuntimeConfig pulse, int preferredFrameIndex) {
        String signature = buildPulseAtlasSignature(pulse);
        // Pulse stamp frames must be complete before any atlas frame is built; until then each
        // call builds one more stamp and then returns.
        ensurePulseStampFramesCurrent(pulse);
        if (!pulseStampFramesComplete()) {
            buildAdditionalPulseStampFrames(pulse, 1);
            return;
        }

        // A changed signature or a wrong array length discards all 64 frames and starts again with
        // an empty array.
        if (!signature.equals(pulseAtlasSignature) || pulseAtlasFrames.length != 64) {
            closePulseAtlasFrames();
            pulseAtlasFrames = new PulseFrameTexture[64];
            pulseAtlasSignature = signature;
            pulseAtlasBuildCursor = 0;
            // The frame needed right now is built first, then at most one more from the cursor,
            // which limits work per call.
            buildPulseAtlasFrameIfNeeded(preferredFrameIndex, pulse);
            buildAdditionalPulseAtlasFrames(pulse, 1);
            return;
        }

        buildPulseAtlasFrameIfNeeded(preferredFrameIndex, pulse);
        buildAdditionalPulseAtlasFrames(pulse, 1);
    }

    private static String buildPulseAtlasSignature(PulseRuntimeConfig pulse) {
        // The stamp signature, source texture, timing and every scaled centre are all included, so
        // a change in any of them invalidates the atlas.
        StringBuilder builder = new StringBuilder(buildPulseStampSignature(pulse))
                .append("|source=")
                .append(sourceTextureId)
                .append("|interval=")
                .append(pulse.intervalSeconds)
                .append("|duration=")
                .append(pulse.durationSeconds)
                .append("|centerCount=")
                .append(pulse.centerCount);
        for (int i = 0; i < pulse.centerCount; i++) {
            builder.append("|c")
                    .append(i)
                    .append('=')
                    .append(PULSE_ATLAS_BUILD_STATE.scaledCenterX[i])
                    .append(',')
                    .append(PULSE_ATLAS_BUILD_STATE.scaledCenterY[i]);
        }
        return builder.toString();
    }

    private static PulseFrameTexture pulseAtlasFrame(int frameIndex) {
        if (pulseAtlasFrames.length == 0) {
            return null;
        }
        return pulseAtlasFrames[clampInt(frameIndex, 0, pulseAtlasFrames.length - 1)];
    }

    private static void buildPulseAtlasFrameIfNeeded(int frameIndex, PulseRuntimeConfig pulse) {
        if (pulseAtlasFrames.length == 0) {
            return;
        }
        int safeIndex = clampInt(frameIndex, 0, pulseAtlasFrames.length - 1);
        if (pulseAtlasFrames[safeIndex] != null) {
            return;
        }
        // Frame i samples time (i / 64) * interval, so with a 2 s interval frame 32 is drawn at
        // 1.0 s.
        float framePhase = safeIndex / 64.0F;
        float frameTimeSeconds = framePhase * max(pulse.intervalSeconds, 0.0001F);
        // One fixed texture id per frame index; a rebuilt frame registers under the same id.
        ResourceLocation coreTextureId = new ResourceLocation("crysismod", "dynamic/armor_mode_overlay_compat/pulse_atlas_core/" + safeIndex);
        long perfStart = perfStart();
        long perfSection = perfStart;
        StringBuilder perf = perfBuilder("pulseAtlasFrameBuild");
        PulseFrameTexture frame = new PulseFrameTexture(coreTextureId, pulseTargetWidth, pulseTargetHeight);
        perfSection = perfAppend(perf, "allocate", perfSection);
        // Every atlas frame is rendered into the single shared build state and then copied out, so
        // frames must be built one at a time.
        fillPulseTexture(PULSE_ATLAS_BUILD_STATE, null, frameTimeSeconds, false, true, Float.POSITIVE_INFINITY);
        perfSection = perfAppend(perf, "fillPulse", perfSection);
        frame.copyFrom(PULSE_ATLAS_BUILD_STATE);
        perfSection = perfAppend(perf, "copy", perfSection);
        frame.upload();
        perfSection = perfAppend(perf, "upload", perfSection);
        pulseAtlasFrames[safeIndex] = frame;
        perfLog(perf, perfStart, "frame=" + safeIndex + " visible=" + frame.hasVisibleContent);
    }

    private static void buildAdditionalPulseAtlasFrames(PulseRuntimeConfig pulse, int budget) {
        if (pulseAtlasFrames.length == 0) {
            return;
        }
        // A negative budget is treated as zero. Slots that are already built advance the cursor
        // without using up the budget.
        int remaining = Math.max(budget, 0);
        while (remaining > 0 && pulseAtlasBuildCursor < pulseAtlasFrames.length) {
            int frameIndex = pulseAtlasBuildCursor++;
            if (pulseAtlasFrames[frameIndex] != null) {
                continue;
            }
            buildPulseAtlasFrameIfNeeded(frameIndex, pulse);
            remaining--;
        }
    }

    private static void closePulseAtlasFrames() {
        for (PulseFrameTexture frame : pulseAtlasFrames) {
            if (frame != null) {
                frame.close();
            }
        }
        pulseAtlasFrames = new PulseFrameTexture[0];
        pulseAtlasSignature = "";
        pulseAtlasBuildCursor = 0;
    }

    /**
     * Returns true at once for a first update, a frame or mode change, a progress reversal, or
     * pulses that just vanished; otherwise updates are throttled by the configured interval.
     */
    private static boolean shouldUpdate(DynamicTextureState state, long now, float timeSeconds, int baseFrameIndex, boolean transitionActive, boolean pulsesVisible, boolean armorModeActive, float transitionProgress) {
        if (state.dynamicTexture == null || state.pixels == null) {
            return false;
        }
        if (state.lastUpdateMillis == 0L) {
            return true;
        }
        if (state.lastBaseFrameIndex != baseFrameIndex || state.lastTransitionActive != transitionActive) {
            return true;
        }
        if (state.lastArmorModeActive != armorModeActive) {
            return true;
        }
        // A drop in progress means the transition restarted or reversed, so the texture is redrawn
        // immediately.
        if (transitionProgress < state.lastTransitionProgress) {
            return true;
        }
        // Forces one more update so that pulse pixels still in the texture are cleared.
        if (!pulsesVisible && state.hasVisiblePulseContent) {
            return true;
        }

        // The interval is floored at 16 ms, and transitions refresh at half that rate, but never
        // faster than every 16 ms. For example, 100 ms gives 50 ms.
        int updateIntervalMillis = Math.max(16, NanoGeoClientConfig.armorModeDynamicTextureCompatUpdateIntervalMillis());
        if (transitionActive && now - state.lastUpdateMillis >= Math.max(16, updateIntervalMillis / 2)) {
            return true;
        }
        if (pulsesVisible) {
            return now - state.lastUpdateMillis >= updateIntervalMillis;
        }
        return false;
    }

    private static boolean shouldUpdateTransitionBase(DynamicTextureState state, long now, int steadyFrameIndex, float transitionProgress, boolean armorModeActive) {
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
        // The half interval is floored at 16 ms, so a configured 20 ms still waits 16 ms.
        int updateIntervalMillis = Math.max(16, NanoGeoClientConfig.armorModeDynamicTextureCompatUpdateIntervalMillis() / 2);
        return now - state.lastUpdateMillis >= updateIntervalMillis;
    }

    private static void fillTransitionBaseTexture(DynamicTextureState state, float transitionProgress, int steadyFrameIndex) {
        TransitionSnapshot transition = transitionSnapshot();
        // At practically zero progress nothing is drawn, and the tracked-pixel list is reset
        // without clearing pixels.
        if (transitionProgress <= 0.0001F) {
            state.previousBasePixelCount = 0;
            return;
        }

        StaticFrameTexture frame = steadyBaseFrame(steadyFrameIndex);
        if (frame == null || frame.pixels == null) {
            state.previousBasePixelCount = 0;
            return;
        }

        // Pixels written by the previous call are cleared first, so pixels that drop out this pass
        // do not linger.
        clearPreviousBasePixels(state);
        for (int activeIndex = 0; activeIndex < baseActivePixelCount; activeIndex++) {
            int index = baseActivePixelIndices[activeIndex];
            // This uses state.width as the row stride, so it assumes the state texture matches the
            // base target width used to build the indices.
            int x = index % state.width;
            int y = index / state.width;
            float transitionMaskValue = transition.enabled
                    ? transitionMaskForDelayByte(baseTransitionDelayBytes[index] & 255, transitionProgress, transition.fadeWindow)
                    : 1.0F;
            if (transitionMaskValue <= 0.0F) {
                state.pixels.m_84988_(x, y, 0);
                continue;
            }

            int framePixel = frame.pixels.m_84985_(x, y);
            float frameAlpha = ((framePixel >>> 24) & 255) / 255.0F;
            if (frameAlpha <= 0.0F) {
                state.pixels.m_84988_(x, y, 0);
            } else {
                state.pixels.m_84988_(x, y, packAlphaIntoPreparedAbgr(framePixel & 16777215, frameAlpha * transitionMaskValue));
                // Only pixels with nonzero output are recorded, so the next clear touches just
                // those pixels.
                state.previousBasePixelIndices[state.previousBasePixelCount++] = index;
            }
        }
    }

    private static void clearPreviousBasePixels(DynamicTextureState state) {
        for (int i = 0; i < state.previousBasePixelCount; i++) {
            int index = state.previousBasePixelIndices[i];
            state.pixels.m_84988_(index % state.width, index / state.width, 0);
        }
        state.previousBasePixelCount = 0;
    }

    private static void ensurePreparedBaseRgbCache(PatchSnapshot patch) {
        // A resized source invalidates the cache. Resetting the NaN sentinels forces a full
        // recompute even when settings are unchanged.
        if (basePreparedSourceRgb.length != baseSampledSourcePixels.length) {
            basePreparedSourceRgb = new int[baseSampledSourcePixels.length];
            lastPreparedOverlayBrightness = Float.NaN;
            lastPreparedGlowStrength = Float.NaN;
        }
        if (patch.overlayBrightness == lastPreparedOverlayBrightness && patch.glowStrength == lastPreparedGlowStrength) {
            return;
        }

        for (int i = 0; i < baseSampledSourcePixels.length; i++) {
            int sourcePixel = baseSampledSourcePixels[i];
            float sourceAlpha = ((sourcePixel >>> 24) & 255) / 255.0F;
            float sourceRed = abgrRed(sourcePixel);
            float sourceGreen = abgrGreen(sourcePixel);
            float sourceBlue = abgrBlue(sourcePixel);
            // The glow applies only to bright pixels, fading in as luminance rises from 0.42 to
            // 0.78, and it is weighted by source alpha.
            float glowMask = sourceAlpha * smoothstep(0.42F, 0.78F, luminance(sourceRed, sourceGreen, sourceBlue));
            float red = clamp01(sourceRed * patch.overlayBrightness);
            float green = clamp01(sourceGreen * patch.overlayBrightness);
            float blue = clamp01(sourceBlue * patch.overlayBrightness);
            if (glowMask > 0.0F && patch.glowStrength > 0.0F) {
                // Brightens by up to 30% times the glow strength, then blends toward white by up
                // to 18%; each channel is clamped to 0..1.
                red = clamp01(red * (1.0F + 0.30F * glowMask * patch.glowStrength));
                green = clamp01(green * (1.0F + 0.30F * glowMask * patch.glowStrength));
                blue = clamp01(blue * (1.0F + 0.30F * glowMask * patch.glowStrength));
                float whiteMix = 0.18F * glowMask * patch.glowStrength;
                red = lerp(red, 1.0F, whiteMix);
                green = lerp(green, 1.0F, whiteMix);
                blue = lerp(blue, 1.0F, whiteMix);
            }
            basePreparedSourceRgb[i] = packRgbAbgr(red, green, blue);
        }

        lastPreparedOverlayBrightness = patch.overlayBrightness;
        lastPreparedGlowStrength = patch.glowStrength;
    }

    private static void ensureSteadyBaseFramesCurrent(PatchSnapshot patch, int preferredFrameIndex) {
        String signature = buildSteadyBaseFramesSignature(patch);
        // Any change in size, source or patch setting discards all 96 frames. The preferred frame
        // is built first, then up to two more per call.
        if (!signature.equals(steadyBaseFramesSignature) || steadyBaseFrames.length != 96) {
            closeSteadyBaseFrames();
            steadyBaseFrames = new StaticFrameTexture[96];
            steadyBaseFramesSignature = signature;
            steadyBaseBuildCursor = 0;
            buildSteadyBaseFrameIfNeeded(preferredFrameIndex, patch);
            buildAdditionalSteadyBaseFrames(patch, 2);
            return;
        }

        buildSteadyBaseFrameIfNeeded(preferredFrameIndex, patch);
        buildAdditionalSteadyBaseFrames(patch, 2);
    }

    private static String buildSteadyBaseFramesSignature(PatchSnapshot patch) {
        return sourceTextureId
                + "|baseTarget="
                + baseTargetWidth
                + 'x'
                + baseTargetHeight
                + "|baseFlowMask="
                + baseFlowMaskWidth
                + 'x'
                + baseFlowMaskHeight
                + "|overlayBrightness="
                + patch.overlayBrightness
                + "|glowStrength="
                + patch.glowStrength
                + "|patchTextureAlpha="
                + patch.textureAlpha
                + "|patchSpotAlpha="
                + patch.spotAlpha
                + "|patchMin="
                + patch.minSizePx
                + "|patchMax="
                + patch.maxSizePx
                + "|patchFreq="
                + patch.frequency
                + "|patchDensity="
                + patch.density
                + "|patchVariant="
                + patch.variant
                + "|loopDuration="
                + patch.loopDurationSeconds;
    }

    private static void fillSteadyBaseFrame(NativeImage pixels, float framePhase, PatchSnapshot patch) {
        clearTexture(pixels, baseTargetWidth, baseTargetHeight);
        for (int activeIndex = 0; activeIndex < baseActivePixelCount; activeIndex++) {
            int index = baseActivePixelIndices[activeIndex];
            int x = index % baseTargetWidth;
            int y = index / baseTargetWidth;
            float sourceAlpha = baseSampledSourceAlpha[index];
            // Sampling at pixel centres (+0.5) keeps the spot mask symmetric across the texture.
            float spotMask = chaoticPatchSpotMaskLooped(x + 0.5F, y + 0.5F, framePhase, patch);
            // A full spot mask reduces alpha by spotAlpha; with spotAlpha 1 that pixel becomes
            // transparent.
            float localAlphaFactor = 1.0F - spotMask * patch.spotAlpha;
            float alpha = clamp01(sourceAlpha * patch.textureAlpha * localAlphaFactor * 1.0F);
            pixels.m_84988_(x, y, packAlphaIntoPreparedAbgr(basePreparedSourceRgb[index], alpha));
        }
    }

    // Maps the phase within the patch loop onto one of the 96 steady base frames.
    private static int resolveSteadyBaseFrameIndex(float timeSeconds, PatchSnapshot patch) {
        // The floor keeps a zero loop duration from dividing by zero. Example: with a 4 s loop at
        // t = 5 s, phase 0.25 maps to frame 24.
        float loopDuration = max(patch.loopDurationSeconds, 0.0001F);
        float phase = fract(timeSeconds / loopDuration);
        return clampInt((int) Math.floor(phase * 96.0F), 0, 95);
    }

    private static ResourceLocation steadyBaseFrameTextureId(int frameIndex) {
        StaticFrameTexture frame = steadyBaseFrame(frameIndex);
        return frame == null ? null : frame.textureId;
    }

    private static StaticFrameTexture steadyBaseFrame(int frameIndex) {
        if (steadyBaseFrames.length == 0) {
            return null;
        }
        int safeIndex = clampInt(frameIndex, 0, steadyBaseFrames.length - 1);
        return steadyBaseFrames[safeIndex];
    }

    private static void buildSteadyBaseFrameIfNeeded(int frameIndex, PatchSnapshot patch) {
        if (steadyBaseFrames.length == 0) {
            return;
        }
        int safeIndex = clampInt(frameIndex, 0, steadyBaseFrames.length - 1);
        if (steadyBaseFrames[safeIndex] != null) {
            return;
        }

        // The phase is i / 96, so frames sample the loop evenly from 0 up to just under 1.
        float framePhase = safeIndex / 96.0F;
        ResourceLocation frameTextureId = new ResourceLocation("crysismod", "dynamic/armor_mode_overlay_compat/base_steady/" + safeIndex);
        StaticFrameTexture frame = new StaticFrameTexture(frameTextureId, baseTargetWidth, baseTargetHeight);
        fillSteadyBaseFrame(frame.pixels, framePhase, patch);
        frame.upload();
        steadyBaseFrames[safeIndex] = frame;
    }

    private record PatchSnapshot(float overlayBrightness, float glowStrength, float textureAlpha, float spotAlpha, float minSizePx, float maxSizePx, float frequency, float density, NanoGeoClientConfig.ArmorModePatchFlowVariant variant, float loopDurationSeconds) {
    }

    private record TransitionSnapshot(boolean enabled, float blockSizePx, float fadeWindow, float staggerAmount, float maxDelay, float seed, boolean affectsPulses) {
    }

    public record PulseTextureSet(ResourceLocation coreTexture, ResourceLocation glowTexture) {
        private static final PulseTextureSet EMPTY = new PulseTextureSet(null, null);

        public static PulseTextureSet empty() {
            return EMPTY;
        }
    }

    private static final class StaticFrameTexture {
        private final ResourceLocation textureId;
        private final NativeImage pixels;
        private final DynamicTexture dynamicTexture;

        /**
         * The texture is registered with the texture manager under textureId as soon as it is
         * created, so a later build with the same id replaces it there.
         */
        private StaticFrameTexture(ResourceLocation textureId, int width, int height) {
            this.textureId = textureId;
            this.pixels = new NativeImage(width, height, false);
            this.dynamicTexture = new DynamicTexture(this.pixels);
            // Blur and mipmapping are both turned off for this texture.
            this.dynamicTexture.m_117960_(false, false);
            Minecraft.m_91087_().m_91097_().m_118495_(textureId, this.dynamicTexture);
        }

        private void upload() {
            this.dynamicTexture.m_117985_();
        }

        /**
         * The texture and its image are both released here; callers then drop the frame from their
         * array.
         */
        private void close() {
            this.dynamicTexture.close();
            this.pixels.close();
        }
    }
}
