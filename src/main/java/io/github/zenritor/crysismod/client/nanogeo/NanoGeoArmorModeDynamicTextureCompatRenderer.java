package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmorModeOverlayState;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

public final class NanoGeoArmorModeDynamicTextureCompatRenderer {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final ResourceLocation SHARED_BASE_TEXTURE_ID =
            new ResourceLocation("crysismod", "dynamic/armor_mode_overlay_compat/base_shared");
    private static final ResourceLocation SHARED_PULSE_CORE_TEXTURE_ID =
            new ResourceLocation("crysismod", "dynamic/armor_mode_overlay_compat/pulse_core_shared");
    private static final ResourceLocation SHARED_COMPOSITE_TEXTURE_ID =
            new ResourceLocation("crysismod", "dynamic/armor_mode_overlay_compat/composite_shared");
    private static final ResourceLocation PULSE_ATLAS_BUILD_CORE_TEXTURE_ID =
            new ResourceLocation("crysismod", "dynamic/armor_mode_overlay_compat/pulse_atlas_build_core");
    private static final String STEADY_BASE_TEXTURE_PATH_PREFIX =
            "dynamic/armor_mode_overlay_compat/base_steady/";
    private static final String STEADY_BASE_COMPOSITE_TEXTURE_PATH_PREFIX =
            "dynamic/armor_mode_overlay_compat/base_composite_steady/";
    private static final String PULSE_ATLAS_CORE_TEXTURE_PATH_PREFIX =
            "dynamic/armor_mode_overlay_compat/pulse_atlas_core/";
    private static final String TRANSIENT_BASE_TEXTURE_PATH_PREFIX =
            "dynamic/armor_mode_overlay_compat/base/";
    private static final String TRANSIENT_BASE_COMPOSITE_TEXTURE_PATH_PREFIX =
            "dynamic/armor_mode_overlay_compat/base_composite/";
    private static final String TRANSIENT_PULSE_CORE_TEXTURE_PATH_PREFIX =
            "dynamic/armor_mode_overlay_compat/pulse_core/";
    private static final String TRANSIENT_COMPOSITE_TEXTURE_PATH_PREFIX =
            "dynamic/armor_mode_overlay_compat/composite/";

    /**
     * Per-player transient states unused for longer than this are cleaned up: 300,000 ms is 5
     * minutes.
     */
    private static final long STALE_TRANSIENT_MILLIS = 300_000L;
    private static final int MIN_TARGET_RESOLUTION = 16;
    private static final int MAX_COMPAT_OVERLAPPING_WAVES = 3;
    private static final int BASE_STEADY_FRAME_COUNT = 96;
    private static final int PULSE_ATLAS_FRAME_COUNT = 64;
    private static final int PULSE_STAMP_FRAME_COUNT = 48;
    private static final int PULSE_STAMP_VARIANT_COUNT = 4;
    private static final int PREWARM_BASE_FRAME_BUDGET_PER_TICK = 1;
    private static final int PREWARM_PULSE_FRAME_BUDGET_PER_TICK = 1;
    private static final int PREWARM_PULSE_STAMP_FRAME_BUDGET_PER_TICK = 1;
    private static final float MAX_COMPAT_PULSE_RADIUS_PX = 96.0F;
    private static final int TRANSITION_FRAME_COUNT = 48;
    private static final int LOOPED_LAYER_A_CYCLES = 5;
    private static final int LOOPED_LAYER_B_CYCLES = 4;
    private static final int LOOPED_LAYER_C_CYCLES = 3;
    private static final float BASE_SOURCE_ALPHA_THRESHOLD = 0.10F;
    /**
     * This value is 1/255, the smallest non-zero 8-bit alpha, so any source pixel with alpha above
     * zero passes.
     */
    private static final float PULSE_SOURCE_ALPHA_THRESHOLD = 0.0039215684F;
    /**
     * Again 1/255: pulse alpha below one 8-bit step would be invisible once quantised.
     */
    private static final float COMPAT_PULSE_MIN_ALPHA = 0.0039215684F;
    private static final float COMPAT_PULSE_STAMP_SCREEN_FOOTPRINT = 0.22F;
    private static final float COMPAT_PULSE_ALPHA_CORE_WEIGHT = 1.0F;
    private static final float COMPAT_PULSE_ALPHA_GLOW_WEIGHT = 1.0F;
    private static final float COMPAT_PULSE_COLOR_BOOST = 1.0F;
    private static final float COMPAT_PULSE_GLOW_BOOST = 1.0F;
    private static final float COMPAT_PULSE_SHADERPACK_GLOW_ALPHA_FLOOR = 0.32F;
    private static final float COMPAT_PULSE_SHADERPACK_GLOW_WEIGHT_FLOOR = 0.42F;
    /**
     * One full turn in radians (2π), used for periodic phase math.
     */
    private static final float TAU = (float) (Math.PI * 2.0D);
    private static final float COMPAT_ALPHA_PRESERVATION = 1.0F;
    private static final float BASE_GLOW_LUMA_START = 0.42F;
    private static final float BASE_GLOW_LUMA_END = 0.78F;
    private static final float BASE_GLOW_BOOST = 0.30F;
    private static final float BASE_GLOW_WHITE_MIX = 0.18F;
    /**
     * Perf timings are only worth logging above 1,000,000 ns, that is 1 ms.
     */
    private static final long PERF_LOG_THRESHOLD_NS = 1_000_000L;

