package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmorModeOverlayState;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.slf4j.Logger;

public final class NanoGeoArmorModeDynamicTextureCompatRenderer {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final DynamicTextureState SHARED_BASE_STATE =
            new DynamicTextureState(NanoGeoArmorModeDynamicTextureCompatRenderer.SHARED_BASE_TEXTURE_ID);
    private static final DynamicTextureState SHARED_PULSE_STATE =
            new DynamicTextureState(NanoGeoArmorModeDynamicTextureCompatRenderer.SHARED_PULSE_CORE_TEXTURE_ID, false);
    private static final DynamicTextureState SHARED_COMPOSITE_STATE =
            new DynamicTextureState(NanoGeoArmorModeDynamicTextureCompatRenderer.SHARED_COMPOSITE_TEXTURE_ID);
    private static final DynamicTextureState PULSE_ATLAS_BUILD_STATE =
            new DynamicTextureState(NanoGeoArmorModeDynamicTextureCompatRenderer.PULSE_ATLAS_BUILD_CORE_TEXTURE_ID, false);
    private static final Map<UUID, DynamicTextureState> TRANSIENT_BASE_STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, DynamicTextureState> TRANSIENT_BASE_COMPOSITE_STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, DynamicTextureState> TRANSIENT_PULSE_STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, DynamicTextureState> TRANSIENT_COMPOSITE_STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, PulseTimingState> PULSE_TIMING_STATES = new ConcurrentHashMap<>();
    private static NativeImage sourceTextureImage;
    private static ResourceLocation sourceTextureId;
    private static NativeImage baseArmorTextureImage;
    private static int[] baseArmorSampledPixels = new int[0];
    private static boolean warnedBaseArmorTextureLoadFailure;
    private static int sourceWidth = 256;
    private static int sourceHeight = 256;
    private static int baseTargetWidth = 256;
    private static int baseTargetHeight = 256;
    private static int pulseTargetWidth = 256;
    private static int pulseTargetHeight = 256;
    private static int lastConfiguredMaxResolution = -1;
    private static NanoGeoClientConfig.ArmorModeCompatPerformancePreset lastConfiguredPerformancePreset = null;
    private static int lastConfiguredPulseCenterMarkerAlpha = -1;
    private static boolean warnedSourceLoadFailure;
    private static int[] baseSampledSourcePixels = new int[0];
    private static int baseActivePixelCount;
    private static float[] pulseSampledSourceAlpha = new float[0];
    private static byte[] baseTransitionDelayBytes = new byte[0];
    private static byte[] pulseTransitionDelayBytes = new byte[0];
    private static int steadyBaseBuildCursor;
    private static int steadyBaseCompositeBuildCursor;
    private static String frameCacheSignature = "";
    private static String lastDebugSignature = "";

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

    private static final class StaticFrameTexture {
        private final ResourceLocation textureId;
        private final NativeImage pixels;
        private final DynamicTexture dynamicTexture;

        private StaticFrameTexture(ResourceLocation textureId, int width, int height) {
            this.textureId = textureId;
            this.pixels = new NativeImage(width, height, false);
            this.dynamicTexture = new DynamicTexture(pixels);
            this.dynamicTexture.m_117960_(false, false);
            Minecraft.m_91087_().m_91097_().m_118495_(textureId, dynamicTexture);
        }

        private void upload() {
            dynamicTexture.m_117985_();
        }

        private void close() {
            dynamicTexture.close();
            pixels.close();
        }
    }

    private static final class PulseTimingState {
        private boolean active;
        private float activationSourceTimeSeconds = Float.NaN;
        private long lastUseMillis;
    }