    private static final CloudPatchArchetype[] CLOUD_PATCH_ARCHETYPES = createCloudPatchArchetypes();

    private static final DynamicTextureState SHARED_BASE_STATE =
            new DynamicTextureState(SHARED_BASE_TEXTURE_ID);
    /**
     * The pulse and pulse-atlas states pass false as the second constructor argument, which the
     * base and composite states leave at its default.
     */
    private static final DynamicTextureState SHARED_PULSE_STATE =
            new DynamicTextureState(SHARED_PULSE_CORE_TEXTURE_ID, false);
    private static final DynamicTextureState SHARED_COMPOSITE_STATE =
            new DynamicTextureState(SHARED_COMPOSITE_TEXTURE_ID);
    private static final DynamicTextureState PULSE_ATLAS_BUILD_STATE =
            new DynamicTextureState(PULSE_ATLAS_BUILD_CORE_TEXTURE_ID, false);
    /**
     * Every per-player map is concurrent, so computeIfAbsent creates at most one state per player
     * id even when called from more than one thread.
     */
    private static final Map<UUID, DynamicTextureState> TRANSIENT_BASE_STATES =
            new ConcurrentHashMap<>();
    private static final Map<UUID, DynamicTextureState> TRANSIENT_BASE_COMPOSITE_STATES =
            new ConcurrentHashMap<>();
    private static final Map<UUID, DynamicTextureState> TRANSIENT_PULSE_STATES =
            new ConcurrentHashMap<>();
    private static final Map<UUID, DynamicTextureState> TRANSIENT_COMPOSITE_STATES =
            new ConcurrentHashMap<>();
    private static final Map<UUID, PulseTimingState> PULSE_TIMING_STATES =
            new ConcurrentHashMap<>();

    private static NativeImage sourceTextureImage;
    private static ResourceLocation sourceTextureId;
    private static NativeImage baseArmorTextureImage;
    private static int[] baseArmorSampledPixels = new int[0];
    private static boolean warnedBaseArmorTextureLoadFailure;
    private static int sourceWidth = 256;
    private static int sourceHeight = 256;
    private static int baseTargetWidth = 256;
    private static int baseTargetHeight = 256;
    private static int baseFlowMaskWidth = 256;
    private static int baseFlowMaskHeight = 256;
    private static int pulseTargetWidth = 256;
    private static int pulseTargetHeight = 256;
    /**
     * The -1 and null values stand for "never configured", so the first resolution check always
     * applies the current config.
     */
    private static int lastConfiguredMaxResolution = -1;
    private static NanoGeoClientConfig.ArmorModeCompatPerformancePreset lastConfiguredPerformancePreset;
    private static int lastConfiguredPulseCenterMarkerAlpha = -1;
    private static boolean warnedSourceLoadFailure;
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
     * NaN never compares equal to anything, so the first brightness or glow comparison always
     * counts as a change and triggers a rebuild.
     */
    private static float lastPreparedOverlayBrightness = Float.NaN;
    private static float lastPreparedGlowStrength = Float.NaN;
    private static StaticFrameTexture[] steadyBaseFrames = new StaticFrameTexture[0];
    /**
     * An empty signature means no steady frames have been built, so the first signature computed
     * will always differ and start a build.
     */
    private static String steadyBaseFramesSignature = "";
    /**
     * The build cursors let frame sets be filled a few frames per tick (see the PREWARM budgets)
     * instead of all at once.
     */
    private static int steadyBaseBuildCursor;
    private static StaticFrameTexture[] steadyBaseCompositeFrames = new StaticFrameTexture[0];
    private static String steadyBaseCompositeFramesSignature = "";
    private static int steadyBaseCompositeBuildCursor;
    private static PulseFrameTexture[] pulseAtlasFrames = new PulseFrameTexture[0];
    private static String pulseAtlasSignature = "";
    private static int pulseAtlasBuildCursor;
    private static String frameCacheSignature = "";
    private static String lastDebugSignature = "";
    private static PulseStampFrame[][] pulseStampFrames = new PulseStampFrame[0][];
    private static String pulseStampSignature = "";
    private static int pulseStampBuildCursor;
    private static int pulseStampFrameSize;
    private static float pulseStampFrameCenter;

    private NanoGeoArmorModeDynamicTextureCompatRenderer() {
    }

    /**
     * Returns a cached steady frame unless a transition is active; during a transition the base flow is
     * rendered into a per-player (or shared) dynamic texture.
     */
    public static ResourceLocation prepareAndGetBaseFlowTexture(UUID playerId,
                                                                NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        if (overlayState == null || !overlayState.enabled()) {
            return null;
        }
        if (NanoGeoClientConfig.armorModePulseDebugOutputOnlyPulse()) {
            return null;
        }

        // The patch snapshot is taken before the source texture and resolution checks, so the
        // steady frame index depends only on time and patch settings, not on texture state.
        PatchSnapshot patch = patchSnapshot();
        // Shimmer time is in ticks; dividing by 20 gives seconds at 20 ticks per second, so 100
        // ticks becomes 5.0 seconds.
        float timeSeconds = overlayState.shimmerTime() / 20.0F;
        int steadyFrameIndex = resolveSteadyBaseFrameIndex(timeSeconds, patch);
        ensureSourceTexture(overlayState.texture());
        ensureTargetResolutionUpToDate();
        ensureFrameCachesCurrent();
        ensurePreparedBaseRgbCache(patch);
        ensureSteadyBaseFramesCurrent(patch, steadyFrameIndex);
        cleanupStaleTransientStates();
        boolean transitionActive = isTransitionActive(overlayState);
        // Without a transition the cached steady frame is returned directly, and no per-player
        // dynamic texture is created or touched.
        if (!transitionActive) {
            ResourceLocation steadyTextureId = steadyBaseFrameTextureId(steadyFrameIndex);
            maybeDebugLog(overlayState, false, steadyTextureId);
            return steadyTextureId;
        }

        // A null playerId falls back to one shared state, so every caller without an id, such as
        // the previews, writes into the same texture.
        DynamicTextureState state = playerId != null
                ? TRANSIENT_BASE_STATES.computeIfAbsent(playerId, NanoGeoArmorModeDynamicTextureCompatRenderer::createTransientBaseState)
                : SHARED_BASE_STATE;
        state.ensureCapacity(baseTargetWidth, baseTargetHeight);
        // Updating lastUseMillis on every use keeps cleanupStaleTransientStates from releasing a
        // texture that is still drawn.
        state.lastUseMillis = Util.m_137550_();
        updateTransitionBaseIfNeeded(state, overlayState, steadyFrameIndex);
        maybeDebugLog(overlayState, true, state.textureId);
        return state.textureId;
    }