    public static ResourceLocation prepareAndGetBaseCompositeTexture(
            UUID playerId,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState
    ) {
        // A null or disabled overlay returns null, and the caller is expected to skip the
        // composite.
        if (overlayState == null || !overlayState.enabled()) {
            return null;
        }
        long perfStart = perfStart();
        long perfSection = perfStart;
        StringBuilder perf = perfBuilder("baseComposite");
        PatchSnapshot patch = patchSnapshot();
        // Shimmer time is counted in ticks, and dividing by 20 converts it to seconds; 40 ticks
        // gives 2.0 seconds.
        float timeSeconds = overlayState.shimmerTime() / 20.0f;
        int steadyFrameIndex = resolveSteadyBaseFrameIndex(timeSeconds, patch);
        perfSection = perfAppend(perf, "snapshot", perfSection);
        ensureSourceTexture(overlayState.texture());
        perfSection = perfAppend(perf, "source", perfSection);
        ensureTargetResolutionUpToDate();
        perfSection = perfAppend(perf, "target", perfSection);
        ensureFrameCachesCurrent();
        perfSection = perfAppend(perf, "frameCaches", perfSection);
        ensurePreparedBaseRgbCache(patch);
        perfSection = perfAppend(perf, "preparedRgb", perfSection);
        // If the base armor texture cannot be loaded, the plain stable base armor texture is
        // returned and no composite is built.
        if (!ensureBaseArmorTexture()) {
            perfLog(perf, perfStart, "fallbackBaseArmor=true");
            return NanoGeoShaderpackStableTextures.resolveBaseArmorTexture();
        }
        perfSection = perfAppend(perf, "baseArmor", perfSection);
        // Stale per-player states are pruned here, on the render path, so textures for players not
        // seen for five minutes are released.
        cleanupStaleTransientStates();
        perfSection = perfAppend(perf, "cleanup", perfSection);
        boolean transitionActive = isTransitionActive(overlayState);
        // During a transition the composite is written per player into a live dynamic texture;
        // steady state instead reuses prebuilt frames shared by everyone.
        if (transitionActive) {
            DynamicTextureState state = playerId != null
                    ? TRANSIENT_BASE_COMPOSITE_STATES.computeIfAbsent(playerId, NanoGeoArmorModeDynamicTextureCompatRenderer::createTransientBaseCompositeState)
                    : SHARED_COMPOSITE_STATE;
            state.ensureCapacity(baseTargetWidth, baseTargetHeight);
            perfSection = perfAppend(perf, "ensureCapacity", perfSection);
            // The use time is stamped on every render so that the cleanup pass keeps this state
            // alive.
            state.lastUseMillis = Util.m_137550_();
            updateBaseCompositeTransitionIfNeeded(state, overlayState, steadyFrameIndex, patch);
            perfSection = perfAppend(perf, "transitionUpdate", perfSection);
            maybeDebugLog(overlayState, true, state.textureId);
            perfLog(perf, perfStart, "transition=true frame=" + steadyFrameIndex + " activePixels=" + baseActivePixelCount);
            return state.textureId;
        }
        ensureSteadyBaseCompositeFramesCurrent(patch, overlayState, steadyFrameIndex);
        perfSection = perfAppend(perf, "steadyFrames", perfSection);
        StaticFrameTexture frame = steadyBaseCompositeFrame(steadyFrameIndex);
        perfLog(perf, perfStart, "transition=false frame=" + steadyFrameIndex + " frameReady=" + (frame != null));
        // A steady frame that has not been built yet falls back to the plain base armor texture
        // instead of returning null.
        return frame != null ? frame.textureId : NanoGeoShaderpackStableTextures.resolveBaseArmorTexture();
    }