    public static PulseTextureSet prepareAndGetPulseTextures(UUID playerId,
                                                            NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        if (overlayState == null || !overlayState.enabled()) {
            return PulseTextureSet.empty();
        }
        // Pulses are built if any one of the enable flag, the force-visible debug flag or the
        // output-only debug flag is set.
        if (!NanoGeoClientConfig.armorModePulseEnabled()
                && !NanoGeoClientConfig.armorModePulseDebugForceVisible()
                && !NanoGeoClientConfig.armorModePulseDebugOutputOnlyPulse()) {
            return PulseTextureSet.empty();
        }

        long perfStart = perfStart();
        long perfSection = perfStart;
        StringBuilder perf = perfBuilder("pulseTextures");

        ensureSourceTexture(overlayState.texture());
        perfSection = perfAppend(perf, "source", perfSection);
        ensureTargetResolutionUpToDate();
        perfSection = perfAppend(perf, "target", perfSection);
        ensureFrameCachesCurrent();
        perfSection = perfAppend(perf, "frameCaches", perfSection);
        cleanupStaleTransientStates();
        perfSection = perfAppend(perf, "cleanup", perfSection);
        // Pulse time comes from resolvePulseTimeSeconds rather than raw shimmer time, so pulses
        // follow per-player timing kept in PULSE_TIMING_STATES instead of the plain tick clock.
        float timeSeconds = resolvePulseTimeSeconds(playerId, overlayState, overlayState.shimmerTime() / 20.0F);
        boolean transitionActive = isTransitionActive(overlayState);
        boolean transitionSensitive = transitionActive && NanoGeoClientConfig.armorModeTransitionAffectsPulses();
        DynamicTextureState state = playerId != null
                ? TRANSIENT_PULSE_STATES.computeIfAbsent(playerId, NanoGeoArmorModeDynamicTextureCompatRenderer::createTransientPulseState)
                : SHARED_PULSE_STATE;
        state.ensureCapacity(pulseTargetWidth, pulseTargetHeight);
        perfSection = perfAppend(perf, "ensureCapacity", perfSection);
        state.lastUseMillis = Util.m_137550_();
        updatePulseIfNeeded(state, overlayState, transitionSensitive, timeSeconds);
        perfSection = perfAppend(perf, "updatePulse", perfSection);
        perfLog(perf, perfStart, "dynamic=true transitionSensitive=" + transitionSensitive
                + " visible=" + hasVisiblePulseContent(state));
        // The visibility check runs again after the perf log, so the log and the return both
        // reflect the state as it was after updatePulseIfNeeded.
        return hasVisiblePulseContent(state)
                ? new PulseTextureSet(state.textureId, null)
                : PulseTextureSet.empty();
    }

    public static ResourceLocation prepareAndGetCompositeTexture(UUID playerId,
                                                                 NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        if (overlayState == null || !overlayState.enabled()) {
            return null;
        }

        PatchSnapshot patch = patchSnapshot();
        float timeSeconds = overlayState.shimmerTime() / 20.0F;
        float pulseTimeSeconds = resolvePulseTimeSeconds(playerId, overlayState, timeSeconds);
        int steadyFrameIndex = resolveSteadyBaseFrameIndex(timeSeconds, patch);
        ensureSourceTexture(overlayState.texture());
        ensureTargetResolutionUpToDate();
        ensureFrameCachesCurrent();
        ensurePreparedBaseRgbCache(patch);
        ensureSteadyBaseFramesCurrent(patch, steadyFrameIndex);
        cleanupStaleTransientStates();
        boolean outputOnlyPulse = NanoGeoClientConfig.armorModePulseDebugOutputOnlyPulse();
        boolean transitionActive = isTransitionActive(overlayState);

        boolean pulsesVisible = compatPulsesVisible(pulseTimeSeconds) || outputOnlyPulse;
        boolean transitionSensitive = transitionActive && NanoGeoClientConfig.armorModeTransitionAffectsPulses();

        // With no transition and no visible pulse, the composite texture is skipped and the steady
        // base frame is returned in its place.
        if (!outputOnlyPulse && !transitionActive && !pulsesVisible) {
            return steadyBaseFrameTextureId(steadyFrameIndex);
        }

        // pulseFrameIndex and pulseFrame stay -1 and null on every path here. Only pulseState
        // carries pulse content into updateCompositeIfNeeded.
        int pulseFrameIndex = -1;
        PulseFrameTexture pulseFrame = null;
        DynamicTextureState pulseState = null;
        if (pulsesVisible) {
            // Both branches pick the same per-player pulse state. They differ only in the
            // transition-sensitive flag passed to updatePulseIfNeeded.
            if (transitionSensitive) {
                pulseState = playerId != null
                        ? TRANSIENT_PULSE_STATES.computeIfAbsent(playerId,
                        NanoGeoArmorModeDynamicTextureCompatRenderer::createTransientPulseState)
                        : SHARED_PULSE_STATE;
                pulseState.ensureCapacity(pulseTargetWidth, pulseTargetHeight);
                pulseState.lastUseMillis = Util.m_137550_();
                updatePulseIfNeeded(pulseState, overlayState, true, pulseTimeSeconds);
                // A pulse state with nothing visible is dropped, so the composite is built without
                // an empty pulse layer.
                if (!hasVisiblePulseContent(pulseState)) {
                    pulseState = null;
                }
            } else {
                pulseState = playerId != null
                        ? TRANSIENT_PULSE_STATES.computeIfAbsent(playerId,
                        NanoGeoArmorModeDynamicTextureCompatRenderer::createTransientPulseState)
                        : SHARED_PULSE_STATE;
                pulseState.ensureCapacity(pulseTargetWidth, pulseTargetHeight);
                pulseState.lastUseMillis = Util.m_137550_();
                updatePulseIfNeeded(pulseState, overlayState, false, pulseTimeSeconds);
                if (!hasVisiblePulseContent(pulseState)) {
                    pulseState = null;
                }
            }
        }

        // In output-only-pulse mode, no visible pulse means nothing to draw, so null is returned
        // instead of a base-only composite.
        if (outputOnlyPulse && pulseFrame == null && pulseState == null) {
            return null;
        }

        DynamicTextureState state = playerId != null
                ? TRANSIENT_COMPOSITE_STATES.computeIfAbsent(playerId, NanoGeoArmorModeDynamicTextureCompatRenderer::createTransientCompositeState)
                : SHARED_COMPOSITE_STATE;
        // The composite uses the base target size, not the pulse size, because the pulse layer is
        // merged into the base flow image.
        state.ensureCapacity(baseTargetWidth, baseTargetHeight);
        state.lastUseMillis = Util.m_137550_();
        updateCompositeIfNeeded(state, overlayState, steadyFrameIndex, pulseFrameIndex, transitionActive,
                outputOnlyPulse, pulseFrame, pulseState);
        maybeDebugLog(overlayState, transitionActive, state.textureId);
        return state.textureId;
    }

    public static ResourceLocation prepareAndGetPulseTexture(UUID playerId,
                                                             NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        // Only the core texture is returned. prepareAndGetPulseTextures always leaves the glow
        // slot null.
        return prepareAndGetPulseTextures(playerId, overlayState).coreTexture();
    }

    public static ResourceLocation prepareAndGetTexture(UUID playerId,
                                                        NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        return prepareAndGetBaseFlowTexture(playerId, overlayState);
    }