    /**
     * The prewarm runs the same preparation steps as the render path, so that the first visible
     * frame does not pay for loading and sampling.
     */
    public static void prewarmSteadyBaseFrames(UUID playerId) {
        PatchSnapshot patch = patchSnapshot();
        ensureSourceTexture(NanosuitArmorModeOverlayState.overlayTexture());
        ensureTargetResolutionUpToDate();
        ensureFrameCachesCurrent();
        ensurePreparedBaseRgbCache(patch);
        prewarmTransientStates(playerId);
        if (NanoGeoArmorModeBaseCompositeCompat.replacementEligible() && ensureBaseArmorTexture()) {
            // The synthetic overlay state stands for an enabled, armor-mode-active overlay with
            // zero shimmer time, taking its tint and alpha from config; alpha is given as 0..255
            // and scaled to 0..1.
            NanosuitArmorModeOverlayState.OverlayRenderState prewarmState = new NanosuitArmorModeOverlayState.OverlayRenderState(
                    true,
                    true,
                    NanosuitArmorModeOverlayState.overlayTexture(),
                    NanoGeoClientConfig.armorModeOverlayTintR(),
                    NanoGeoClientConfig.armorModeOverlayTintG(),
                    NanoGeoClientConfig.armorModeOverlayTintB(),
                    NanoGeoClientConfig.armorModeOverlayAlpha() / 255.0f,
                    0.0f,
                    0.0f,
                    -1,
                    0.0f,
                    1.0f
            );
            // The build cursor is clamped to 0..95, the valid range of steady frame indices, and
            // each prewarm call builds only one extra frame to spread the cost across calls.
            ensureSteadyBaseCompositeFramesCurrent(patch, prewarmState, clampInt(steadyBaseCompositeBuildCursor, 0, 95));
            buildAdditionalSteadyBaseCompositeFrames(patch, prewarmState, 1);
        } else {
            ensureSteadyBaseFramesCurrent(patch, clampInt(steadyBaseBuildCursor, 0, 95));
            buildAdditionalSteadyBaseFrames(patch, 1);
        }
        prewarmPulseStampFrames();
    }

    public static void prewarmPulseAtlasFrames() {
        prewarmPulseStampFrames();
    }

    private static void prewarmPulseStampFrames() {
        // Pulse frames are built only when pulses are enabled or forced visible for debugging.
        if (!NanoGeoClientConfig.armorModePulseEnabled() && !NanoGeoClientConfig.armorModePulseDebugForceVisible()) {
            return;
        }
        ensureSourceTexture(NanosuitArmorModeOverlayState.overlayTexture());
        ensureTargetResolutionUpToDate();
        ensureFrameCachesCurrent();
        PULSE_ATLAS_BUILD_STATE.ensureCapacity(pulseTargetWidth, pulseTargetHeight);
        PulseRuntimeConfig pulse = pulseRuntimeConfig(PULSE_ATLAS_BUILD_STATE);
        // With no pulse centers there is nothing to stamp, so atlas frames are not built.
        if (!pulse.enabled || pulse.centerCount <= 0) {
            return;
        }
        ensurePulseStampFramesCurrent(pulse);
        buildAdditionalPulseStampFrames(pulse, 1);
    }

    /**
     * All GPU textures and native images are released and the signatures are cleared, so the next
     * use rebuilds every cache from scratch.
     */
    public static void close() {
        SHARED_BASE_STATE.close();
        SHARED_PULSE_STATE.close();
        SHARED_COMPOSITE_STATE.close();
        PULSE_ATLAS_BUILD_STATE.close();
        closeStateMap(TRANSIENT_BASE_STATES);
        closeStateMap(TRANSIENT_BASE_COMPOSITE_STATES);
        closeStateMap(TRANSIENT_PULSE_STATES);
        closeStateMap(TRANSIENT_COMPOSITE_STATES);
        closePulseAtlasFrames();
        closeSourceTexture();
        baseTransitionDelayBytes = new byte[0];
        pulseTransitionDelayBytes = new byte[0];
        frameCacheSignature = "";
        lastDebugSignature = "";
    }

    private static DynamicTextureState createTransientBaseState(UUID playerId) {
        // Hyphens are removed from the UUID so it forms a single compact path segment in the
        // texture id.
        String safeId = playerId.toString().replace("-", "");
        return new DynamicTextureState(new ResourceLocation("crysismod", "dynamic/armor_mode_overlay_compat/base/" + safeId));
    }

    private static DynamicTextureState createTransientBaseCompositeState(UUID playerId) {
        String safeId = playerId.toString().replace("-", "");
        return new DynamicTextureState(new ResourceLocation("crysismod", "dynamic/armor_mode_overlay_compat/base_composite/" + safeId));
    }

    private static DynamicTextureState createTransientPulseState(UUID playerId) {
        String safeId = playerId.toString().replace("-", "");
        return new DynamicTextureState(new ResourceLocation("crysismod", "dynamic/armor_mode_overlay_compat/pulse_core/" + safeId), false);
    }

    private static DynamicTextureState createTransientCompositeState(UUID playerId) {
        String safeId = playerId.toString().replace("-", "");
        return new DynamicTextureState(new ResourceLocation("crysismod", "dynamic/armor_mode_overlay_compat/composite/" + safeId));
    }

    private static void cleanupStaleTransientStates() {
        long now = Util.m_137550_();
        cleanupStateMap(TRANSIENT_BASE_STATES, now);
        cleanupStateMap(TRANSIENT_BASE_COMPOSITE_STATES, now);
        cleanupStateMap(TRANSIENT_PULSE_STATES, now);
        cleanupStateMap(TRANSIENT_COMPOSITE_STATES, now);
        cleanupPulseTimingStates(now);
    }

    private static float resolvePulseTimeSeconds(
            UUID playerId,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            float sourceTimeSeconds
    ) {
        // Without a player or state, pulses run on raw shimmer time with no per-player activation
        // offset.
        if (playerId == null || overlayState == null) {
            return sourceTimeSeconds;
        }
        PulseTimingState timing = PULSE_TIMING_STATES.computeIfAbsent(playerId, ignored -> new PulseTimingState());
        timing.lastUseMillis = Util.m_137550_();
        if (overlayState.armorModeActive()) {
            // The activation time is captured on the inactive-to-active edge, so pulse time
            // restarts from zero each time armor mode turns on.
            if (!timing.active || Float.isNaN(timing.activationSourceTimeSeconds)) {
                timing.activationSourceTimeSeconds = sourceTimeSeconds;
            }
            timing.active = true;
        } else if (timing.active) {
            timing.active = false;
        }
        // A player who has never been active gets time zero; after deactivation, time keeps
        // counting from the last activation.
        if (Float.isNaN(timing.activationSourceTimeSeconds)) {
            return 0.0f;
        }
        // The result is clamped at zero, so if the source time moves backwards the pulse time
        // stays at zero instead of going negative.
        return max(0.0f, sourceTimeSeconds - timing.activationSourceTimeSeconds);
    }

    private static void cleanupPulseTimingStates(long now) {
        // Timing entries are forgotten after 300000 ms, which is five minutes, the same idle limit
        // used for texture states.
        PULSE_TIMING_STATES.entrySet().removeIf(entry -> now - entry.getValue().lastUseMillis > 300000L);
    }

    // Drops and closes states that have not been used for five minutes.
    private static void cleanupStateMap(Map<UUID, DynamicTextureState> stateMap, long now) {
        stateMap.entrySet().removeIf(entry -> {
            DynamicTextureState state = entry.getValue();
            if (now - state.lastUseMillis <= 300000L) {
                return false;
            }
            state.close();
            return true;
        });
    }

    private static void closeStateMap(Map<UUID, DynamicTextureState> stateMap) {
        for (DynamicTextureState state : stateMap.values()) {
            state.close();
        }
        // The map is cleared only after every state is closed, so no texture stays registered
        // without an owner.
        stateMap.clear();
    }

    private static void prewarmTransientStates(UUID playerId) {
        if (playerId == null) {
            return;
        }
        DynamicTextureState baseState = TRANSIENT_BASE_STATES.computeIfAbsent(playerId, NanoGeoArmorModeDynamicTextureCompatRenderer::createTransientBaseState);
        prewarmTransientState(baseState, baseTargetWidth, baseTargetHeight);
        if (NanoGeoClientConfig.armorModePulseEnabled() || NanoGeoClientConfig.armorModePulseDebugForceVisible()) {
            DynamicTextureState pulseState = TRANSIENT_PULSE_STATES.computeIfAbsent(playerId, NanoGeoArmorModeDynamicTextureCompatRenderer::createTransientPulseState);
            prewarmTransientState(pulseState, pulseTargetWidth, pulseTargetHeight);
        }
        if (NanoGeoClientConfig.armorModeCompatPerformancePreset()
                == NanoGeoClientConfig.ArmorModeCompatPerformancePreset.COMPOSITE_FAST) {
            DynamicTextureState compositeState = TRANSIENT_COMPOSITE_STATES.computeIfAbsent(playerId, NanoGeoArmorModeDynamicTextureCompatRenderer::createTransientCompositeState);
            prewarmTransientState(compositeState, baseTargetWidth, baseTargetHeight);
        }
        if (NanoGeoClientConfig.armorModeCompatPerformancePreset()
                == NanoGeoClientConfig.ArmorModeCompatPerformancePreset.BASE_COMPOSITE_FAST) {
            DynamicTextureState baseCompositeState = TRANSIENT_BASE_COMPOSITE_STATES.computeIfAbsent(playerId, NanoGeoArmorModeDynamicTextureCompatRenderer::createTransientBaseCompositeState);
            prewarmTransientState(baseCompositeState, baseTargetWidth, baseTargetHeight);
        }
    }