    /**
     * The preview uses neutral 1.0 tint and alpha values, no player id, and the shared base state.
     */
    public static ResourceLocation prepareAndGetPreviewBaseFlowTexture(float shimmerTimeTicks) {
        NanosuitArmorModeOverlayState.OverlayRenderState previewState =
                new NanosuitArmorModeOverlayState.OverlayRenderState(
                        true,
                        true,
                        NanosuitArmorModeOverlayState.overlayTexture(),
                        1.0F,
                        1.0F,
                        1.0F,
                        1.0F,
                        0.0F,
                        0.0F,
                        -1,
                        shimmerTimeTicks,
                        1.0F);
        return prepareAndGetBaseFlowTexture(null, previewState);
    }

    /**
     * Unlike the base-flow preview, this one takes tint and alpha from the client config. The
     * configured alpha is in 0..255 and is scaled to 0..1.
     */
    public static ResourceLocation prepareAndGetPreviewBaseCompositeTexture(float shimmerTimeTicks) {
        NanosuitArmorModeOverlayState.OverlayRenderState previewState =
                new NanosuitArmorModeOverlayState.OverlayRenderState(
                        true,
                        true,
                        NanosuitArmorModeOverlayState.overlayTexture(),
                        NanoGeoClientConfig.armorModeOverlayTintR(),
                        NanoGeoClientConfig.armorModeOverlayTintG(),
                        NanoGeoClientConfig.armorModeOverlayTintB(),
                        NanoGeoClientConfig.armorModeOverlayAlpha() / 255.0F,
                        0.0F,
                        0.0F,
                        -1,
                        shimmerTimeTicks,
                        1.0F);
        return prepareAndGetBaseCompositeTexture(null, previewState);
    }

    public static ResourceLocation prepareAndGetBaseCompositeTexture(NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        return prepareAndGetBaseCompositeTexture(null, overlayState);
    }

    private record PatchSnapshot(float overlayBrightness, float glowStrength, float textureAlpha, float spotAlpha,
                                 float minSizePx, float maxSizePx, float frequency, float density,
                                 NanoGeoClientConfig.ArmorModePatchFlowVariant variant, float loopDurationSeconds) {
    }

    private record CloudPatchArchetype(float[] centersX, float[] centersY, float[] radii, float[] stretchX,
                                       float[] stretchY, float edgeSoftness) {
    }

    public record PulseTextureSet(ResourceLocation coreTexture, ResourceLocation glowTexture) {
        private static final PulseTextureSet EMPTY = new PulseTextureSet(null, null);

        public static PulseTextureSet empty() {
            return EMPTY;
        }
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
        /**
         * activeCount marks how many leading entries of activeIndices are valid. The rest of the
         * array is leftover capacity.
         */
        private int activeCount;

        private PulseStampFrame(int width, int height, float centerX, float centerY) {
            this.width = width;
            this.height = height;
            this.centerX = centerX;
            this.centerY = centerY;
            // Every per-pixel array is width times height long and indexed the same way, so one
            // index addresses all of them.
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
            // The false argument asks NativeImage not to zero-fill the buffer, so the frame holds
            // undefined pixels until it is rendered.
            this.pixels = new NativeImage(width, height, false);
            this.dynamicTexture = new DynamicTexture(this.pixels);
            // Both filter flags are off, giving nearest-neighbour sampling with no mipmap blur.
            this.dynamicTexture.m_117960_(false, false);
            // The texture is registered under textureId as soon as the frame is built, so the id
            // can be returned for rendering right away.
            Minecraft.m_91087_().m_91097_().m_118495_(textureId, this.dynamicTexture);
        }

        private void upload() {
            // Pixels written to the image reach the GPU only after this upload.
            this.dynamicTexture.m_117985_();
        }

        /**
         * The texture is closed before its backing image. Both hold native resources that the
         * garbage collector does not free.
         */
        private void close() {
            this.dynamicTexture.close();
            this.pixels.close();
        }
    }

    private static final class PulseTimingState {
        private boolean active;
        /**
         * NaN marks "no activation time recorded yet".
         */
        private float activationSourceTimeSeconds = Float.NaN;
        private long lastUseMillis;
    }

}