    private static void prewarmTransientState(DynamicTextureState state, int targetWidth, int targetHeight) {
        if (state == null) {
            return;
        }
        state.ensureCapacity(targetWidth, targetHeight);
        state.lastUseMillis = Util.m_137550_();
        // Uploading during prewarm means the first real frame binds a texture that already exists
        // on the GPU.
        state.ensureUploaded();
    }

    private static void ensureSourceTexture(ResourceLocation textureId) {
        // Null texture ids are ignored so the previously loaded source and its sampling caches
        // stay in use.
        if (textureId == null) {
            return;
        }
        // Reloading is skipped only when the same id is already decoded; a matching id whose image
        // failed to load is retried on every call.
        if (textureId.equals(sourceTextureId) && sourceTextureImage != null) {
            return;
        }
        // The old image is released and the id is recorded before loading, so a failed load still
        // records the requested id and the next call with it retries rather than reusing stale
        // pixels.
        closeSourceTexture();
        sourceTextureId = textureId;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) {
            return;
        }
        try {
            Resource resource = minecraft.m_91098_().m_213713_(textureId).orElse(null);
            if (resource == null) {
                return;
            }
            try (InputStream inputStream = resource.m_215507_()) {
                sourceTextureImage = NativeImage.m_85058_(inputStream);
                NanoGeoShaderpackStableTextures.sanitizeTransparentPixels(sourceTextureImage);
                // Dimensions are floored at 16 so a tiny or degenerate texture cannot collapse the
                // derived target sizes; a 4x4 source is treated as 16x16.
                sourceWidth = Math.max(16, sourceTextureImage.m_84982_());
                sourceHeight = Math.max(16, sourceTextureImage.m_85084_());
                // Target dimensions depend on the source size, so they must be recomputed before
                // the sampling cache is rebuilt against them.
                recalculateTargetDimensions();
                rebuildSourceSamplingCache();
                warnedSourceLoadFailure = false;
                // Every dynamic state and frame cache was built from the previous source pixels,
                // so all are reset after a successful load.
                resetDynamicStatesAndCaches();
            }
        } catch (IOException | RuntimeException exception) {
            // On failure the source falls back to a null image at the default 256x256 size, and
            // caches are still rebuilt so later sampling uses the fallback mask instead of stale
            // data.
            sourceTextureImage = null;
            sourceWidth = 256;
            sourceHeight = 256;
            recalculateTargetDimensions();
            rebuildSourceSamplingCache();
            resetDynamicStatesAndCaches();
            // The warning is logged once per run of failures; a later successful load clears the
            // flag so a new failure is reported again.
            if (!warnedSourceLoadFailure) {
                warnedSourceLoadFailure = true;
                LOGGER.warn("[CrysisMod][ArmorModeOverlay] failed to load source overlay texture {}, DynamicTexture compat backend will use fallback mask", textureId, exception);
            }
        }
    }

    private static boolean ensureBaseArmorTexture() {
        // The sampled base armor pixels are valid only while their length matches the current
        // target area, so a resolution change forces a resample without reloading the image.
        int pixelCount = baseTargetWidth * baseTargetHeight;
        if (baseArmorTextureImage != null && baseArmorSampledPixels.length == pixelCount) {
            return true;
        }
        if (baseArmorTextureImage == null) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft == null) {
                return false;
            }
            try {
                Resource resource = minecraft.m_91098_().m_213713_(NanoGeoArmorTextures.BASE_ARMOR).orElse(null);
                if (resource == null) {
                    return false;
                }
                try (InputStream inputStream = resource.m_215507_()) {
                    baseArmorTextureImage = NativeImage.m_85058_(inputStream);
                    NanoGeoShaderpackStableTextures.sanitizeTransparentPixels(baseArmorTextureImage);
                }
                warnedBaseArmorTextureLoadFailure = false;
            } catch (IOException | RuntimeException exception) {
                // A partially decoded base armor image is closed so the next call retries the load
                // from scratch.
                closeBaseArmorTexture();
                if (!warnedBaseArmorTextureLoadFailure) {
                    warnedBaseArmorTextureLoadFailure = true;
                    LOGGER.warn("[CrysisMod][ArmorModeOverlay] failed to load base armor texture {}, base-composite preset will use the normal base texture", NanoGeoArmorTextures.BASE_ARMOR, exception);
                }
                return false;
            }
        }
        // Each target pixel takes the nearest mapped source pixel, so a base armor texture of any
        // size is resampled to exactly the base target grid.
        int sourceBaseWidth = baseArmorTextureImage.m_84982_();
        int sourceBaseHeight = baseArmorTextureImage.m_85084_();
        baseArmorSampledPixels = new int[pixelCount];
        for (int y = 0; y < baseTargetHeight; y++) {
            int sourceY = sampleSourceCoordinateForTarget(y, baseTargetHeight, sourceBaseHeight);
            for (int x = 0; x < baseTargetWidth; x++) {
                int sourceX = sampleSourceCoordinateForTarget(x, baseTargetWidth, sourceBaseWidth);
                baseArmorSampledPixels[y * baseTargetWidth + x] =
                        NanoGeoShaderpackStableTextures.sanitizeTransparentPixel(baseArmorTextureImage.m_84985_(sourceX, sourceY));
            }
        }
        // Cached steady composite frames were blended from the old base pixels and are discarded
        // whenever the base armor is resampled.
        closeSteadyBaseCompositeFrames();
        return true;
    }

    private static void ensureTargetResolutionUpToDate() {
        // The configured maximum resolution is floored at 64, so a smaller or zero setting still
        // yields a usable texture.
        int configuredMaxResolution = Math.max(64, NanoGeoClientConfig.armorModeDynamicTextureCompatMaxResolution());
        NanoGeoClientConfig.ArmorModeCompatPerformancePreset configuredPerformancePreset =
                NanoGeoClientConfig.armorModeCompatPerformancePreset();
        int configuredPulseCenterMarkerAlpha = NanoGeoClientConfig.armorModePulseCenterMarkerAlpha();
        // Resolution, performance preset and pulse center marker alpha all feed the target
        // dimensions or baked frames, so a change to any one of them triggers a recompute.
        boolean targetConfigurationChanged = configuredMaxResolution != lastConfiguredMaxResolution
                || configuredPerformancePreset != lastConfiguredPerformancePreset
                || configuredPulseCenterMarkerAlpha != lastConfiguredPulseCenterMarkerAlpha;
        if (targetConfigurationChanged) {
            lastConfiguredMaxResolution = configuredMaxResolution;
            lastConfiguredPerformancePreset = configuredPerformancePreset;
            lastConfiguredPulseCenterMarkerAlpha = configuredPulseCenterMarkerAlpha;
            recalculateTargetDimensions();
        }
        // The UV coverage mask is refreshed on every call, even when the configuration is
        // unchanged, because a coverage change also invalidates the sampled caches.
        boolean uvCoverageChanged = refreshBaseUvCoverageMask();
        // Empty sampling arrays mean no cache has been built yet, which forces the first build
        // even when nothing has changed.
        if (targetConfigurationChanged
                || uvCoverageChanged
                || baseSampledSourcePixels.length <= 0
                || pulseSampledSourceAlpha.length <= 0) {
            rebuildSourceSamplingCache();
            resetDynamicStatesAndCaches();
        }
    }
}
