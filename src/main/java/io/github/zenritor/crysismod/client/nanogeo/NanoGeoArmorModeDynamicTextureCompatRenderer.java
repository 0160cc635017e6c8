/*
 * Builds the textures behind the armor-mode overlay on a CPU fallback path: a looping patch-spot
 * "base flow" drawn from the overlay source image, expanding pulse rings stamped at configured
 * centres, and composites of those over a base armor texture. The prepareAndGet… entry points
 * first bring shared static caches in line with config (source sampling, target sizes, transition
 * delay maps, prepared colours). They then either return the ID of a prebuilt steady frame or
 * redraw a per-player DynamicTextureState when its throttle check allows. Frame caches are filled
 * lazily, the requested frame first and a few more per call by a cursor, and each is tied to a
 * signature string so a relevant config change drops and rebuilds it. Per-player states live in
 * UUID-keyed maps and are closed after five minutes without use.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmorModeOverlayState;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.slf4j.Logger;

/**
 * Holds only static state and static helpers; the private constructor below prevents instances, so
 * every cache in this class is process-wide and shared by all players except the entries of the
 * UUID-keyed maps.
 */
public final class NanoGeoArmorModeDynamicTextureCompatRenderer {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Texture IDs used by the shared states, which serve any call made with a null playerId, such
     * as the preview methods further down.
     */
    private static final ResourceLocation SHARED_BASE_TEXTURE_ID =
            new ResourceLocation("crysismod", "dynamic/armor_mode_overlay_compat/base_shared");
    private static final ResourceLocation SHARED_PULSE_CORE_TEXTURE_ID =
            new ResourceLocation("crysismod", "dynamic/armor_mode_overlay_compat/pulse_core_shared");
    private static final ResourceLocation SHARED_COMPOSITE_TEXTURE_ID =
            new ResourceLocation("crysismod", "dynamic/armor_mode_overlay_compat/composite_shared");
    /**
     * Scratch target for the pulse atlas: each atlas frame is first rendered into this state by
     * fillPulseTexture and then copied into its own PulseFrameTexture, so this ID is never
     * returned to a caller.
     */
    private static final ResourceLocation PULSE_ATLAS_BUILD_CORE_TEXTURE_ID =
            new ResourceLocation("crysismod", "dynamic/armor_mode_overlay_compat/pulse_atlas_build_core");
    /**
     * The steady prefixes get a frame index appended by the build methods, giving paths such as
     * base_steady/17 or base_composite_steady/17, and pulse_atlas_core/ gets the atlas index in
     * the same way.
     */
    private static final String STEADY_BASE_TEXTURE_PATH_PREFIX =
            "dynamic/armor_mode_overlay_compat/base_steady/";
    private static final String STEADY_BASE_COMPOSITE_TEXTURE_PATH_PREFIX =
            "dynamic/armor_mode_overlay_compat/base_composite_steady/";
    private static final String PULSE_ATLAS_CORE_TEXTURE_PATH_PREFIX =
            "dynamic/armor_mode_overlay_compat/pulse_atlas_core/";
    /**
     * The transient prefixes get the player UUID appended with its dashes removed by the
     * createTransient…State factories, so each player owns one texture per kind.
     */
    private static final String TRANSIENT_BASE_TEXTURE_PATH_PREFIX =
            "dynamic/armor_mode_overlay_compat/base/";
    private static final String TRANSIENT_BASE_COMPOSITE_TEXTURE_PATH_PREFIX =
            "dynamic/armor_mode_overlay_compat/base_composite/";
    private static final String TRANSIENT_PULSE_CORE_TEXTURE_PATH_PREFIX =
            "dynamic/armor_mode_overlay_compat/pulse_core/";
    private static final String TRANSIENT_COMPOSITE_TEXTURE_PATH_PREFIX =
            "dynamic/armor_mode_overlay_compat/composite/";

    /**
     * Idle age after which per-player texture states and pulse timings are dropped; it is compared
     * against the difference of two Util.m_137550_() readings stored in lastUseMillis.
     */
    private static final long STALE_TRANSIENT_MILLIS = 300_000L;
    /**
     * Lower bound for every target side; recalculateTargetDimensions and
     * DynamicTextureState.ensureCapacity both clamp to it, so a 4x4 source still yields 16x16
     * buffers.
     */
    private static final int MIN_TARGET_RESOLUTION = 16;
    /**
     * Number of pulse generations examined per frame. With interval 0.5 s and duration 1.2 s at t
     * = 1.3 s, generations 2, 1 and 0 trigger at 1.0, 0.5 and 0.0 s; the last is 1.3 s old and is
     * skipped, so a duration longer than three intervals would lose rings.
     */
    private static final int MAX_COMPAT_OVERLAPPING_WAVES = 3;
    /**
     * Frames per steady patch loop; resolveSteadyBaseFrameIndex and the prewarm cursor clamps use
     * the literal 95, which must stay equal to this count minus one.
     */
    private static final int BASE_STEADY_FRAME_COUNT = 96;
    /**
     * Atlas frames per pulse interval; resolvePulseAtlasFrameIndex clamps with the literal 63,
     * tied to this count.
     */
    private static final int PULSE_ATLAS_FRAME_COUNT = 64;
    /**
     * Ring progress steps per stamp variant. renderCompatPulseBuffers and buildPulseStampFrame use
     * the literal 47 as the last index, and buildAdditionalPulseStampFrames uses 192, which equals
     * this count times PULSE_STAMP_VARIANT_COUNT.
     */
    private static final int PULSE_STAMP_FRAME_COUNT = 48;
    private static final int PULSE_STAMP_VARIANT_COUNT = 4;
    /**
     * Budgets for the prewarm entry points: each prewarm call asks for one extra frame from each
     * cache beyond whatever the ensure methods build themselves.
     */
    private static final int PREWARM_BASE_FRAME_BUDGET_PER_TICK = 1;
    private static final int PREWARM_PULSE_FRAME_BUDGET_PER_TICK = 1;
    private static final int PREWARM_PULSE_STAMP_FRAME_BUDGET_PER_TICK = 1;
    /**
     * Start and end radii are clamped to this many source pixels before scaling, so a configured
     * end radius of 120 px with radialScale 0.5 becomes 96 × 0.5 = 48 px.
     */
    private static final float MAX_COMPAT_PULSE_RADIUS_PX = 96.0F;
    private static final int TRANSITION_FRAME_COUNT = 48;
    /**
     * Envelope cycles each patch layer completes over one 96-frame loop. Because they are whole
     * numbers, the timeline at phase 1 differs from phase 0 by an integer, so frame 95 flows back
     * into frame 0 without a jump.
     */
    private static final int LOOPED_LAYER_A_CYCLES = 5;
    private static final int LOOPED_LAYER_B_CYCLES = 4;
    private static final int LOOPED_LAYER_C_CYCLES = 3;
    /**
     * Base pixels whose sampled source alpha is below 0.10 never enter baseActivePixelIndices, so
     * every base fill loop skips them entirely.
     */
    private static final float BASE_SOURCE_ALPHA_THRESHOLD = 0.10F;
    /**
     * Pulse pixels whose sampled source alpha falls below this are skipped in stampPulseFrame and
     * written as zero in fillPulseTexture.
     */
    private static final float PULSE_SOURCE_ALPHA_THRESHOLD = 0.0039215684F;
    private static final float COMPAT_PULSE_MIN_ALPHA = 0.0039215684F;
    /**
     * Minimum ring width scale used by both ring profile functions: core half-width at least 0.22
     * × 0.18 ≈ 0.04 px, extra glow at least 0.22 × 0.35 ≈ 0.077 px, and softness floors of 0.055
     * and 0.088 px.
     */
    private static final float COMPAT_PULSE_STAMP_SCREEN_FOOTPRINT = 0.22F;
    private static final float COMPAT_PULSE_ALPHA_CORE_WEIGHT = 1.0F;
    private static final float COMPAT_PULSE_ALPHA_GLOW_WEIGHT = 1.0F;
    private static final float COMPAT_PULSE_COLOR_BOOST = 1.0F;
    private static final float COMPAT_PULSE_GLOW_BOOST = 1.0F;
    /**
     * Floors used in packCombinedPulseAbgr when the shaderpack fallback is active: once glowAlpha
     * reaches 0.12 the glow weight is at least 0.42 and the pixel alpha at least 0.32.
     */
    private static final float COMPAT_PULSE_SHADERPACK_GLOW_ALPHA_FLOOR = 0.32F;
    private static final float COMPAT_PULSE_SHADERPACK_GLOW_WEIGHT_FLOOR = 0.42F;
    private static final float TAU = (float) (Math.PI * 2.0D);
    private static final float COMPAT_ALPHA_PRESERVATION = 1.0F;
    /**
     * Prepared-colour glow: source luminance ramps the glow mask from 0.42 to 0.78. At full mask
     * and glowStrength 1 a channel of 0.5 is boosted to 0.65 and then mixed 18% toward white,
     * giving about 0.713.
     */
    private static final float BASE_GLOW_LUMA_START = 0.42F;
    private static final float BASE_GLOW_LUMA_END = 0.78F;
    private static final float BASE_GLOW_BOOST = 0.30F;
    private static final float BASE_GLOW_WHITE_MIX = 0.18F;
    /**
     * Perf lines are written only when debug is on and the whole measured section took at least
     * one millisecond.
     */
    private static final long PERF_LOG_THRESHOLD_NS = 1_000_000L;

    /**
     * Built once at class load; cloudPatchArchetypeIndex picks one entry per cell, so the array
     * length sets how many distinct cloud shapes appear.
     */
    private static final CloudPatchArchetype[] CLOUD_PATCH_ARCHETYPES = createCloudPatchArchetypes();

    /**
     * The four fixed states are created empty and only allocate their images on the first
     * ensureCapacity call.
     */
    private static final DynamicTextureState SHARED_BASE_STATE =
            new DynamicTextureState(SHARED_BASE_TEXTURE_ID);
    private static final DynamicTextureState SHARED_PULSE_STATE =
            new DynamicTextureState(SHARED_PULSE_CORE_TEXTURE_ID, false);
    private static final DynamicTextureState SHARED_COMPOSITE_STATE =
            new DynamicTextureState(SHARED_COMPOSITE_TEXTURE_ID);
    private static final DynamicTextureState PULSE_ATLAS_BUILD_STATE =
            new DynamicTextureState(PULSE_ATLAS_BUILD_CORE_TEXTURE_ID, false);
    /**
     * Per-player states are added through computeIfAbsent by the prepare and prewarm calls,
     * removed by cleanupStateMap once idle, and all closed by closeStateMap whenever caches are
     * reset.
     */
    private static final Map<UUID, DynamicTextureState> TRANSIENT_BASE_STATES =
            new ConcurrentHashMap<>();
    private static final Map<UUID, DynamicTextureState> TRANSIENT_BASE_COMPOSITE_STATES =
            new ConcurrentHashMap<>();
    private static final Map<UUID, DynamicTextureState> TRANSIENT_PULSE_STATES =
            new ConcurrentHashMap<>();
    private static final Map<UUID, DynamicTextureState> TRANSIENT_COMPOSITE_STATES =
            new ConcurrentHashMap<>();
    /**
     * Per-player activation time used by resolvePulseTimeSeconds, so each player's pulses start
     * from age zero when armor mode turns on rather than following the shared shimmer clock.
     */
    private static final Map<UUID, PulseTimingState> PULSE_TIMING_STATES =
            new ConcurrentHashMap<>();

    /**
     * Decoded overlay image. It is null when no resource was found or loading failed, in which
     * case sampleSourcePixelForTarget treats the whole target as opaque white.
     */
    private static NativeImage sourceTextureImage;
    private static ResourceLocation sourceTextureId;
    private static NativeImage baseArmorTextureImage;
    /**
     * Base armor resampled to the base target size, indexed y × baseTargetWidth + x; callers treat
     * a length other than baseTargetWidth × baseTargetHeight as "not ready".
     */
    private static int[] baseArmorSampledPixels = new int[0];
    private static boolean warnedBaseArmorTextureLoadFailure;
    /**
     * The 256 defaults are restored by closeSourceTexture and by the load-failure path in
     * ensureSourceTexture.
     */
    private static int sourceWidth = 256;
    private static int sourceHeight = 256;
    private static int baseTargetWidth = 256;
    private static int baseTargetHeight = 256;
    /**
     * Downscaled base size from recalculateTargetDimensions: a 1024x512 source with max resolution
     * 256 gives 256x128 here while the base target itself stays 1024x512.
     */
    private static int baseFlowMaskWidth = 256;
    private static int baseFlowMaskHeight = 256;
    private static int pulseTargetWidth = 256;
    private static int pulseTargetHeight = 256;
    /**
     * Start at -1 and null so the first ensureTargetResolutionUpToDate call sees a change and
     * recalculates sizes.
     */
    private static int lastConfiguredMaxResolution = -1;
    private static NanoGeoClientConfig.ArmorModeCompatPerformancePreset lastConfiguredPerformancePreset;
    private static int lastConfiguredPulseCenterMarkerAlpha = -1;
    private static boolean warnedSourceLoadFailure;
    /**
     * Parallel arrays indexed y × baseTargetWidth + x. baseActivePixelIndices holds
     * baseActivePixelCount valid entries, the pixels at or above BASE_SOURCE_ALPHA_THRESHOLD, so
     * fills touch only those.
     */
    private static int[] baseSampledSourcePixels = new int[0];
    private static float[] baseSampledSourceAlpha = new float[0];
    private static int[] basePreparedSourceRgb = new int[0];
    private static int[] baseActivePixelIndices = new int[0];
    private static int baseActivePixelCount;
    /**
     * UV coverage cache: a byte per base pixel where zero excludes the pixel from sampling; the
     * model reference and size detect when it must be rebuilt.
     */
    private static NanoGeoBakedModel baseUvCoverageModel;
    private static byte[] baseUvCoverageMask = new byte[0];
    private static int baseUvCoverageWidth;
    private static int baseUvCoverageHeight;
    private static int baseUvCoveredPixelCount;
    private static int baseUvCoveredQuadCount;
    private static boolean baseUvCoverageEnabled;
    private static float[] pulseSampledSourceAlpha = new float[0];
    /**
     * Per-pixel transition delays as bytes; byte / 255 is the progress at which that pixel's fade
     * begins, already scaled by maxDelay.
     */
    private static byte[] baseTransitionDelayBytes = new byte[0];
    private static byte[] pulseTransitionDelayBytes = new byte[0];
    /**
     * NaN never compares equal, so these force ensurePreparedBaseRgbCache to recompute after any
     * reset.
     */
    private static float lastPreparedOverlayBrightness = Float.NaN;
    private static float lastPreparedGlowStrength = Float.NaN;
    /**
     * Steady caches hold BASE_STEADY_FRAME_COUNT lazily built slots; the signature records the
     * settings they were built with, and the cursor is the next slot the incremental builder
     * visits.
     */
    private static StaticFrameTexture[] steadyBaseFrames = new StaticFrameTexture[0];
    private static String steadyBaseFramesSignature = "";
    private static int steadyBaseBuildCursor;
    private static StaticFrameTexture[] steadyBaseCompositeFrames = new StaticFrameTexture[0];
    private static String steadyBaseCompositeFramesSignature = "";
    private static int steadyBaseCompositeBuildCursor;
    /**
     * Pulse atlas cache: PULSE_ATLAS_FRAME_COUNT slots filled lazily, keyed by pulseAtlasSignature
     * and advanced by pulseAtlasBuildCursor.
     */
    private static PulseFrameTexture[] pulseAtlasFrames = new PulseFrameTexture[0];
    private static String pulseAtlasSignature = "";
    private static int pulseAtlasBuildCursor;
    /**
     * Settings the current transition delay maps were built for; compared in
     * ensureFrameCachesCurrent.
     */
    private static String frameCacheSignature = "";
    /**
     * Last debug line written, so maybeDebugLog logs only when something changes.
     */
    private static String lastDebugSignature = "";
    /**
     * Ring stamps indexed [variant][frame]; every stamp in the current cache shares
     * pulseStampFrameSize and pulseStampFrameCenter, and the cursor counts through all
     * variant-frame pairs for incremental builds.
     */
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
        // A null or disabled overlay means nothing to draw, so callers receive a null texture ID.
        if (overlayState == null || !overlayState.enabled()) {
            return null;
        }
        // In the pulse-only debug mode the base flow is suppressed entirely.
        if (NanoGeoClientConfig.armorModePulseDebugOutputOnlyPulse()) {
            return null;
        }

        PatchSnapshot patch = patchSnapshot();
        // shimmerTime is divided by 20 to go from ticks to seconds, so 130 becomes 6.5 s.
        float timeSeconds = overlayState.shimmerTime() / 20.0F;
        int steadyFrameIndex = resolveSteadyBaseFrameIndex(timeSeconds, patch);
        // The order matters: the source sets target sizes, the resolution check may rebuild
        // sampling and reset states, delay maps read sampled alpha, prepared RGB reads sampled
        // pixels, and steady frames read prepared RGB; reordering would build frames from stale
        // arrays.
        ensureSourceTexture(overlayState.texture());
        ensureTargetResolutionUpToDate();
        ensureFrameCachesCurrent();
        ensurePreparedBaseRgbCache(patch);
        ensureSteadyBaseFramesCurrent(patch, steadyFrameIndex);
        // Runs on every prepare call, so idle players' textures are released without a separate
        // tick hook.
        cleanupStaleTransientStates();
        boolean transitionActive = isTransitionActive(overlayState);
        // Outside a transition the cached steady frame is returned; ensureSteadyBaseFramesCurrent
        // has just built this slot if it was missing.
        if (!transitionActive) {
            ResourceLocation steadyTextureId = steadyBaseFrameTextureId(steadyFrameIndex);
            maybeDebugLog(overlayState, false, steadyTextureId);
            return steadyTextureId;
        }

        // A null playerId, as in previews, shares one state instead of creating a map entry.
        DynamicTextureState state = playerId != null
                ? TRANSIENT_BASE_STATES.computeIfAbsent(playerId, NanoGeoArmorModeDynamicTextureCompatRenderer::createTransientBaseState)
                : SHARED_BASE_STATE;
        // ensureCapacity reallocates and resets the state only when the size changed; otherwise
        // its pixels and last-update fields carry over.
        state.ensureCapacity(baseTargetWidth, baseTargetHeight);
        // Marking the state as used keeps cleanupStaleTransientStates from closing it while it is
        // still drawn.
        state.lastUseMillis = Util.m_137550_();
        updateTransitionBaseIfNeeded(state, overlayState, steadyFrameIndex);
        maybeDebugLog(overlayState, true, state.textureId);
        return state.textureId;
    }

    /**
     * Only the core texture slot of the returned set is filled; the glow slot is null in this code
     * path.
     */
    public static PulseTextureSet prepareAndGetPulseTextures(UUID playerId,
                                                            NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        if (overlayState == null || !overlayState.enabled()) {
            return PulseTextureSet.empty();
        }
        // Any of the three pulse flags enables this path; with all off no textures or states are
        // touched.
        if (!NanoGeoClientConfig.armorModePulseEnabled()
                && !NanoGeoClientConfig.armorModePulseDebugForceVisible()
                && !NanoGeoClientConfig.armorModePulseDebugOutputOnlyPulse()) {
            return PulseTextureSet.empty();
        }

        // perfStart returns 0 and perfBuilder returns null when debug is off, and the perf helpers
        // then do nothing.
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
        // Pulse time counts from this player's armor-mode activation rather than from the raw
        // shimmer clock.
        float timeSeconds = resolvePulseTimeSeconds(playerId, overlayState, overlayState.shimmerTime() / 20.0F);
        boolean transitionActive = isTransitionActive(overlayState);
        // The transition mask is applied to pulses only when a transition is running and the
        // config asks for it.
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
        // Returning the empty set when the state drew nothing lets callers skip a draw pass for an
        // empty texture.
        return hasVisiblePulseContent(state)
                ? new PulseTextureSet(state.textureId, null)
                : PulseTextureSet.empty();
    }

    /**
     * Produces one texture per player with the steady base frame and the pulse image merged, so a
     * caller can draw a single layer instead of two.
     */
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

        // The pulse-only debug flag counts as visible so the pulse branch runs even between waves.
        boolean pulsesVisible = compatPulsesVisible(pulseTimeSeconds) || outputOnlyPulse;
        boolean transitionSensitive = transitionActive && NanoGeoClientConfig.armorModeTransitionAffectsPulses();

        // With nothing animating beyond the steady loop, the cached steady frame is returned and
        // no composite texture is touched.
        if (!outputOnlyPulse && !transitionActive && !pulsesVisible) {
            return steadyBaseFrameTextureId(steadyFrameIndex);
        }

        int pulseFrameIndex = -1;
        PulseFrameTexture pulseFrame = null;
        DynamicTextureState pulseState = null;
        // The pulse state is updated before composing so its pixels are current when
        // composePulseImageIntoTexture samples them; a state that drew nothing is dropped to null
        // so the composite skips its pulse pass.
        if (pulsesVisible) {
            if (transitionSensitive) {
                pulseState = playerId != null
                        ? TRANSIENT_PULSE_STATES.computeIfAbsent(playerId,
                        NanoGeoArmorModeDynamicTextureCompatRenderer::createTransientPulseState)
                        : SHARED_PULSE_STATE;
                pulseState.ensureCapacity(pulseTargetWidth, pulseTargetHeight);
                pulseState.lastUseMillis = Util.m_137550_();
                updatePulseIfNeeded(pulseState, overlayState, true, pulseTimeSeconds);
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

        // In pulse-only debug mode with no pulse to show there is nothing to compose.
        if (outputOnlyPulse && pulseFrame == null && pulseState == null) {
            return null;
        }

        // The composite uses the base target size; the pulse image is resampled to it in
        // composePulseImageIntoTexture.
        DynamicTextureState state = playerId != null
                ? TRANSIENT_COMPOSITE_STATES.computeIfAbsent(playerId, NanoGeoArmorModeDynamicTextureCompatRenderer::createTransientCompositeState)
                : SHARED_COMPOSITE_STATE;
        state.ensureCapacity(baseTargetWidth, baseTargetHeight);
        state.lastUseMillis = Util.m_137550_();
        updateCompositeIfNeeded(state, overlayState, steadyFrameIndex, pulseFrameIndex, transitionActive,
                outputOnlyPulse, pulseFrame, pulseState);
        maybeDebugLog(overlayState, transitionActive, state.textureId);
        return state.textureId;
    }

    /**
     * Convenience wrapper returning only the core texture ID, null when the set is empty.
     */
    public static ResourceLocation prepareAndGetPulseTexture(UUID playerId,
                                                             NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        return prepareAndGetPulseTextures(playerId, overlayState).coreTexture();
    }

    /**
     * Alias kept for callers that ask for the overlay texture without naming the base flow.
     */
    public static ResourceLocation prepareAndGetTexture(UUID playerId,
                                                        NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        return prepareAndGetBaseFlowTexture(playerId, overlayState);
    }

    /**
     * Builds a fixed overlay state from the given time and passes a null player, so the preview
     * draws through SHARED_BASE_STATE and the shared steady frames.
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
     * Like the base preview but with the configured tint and alpha (alpha / 255), so the composite
     * preview matches the in-game colours.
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

    /**
     * Player-less overload; the transition path then draws into SHARED_COMPOSITE_STATE.
     */
    public static ResourceLocation prepareAndGetBaseCompositeTexture(NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        return prepareAndGetBaseCompositeTexture(null, overlayState);
    }

    /**
     * Config values read once per call and clamped by patchSnapshot, so a single frame is built
     * from one consistent set of settings.
     */
    private record PatchSnapshot(float overlayBrightness, float glowStrength, float textureAlpha, float spotAlpha,
                                 float minSizePx, float maxSizePx, float frequency, float density,
                                 NanoGeoClientConfig.ArmorModePatchFlowVariant variant, float loopDurationSeconds) {
    }

    /**
     * One cloud shape: parallel arrays with one entry per round lobe, given in 0..1 patch
     * coordinates, plus a shared edge softness.
     */
    private record CloudPatchArchetype(float[] centersX, float[] centersY, float[] radii, float[] stretchX,
                                       float[] stretchY, float edgeSoftness) {
    }

    public record PulseTextureSet(ResourceLocation coreTexture, ResourceLocation glowTexture) {
        private static final PulseTextureSet EMPTY = new PulseTextureSet(null, null);

        public static PulseTextureSet empty() {
            return EMPTY;
        }
    }

    /**
     * One precomputed ring at one progress step for one variant, stored around its own local
     * centre so it can be stamped at any pulse centre. activeIndices lists the first activeCount
     * pixels that carry data; the per-pixel profile arrays feed merging.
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
     * A cached frame: construction allocates the image, wraps it in a DynamicTexture and registers
     * it under textureId; close releases both the texture and the image.
     */
    private static final class StaticFrameTexture {
        private final ResourceLocation textureId;
        private final NativeImage pixels;
        private final DynamicTexture dynamicTexture;

        private StaticFrameTexture(ResourceLocation textureId, int width, int height) {
            this.textureId = textureId;
            this.pixels = new NativeImage(width, height, false);
            this.dynamicTexture = new DynamicTexture(this.pixels);
            this.dynamicTexture.m_117960_(false, false);
            Minecraft.m_91087_().m_91097_().m_118495_(textureId, this.dynamicTexture);
        }

        private void upload() {
            this.dynamicTexture.m_117985_();
        }

        private void close() {
            this.dynamicTexture.close();
            this.pixels.close();
        }
    }

    /**
     * Activation bookkeeping for one player; activationSourceTimeSeconds stays NaN until armor
     * mode is first seen active.
     */
    private static final class PulseTimingState {
        private boolean active;
        private float activationSourceTimeSeconds = Float.NaN;
        private long lastUseMillis;
    }

    /**
     * Returns base armor with the overlay already composited in, falling back to
     * NanoGeoShaderpackStableTextures.resolveBaseArmorTexture() when the base armor cannot be
     * loaded or its steady frame is not built.
     */
    public static ResourceLocation prepareAndGetBaseCompositeTexture(
            UUID playerId,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState
    ) {
        if (overlayState == null || !overlayState.enabled()) {
            return null;
        }
        long perfStart = perfStart();
        long perfSection = perfStart;
        StringBuilder perf = perfBuilder("baseComposite");
        PatchSnapshot patch = patchSnapshot();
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
        // Without base armor samples nothing can be composited, so the plain base texture ID is
        // returned.
        if (!ensureBaseArmorTexture()) {
            perfLog(perf, perfStart, "fallbackBaseArmor=true");
            return NanoGeoShaderpackStableTextures.resolveBaseArmorTexture();
        }
        perfSection = perfAppend(perf, "baseArmor", perfSection);
        cleanupStaleTransientStates();
        perfSection = perfAppend(perf, "cleanup", perfSection);
        boolean transitionActive = isTransitionActive(overlayState);
        // During a transition each player gets a redrawn texture whose overlay fades in per pixel;
        // otherwise a shared steady composite frame is enough.
        if (transitionActive) {
            DynamicTextureState state = playerId != null
                    ? TRANSIENT_BASE_COMPOSITE_STATES.computeIfAbsent(playerId, NanoGeoArmorModeDynamicTextureCompatRenderer::createTransientBaseCompositeState)
                    : SHARED_COMPOSITE_STATE;
            state.ensureCapacity(baseTargetWidth, baseTargetHeight);
            perfSection = perfAppend(perf, "ensureCapacity", perfSection);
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
        // A missing slot happens when the base armor samples do not match the target size; the
        // plain base texture keeps the armor visible meanwhile.
        return frame != null ? frame.textureId : NanoGeoShaderpackStableTextures.resolveBaseArmorTexture();
    }

    /**
     * Incremental warm-up meant to be called repeatedly: it syncs the caches, allocates this
     * player's transient textures, and builds a few more steady frames per call (up to three
     * composite or four base frames) plus one pulse stamp.
     */
    public static void prewarmSteadyBaseFrames(UUID playerId) {
        PatchSnapshot patch = patchSnapshot();
        ensureSourceTexture(NanosuitArmorModeOverlayState.overlayTexture());
        ensureTargetResolutionUpToDate();
        ensureFrameCachesCurrent();
        ensurePreparedBaseRgbCache(patch);
        prewarmTransientStates(playerId);
        if (NanoGeoArmorModeBaseCompositeCompat.replacementEligible() && ensureBaseArmorTexture()) {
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
            // Passing the build cursor as the preferred index makes the ensure step build frames
            // in slot order; the clamp to 95 keeps the index valid once the cursor has passed the
            // last slot.
            ensureSteadyBaseCompositeFramesCurrent(patch, prewarmState, clampInt(steadyBaseCompositeBuildCursor, 0, 95));
            buildAdditionalSteadyBaseCompositeFrames(patch, prewarmState, PREWARM_BASE_FRAME_BUDGET_PER_TICK);
        } else {
            ensureSteadyBaseFramesCurrent(patch, clampInt(steadyBaseBuildCursor, 0, 95));
            buildAdditionalSteadyBaseFrames(patch, PREWARM_BASE_FRAME_BUDGET_PER_TICK);
        }
        prewarmPulseStampFrames();
    }

    /**
     * Public entry that warms only the pulse stamp cache, one stamp per call.
     */
    public static void prewarmPulseAtlasFrames() {
        prewarmPulseStampFrames();
    }

    /**
     * Builds one more ring stamp per call so the atlas path can later find all stamps ready.
     */
    private static void prewarmPulseStampFrames() {
        if (!NanoGeoClientConfig.armorModePulseEnabled() && !NanoGeoClientConfig.armorModePulseDebugForceVisible()) {
            return;
        }
        ensureSourceTexture(NanosuitArmorModeOverlayState.overlayTexture());
        ensureTargetResolutionUpToDate();
        ensureFrameCachesCurrent();
        // pulseRuntimeConfig needs a sized state because it writes scaled centre coordinates into
        // it and scales radii to its size.
        PULSE_ATLAS_BUILD_STATE.ensureCapacity(pulseTargetWidth, pulseTargetHeight);
        PulseRuntimeConfig pulse = pulseRuntimeConfig(PULSE_ATLAS_BUILD_STATE);
        if (!pulse.enabled || pulse.centerCount <= 0) {
            return;
        }
        ensurePulseStampFramesCurrent(pulse);
        buildAdditionalPulseStampFrames(pulse, PREWARM_PULSE_STAMP_FRAME_BUDGET_PER_TICK);
    }

    /**
     * Releases every texture and image this class owns and clears the signatures, so the next
     * prepare call reloads the source and rebuilds everything.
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
        // Dashes are removed from the UUID string before it becomes the last path segment of the
        // texture ID.
        String safeId = playerId.toString().replace("-", "");
        return new DynamicTextureState(new ResourceLocation("crysismod", TRANSIENT_BASE_TEXTURE_PATH_PREFIX + safeId));
    }

    private static DynamicTextureState createTransientBaseCompositeState(UUID playerId) {
        String safeId = playerId.toString().replace("-", "");
        return new DynamicTextureState(new ResourceLocation("crysismod", TRANSIENT_BASE_COMPOSITE_TEXTURE_PATH_PREFIX + safeId));
    }

    private static DynamicTextureState createTransientPulseState(UUID playerId) {
        String safeId = playerId.toString().replace("-", "");
        // Pulse states pass false to the two-argument constructor, the same filtering flag the
        // one-argument constructor uses.
        return new DynamicTextureState(new ResourceLocation("crysismod", TRANSIENT_PULSE_CORE_TEXTURE_PATH_PREFIX + safeId), false);
    }

    private static DynamicTextureState createTransientCompositeState(UUID playerId) {
        String safeId = playerId.toString().replace("-", "");
        return new DynamicTextureState(new ResourceLocation("crysismod", TRANSIENT_COMPOSITE_TEXTURE_PATH_PREFIX + safeId));
    }

    /**
     * Uses one time reading for all maps so every map judges staleness against the same instant.
     */
    private static void cleanupStaleTransientStates() {
        long now = Util.m_137550_();
        cleanupStateMap(TRANSIENT_BASE_STATES, now);
        cleanupStateMap(TRANSIENT_BASE_COMPOSITE_STATES, now);
        cleanupStateMap(TRANSIENT_PULSE_STATES, now);
        cleanupStateMap(TRANSIENT_COMPOSITE_STATES, now);
        cleanupPulseTimingStates(now);
    }

    /**
     * Returns seconds since this player's armor mode last turned on: activated at source time 10.0
     * s, a call at 12.5 s returns 2.5. After deactivation the stored start is kept so time keeps
     * running for fading waves; with no player the raw time is returned, and before any activation
     * 0.
     */
    private static float resolvePulseTimeSeconds(
            UUID playerId,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            float sourceTimeSeconds
    ) {
        if (playerId == null || overlayState == null) {
            return sourceTimeSeconds;
        }
        PulseTimingState timing = PULSE_TIMING_STATES.computeIfAbsent(playerId, ignored -> new PulseTimingState());
        timing.lastUseMillis = Util.m_137550_();
        if (overlayState.armorModeActive()) {
            // The start time is latched only on the switch from inactive to active, or on first
            // use.
            if (!timing.active || Float.isNaN(timing.activationSourceTimeSeconds)) {
                timing.activationSourceTimeSeconds = sourceTimeSeconds;
            }
            timing.active = true;
        } else if (timing.active) {
            timing.active = false;
        }
        if (Float.isNaN(timing.activationSourceTimeSeconds)) {
            return 0.0f;
        }
        // The max guards against the source clock going backward, which would otherwise give a
        // negative age.
        return max(0.0f, sourceTimeSeconds - timing.activationSourceTimeSeconds);
    }

    private static void cleanupPulseTimingStates(long now) {
        PULSE_TIMING_STATES.entrySet().removeIf(entry -> now - entry.getValue().lastUseMillis > STALE_TRANSIENT_MILLIS);
    }

    // Drops and closes states that have not been used for five minutes.
    private static void cleanupStateMap(Map<UUID, DynamicTextureState> stateMap, long now) {
        // Closing inside removeIf releases the GPU texture and image before the entry disappears,
        // so no state is dropped while still holding them.
        stateMap.entrySet().removeIf(entry -> {
            DynamicTextureState state = entry.getValue();
            if (now - state.lastUseMillis <= STALE_TRANSIENT_MILLIS) {
                return false;
            }
            state.close();
            return true;
        });
    }

    /**
     * Closes every state first and then clears the map, so later lookups create fresh states.
     */
    private static void closeStateMap(Map<UUID, DynamicTextureState> stateMap) {
        for (DynamicTextureState state : stateMap.values()) {
            state.close();
        }
        stateMap.clear();
    }

    /**
     * Allocates and uploads this player's textures ahead of their first transition so that frame
     * does not pay for allocation; composite and base-composite states are prepared only for the
     * preset that uses them.
     */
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

    /**
     * ensureUploaded uploads once after each allocation, so repeated prewarm calls cost only the
     * capacity check.
     */
    private static void prewarmTransientState(DynamicTextureState state, int targetWidth, int targetHeight) {
        if (state == null) {
            return;
        }
        state.ensureCapacity(targetWidth, targetHeight);
        state.lastUseMillis = Util.m_137550_();
        state.ensureUploaded();
    }

    /**
     * Reloads only when the ID changes or no image is held; a null ID keeps whatever is currently
     * loaded.
     */
    private static void ensureSourceTexture(ResourceLocation textureId) {
        if (textureId == null) {
            return;
        }
        if (textureId.equals(sourceTextureId) && sourceTextureImage != null) {
            return;
        }
        // closeSourceTexture also resets sizes, sampling arrays and the base armor image, so the
        // ID is stored after it and before loading.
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
                // The decoded image goes through sanitizeTransparentPixels before any sampling
                // reads it.
                sourceTextureImage = NativeImage.m_85058_(inputStream);
                NanoGeoShaderpackStableTextures.sanitizeTransparentPixels(sourceTextureImage);
                // Both sides are floored at 16 so later size math never sees a tiny or zero
                // source.
                sourceWidth = Math.max(16, sourceTextureImage.m_84982_());
                sourceHeight = Math.max(16, sourceTextureImage.m_85084_());
                recalculateTargetDimensions();
                rebuildSourceSamplingCache();
                warnedSourceLoadFailure = false;
                // States, frames and delay maps depend on the source size and content, so all are
                // discarded after a successful load.
                resetDynamicStatesAndCaches();
            }
        } catch (IOException | RuntimeException exception) {
            sourceTextureImage = null;
            sourceWidth = 256;
            sourceHeight = 256;
            recalculateTargetDimensions();
            rebuildSourceSamplingCache();
            resetDynamicStatesAndCaches();
            if (!warnedSourceLoadFailure) {
                warnedSourceLoadFailure = true;
                LOGGER.warn("[CrysisMod][ArmorModeOverlay] failed to load source overlay texture {}, DynamicTexture compat backend will use fallback mask", textureId, exception);
            }
        }
    }

    /**
     * Loads the base armor once and resamples it whenever the base target pixel count changes;
     * false means no composite can be built.
     */
    private static boolean ensureBaseArmorTexture() {
        int pixelCount = baseTargetWidth * baseTargetHeight;
        // Fast path: image present and samples already match the current target size.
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
                closeBaseArmorTexture();
                if (!warnedBaseArmorTextureLoadFailure) {
                    warnedBaseArmorTextureLoadFailure = true;
                    LOGGER.warn("[CrysisMod][ArmorModeOverlay] failed to load base armor texture {}, base-composite preset will use the normal base texture", NanoGeoArmorTextures.BASE_ARMOR, exception);
                }
                return false;
            }
        }
        int sourceBaseWidth = baseArmorTextureImage.m_84982_();
        int sourceBaseHeight = baseArmorTextureImage.m_85084_();
        // Nearest-neighbour resampling to the base target size keeps armor texels aligned with the
        // overlay samples at the same index.
        baseArmorSampledPixels = new int[pixelCount];
        for (int y = 0; y < baseTargetHeight; y++) {
            int sourceY = sampleSourceCoordinateForTarget(y, baseTargetHeight, sourceBaseHeight);
            for (int x = 0; x < baseTargetWidth; x++) {
                int sourceX = sampleSourceCoordinateForTarget(x, baseTargetWidth, sourceBaseWidth);
                baseArmorSampledPixels[y * baseTargetWidth + x] =
                        NanoGeoShaderpackStableTextures.sanitizeTransparentPixel(baseArmorTextureImage.m_84985_(sourceX, sourceY));
            }
        }
        // Composite frames embed the old armor samples, so they are dropped whenever a new
        // resample happens.
        closeSteadyBaseCompositeFrames();
        return true;
    }

    private static void ensureTargetResolutionUpToDate() {
        // The configured maximum resolution is floored at 64, so any smaller setting acts like 64.
        int configuredMaxResolution = Math.max(64, NanoGeoClientConfig.armorModeDynamicTextureCompatMaxResolution());
        NanoGeoClientConfig.ArmorModeCompatPerformancePreset configuredPerformancePreset =
                NanoGeoClientConfig.armorModeCompatPerformancePreset();
        // Marker alpha is part of the check because applyPulseCenterMarkerAlpha bakes it into the
        // sampled base pixels.
        int configuredPulseCenterMarkerAlpha = NanoGeoClientConfig.armorModePulseCenterMarkerAlpha();
        boolean targetConfigurationChanged = configuredMaxResolution != lastConfiguredMaxResolution
                || configuredPerformancePreset != lastConfiguredPerformancePreset
                || configuredPulseCenterMarkerAlpha != lastConfiguredPulseCenterMarkerAlpha;
        if (targetConfigurationChanged) {
            lastConfiguredMaxResolution = configuredMaxResolution;
            lastConfiguredPerformancePreset = configuredPerformancePreset;
            lastConfiguredPulseCenterMarkerAlpha = configuredPulseCenterMarkerAlpha;
            recalculateTargetDimensions();
        }
        // Runs on every call because the coverage model can change without any config change.
        boolean uvCoverageChanged = refreshBaseUvCoverageMask();
        // Empty sampling arrays also trigger a rebuild, which covers the first call and the state
        // after closeSourceTexture.
        if (targetConfigurationChanged
                || uvCoverageChanged
                || baseSampledSourcePixels.length <= 0
                || pulseSampledSourceAlpha.length <= 0) {
            rebuildSourceSamplingCache();
            resetDynamicStatesAndCaches();
        }
    }

    /**
     * The base target keeps the source size; only the flow mask size is scaled down. The pulse
     * target is capped at max(maxResolution, 512): with maximum 256, a 1024x512 source gives a
     * 512x256 pulse target while a 256x256 source stays 256x256.
     */
    private static void recalculateTargetDimensions() {
        baseTargetWidth = Math.max(MIN_TARGET_RESOLUTION, sourceWidth);
        baseTargetHeight = Math.max(MIN_TARGET_RESOLUTION, sourceHeight);
        int maxResolution = Math.max(64, NanoGeoClientConfig.armorModeDynamicTextureCompatMaxResolution());
        int baseMaxDimension = Math.max(baseTargetWidth, baseTargetHeight);
        if (baseMaxDimension <= maxResolution) {
            baseFlowMaskWidth = baseTargetWidth;
            baseFlowMaskHeight = baseTargetHeight;
        } else {
            float baseMaskScale = (float)maxResolution / (float)baseMaxDimension;
            // Scales both sides by the same factor, e.g. 1024x512 with maximum 256 gives scale
            // 0.25 and 256x128.
            baseFlowMaskWidth = Math.max(MIN_TARGET_RESOLUTION, Math.round((float)baseTargetWidth * baseMaskScale));
            baseFlowMaskHeight = Math.max(MIN_TARGET_RESOLUTION, Math.round((float)baseTargetHeight * baseMaskScale));
        }
        int pulseMaxResolution = resolvePulseMaxResolution(maxResolution);

        int maxDimension = Math.max(sourceWidth, sourceHeight);
        if (maxDimension <= pulseMaxResolution) {
            pulseTargetWidth = Math.max(MIN_TARGET_RESOLUTION, sourceWidth);
            pulseTargetHeight = Math.max(MIN_TARGET_RESOLUTION, sourceHeight);
            return;
        }
        float scale = (float)pulseMaxResolution / (float)maxDimension;
        pulseTargetWidth = Math.max(MIN_TARGET_RESOLUTION, Math.round((float)sourceWidth * scale));
        pulseTargetHeight = Math.max(MIN_TARGET_RESOLUTION, Math.round((float)sourceHeight * scale));
    }

    /**
     * Pulses get at least 512 per side even when the overall limit is lower.
     */
    private static int resolvePulseMaxResolution(int maxResolution) {
        return Math.max(maxResolution, 512);
    }

    // Returns true when the coverage mask changed and the sampling cache needs rebuilding.
    private static boolean refreshBaseUvCoverageMask() {
        // When disabled, the change flag reports true only if a mask was in use, so turning an
        // already-off setting off again does not trigger a rebuild.
        boolean enabled = NanoGeoClientConfig.armorModeDynamicTextureCompatUvCoverageMaskEnabled();
        if (!enabled) {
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
        // With no model available the previous mask, if any, is kept and no rebuild is requested.
        if (model == null) {
            return false;
        }
        // Rebuilds only for a different model instance or a resized target; the same model at the
        // same size reuses the mask.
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

    /**
     * Resamples the source once at base and at pulse size and caches alpha and the active pixel
     * list; the coverage mask is applied only when its length matches the base pixel count.
     */
    private static void rebuildSourceSamplingCache() {
        int basePixelCount = baseTargetWidth * baseTargetHeight;
        boolean useUvCoverageMask = baseUvCoverageMask.length == basePixelCount;
        baseSampledSourcePixels = new int[basePixelCount];
        baseSampledSourceAlpha = new float[basePixelCount];
        basePreparedSourceRgb = new int[basePixelCount];
        baseActivePixelIndices = new int[basePixelCount];
        baseActivePixelCount = 0;
        for (int y = 0; y < baseTargetHeight; ++y) {
            for (int x = 0; x < baseTargetWidth; ++x) {
                int index = y * baseTargetWidth + x;
                // Pixels outside the model's UV coverage keep zero alpha and never become active.
                if (useUvCoverageMask && baseUvCoverageMask[index] == (byte) 0) {
                    continue;
                }
                int pixel = NanoGeoShaderpackStableTextures.sanitizeTransparentPixel(sampleSourcePixelForTarget(x, y, baseTargetWidth, baseTargetHeight));
                // The marker alpha is applied to base samples only; pulse alpha below is sampled
                // without it.
                pixel = applyPulseCenterMarkerAlpha(pixel);
                baseSampledSourcePixels[index] = pixel;
                float alpha = (float)(pixel >>> 24 & 0xFF) / 255.0f;
                baseSampledSourceAlpha[index] = alpha;
                if (alpha >= BASE_SOURCE_ALPHA_THRESHOLD) {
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
        // All colours and frames derived from the old samples are invalidated here.
        lastPreparedOverlayBrightness = Float.NaN;
        lastPreparedGlowStrength = Float.NaN;
        closeSteadyBaseFrames();
        closeSteadyBaseCompositeFrames();
        closePulseStampFrames();
        closePulseAtlasFrames();
        steadyBaseFramesSignature = "";
    }

    /**
     * Rebuilds both delay maps when the settings signature changes or a map's length no longer
     * matches its target, as happens after a reset empties them.
     */
    private static void ensureFrameCachesCurrent() {
        PatchSnapshot patch = patchSnapshot();
        TransitionSnapshot transition = transitionSnapshot();
        String signature = buildFrameCacheSignature(patch, transition);
        if (signature.equals(frameCacheSignature)
                && baseTransitionDelayBytes.length == baseTargetWidth * baseTargetHeight
                && pulseTransitionDelayBytes.length == pulseTargetWidth * pulseTargetHeight) {
            return;
        }
        buildTransitionDelayMaps(transition);
        frameCacheSignature = signature;
    }

    /**
     * Concatenated text of every input; any difference in the printed values, including float
     * formatting, counts as a change.
     */
    private static String buildFrameCacheSignature(PatchSnapshot patch, TransitionSnapshot transition) {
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

    /**
     * Clamps config: brightness 0..4, glow 0..1.5, alphas divided by 255, min and max sizes
     * ordered and floored at 1 (settings 12 and 4 become 4 and 12), frequency at least 0.1,
     * density 0..1.
     */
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

    /**
     * maxDelay = min(stagger, 1 - fade) keeps delay + fade at or below 1, so every pixel reaches
     * full mask by progress 1; stagger 0.8 with fade 0.3 gives 0.7, so the last pixels fade over
     * 0.7..1.0.
     */
    private static TransitionSnapshot transitionSnapshot() {
        float fadeWindow = clamp(NanoGeoClientConfig.armorModeTransitionFadeWindow(), 0.0001f, 1.0f);
        float staggerAmount = clamp01(NanoGeoClientConfig.armorModeTransitionStaggerAmount());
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
        // With transitions disabled the map stays all zero.
        if (!transition.enabled) {
            return delayBytes;
        }
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int index = y * width + x;
                if (index >= sourceAlpha.length || sourceAlpha[index] < 0.1f) {
                    continue;
                }
                int blockX = (int) Math.floor((x + 0.5f) / transition.blockSizePx);
                int blockY = (int) Math.floor((y + 0.5f) / transition.blockSizePx);
                float delay = hash21(blockX + transition.seed, blockY + transition.seed * 0.6180339f) * transition.maxDelay;
                delayBytes[index] = (byte) clamp255(Math.round(delay * 255.0f));
            }
        }
        return delayBytes;
    }

    /**
     * Redraws this player's transition base from the current steady frame, at most as often as
     * shouldUpdateTransitionBase allows.
     */
    private static void updateTransitionBaseIfNeeded(
            DynamicTextureState state,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            int steadyFrameIndex) {
        long now = Util.m_137550_();
        float transitionProgress = clamp01(overlayState.transitionProgress());
        boolean targetChanged = state.lastArmorModeActive != overlayState.armorModeActive();
        boolean enteringTransition = !state.lastTransitionActive || targetChanged || Float.isNaN(state.lastTransitionProgress);
        if (!shouldUpdateTransitionBase(state, now, steadyFrameIndex, transitionProgress, overlayState.armorModeActive())) {
            return;
        }
        // A full clear is needed when the transition restarts, progress is near zero, or progress
        // moved backward, because the incremental path only erases pixels it recorded in the
        // previous pass.
        if (enteringTransition || transitionProgress <= 0.0001f || transitionProgress < state.lastTransitionProgress) {
            clearTexture(state.pixels, state.width, state.height);
            state.previousBasePixelCount = 0;
        }
        fillTransitionBaseTexture(state, transitionProgress, steadyFrameIndex);
        state.dynamicTexture.m_117985_();
        state.lastUpdateMillis = now;
        // For this state lastTimeSeconds holds the transition progress rather than a time.
        state.lastTimeSeconds = transitionProgress;
        state.lastBaseFrameIndex = steadyFrameIndex;
        state.lastTransitionActive = true;
        state.lastArmorModeActive = overlayState.armorModeActive();
        state.lastTransitionProgress = transitionProgress;
    }

    /**
     * Redraws the pulse image for one state when shouldUpdate allows, then uploads it and records
     * what the image now shows.
     */
    private static void updatePulseIfNeeded(
            DynamicTextureState state,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            boolean transitionSensitive,
            float timeSeconds) {
        long now = Util.m_137550_();
        boolean pulsesVisible = compatPulsesVisible(timeSeconds) || NanoGeoClientConfig.armorModePulseDebugOutputOnlyPulse();
        float transitionProgress = clamp01(overlayState.transitionProgress());
        // The cutoff is resolved before the throttle check so the deactivation time is latched on
        // the first inactive call even if no redraw follows.
        float pulseSpawnCutoffTimeSeconds = resolvePulseSpawnCutoffTimeSeconds(state, overlayState, timeSeconds);
        // The -1 base frame index matches what is stored after each redraw, so the frame-index
        // check does not force pulse redraws.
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
        // Latches the time of the first inactive call (lastArmorModeActive still true) and keeps
        // it; while active, +∞ lets every generation spawn. Turned off at 7.3 s, waves triggering
        // after 7.3 s are skipped while running ones finish.
        if (overlayState != null && !overlayState.armorModeActive()) {
            if (Float.isNaN(state.deactivationPulseSpawnCutoffTimeSeconds) || state.lastArmorModeActive) {
                state.deactivationPulseSpawnCutoffTimeSeconds = timeSeconds;
            }
            return state.deactivationPulseSpawnCutoffTimeSeconds;
        } else {
            state.deactivationPulseSpawnCutoffTimeSeconds = Float.NaN;
            return Float.POSITIVE_INFINITY;
        }
    }

    /**
     * Rebuilds a composite from scratch: clear, copy the steady base pixels under the transition
     * mask, then blend the pulse image on top.
     */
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
        float transitionProgress = overlayState == null ? 1.0f : clamp01(overlayState.transitionProgress());
        boolean armorModeActive = overlayState != null && overlayState.armorModeActive();
        if (!shouldUpdateComposite(state, now, steadyFrameIndex, pulseFrameIndex, transitionActive, pulseFrame != null || pulseState != null, armorModeActive, transitionProgress)) {
            return;
        }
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
        // Remembering whether pulses were drawn lets shouldUpdateComposite force one more redraw
        // to erase them once they stop.
        state.hasVisiblePulseContent = pulseFrame != null || pulseState != null;
        state.lastArmorModeActive = armorModeActive;
        state.lastTransitionProgress = transitionProgress;
    }

    /**
     * Redraws this player's base-armor composite for the current transition progress, throttled by
     * shouldUpdateBaseCompositeTransition.
     */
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

    /**
     * Redraws at once on first use, a frame change, a direction change or a progress reversal;
     * otherwise every half update interval, floored at 16 ms, so an interval of 50 ms gives 25 ms.
     */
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
        int updateIntervalMillis = Math.max(16, NanoGeoClientConfig.armorModeDynamicTextureCompatUpdateIntervalMillis() / 2);
        return now - state.lastUpdateMillis >= updateIntervalMillis;
    }

    /**
     * Same pattern as shouldUpdate but also compares the pulse frame index, and outside a
     * transition redraws only while pulses are visible.
     */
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
        // Pulses have ended but the last image still shows them, so one redraw is needed to remove
        // them.
        if (!pulsesVisible && state.hasVisiblePulseContent) {
            return true;
        }
        int updateIntervalMillis = Math.max(16, NanoGeoClientConfig.armorModeDynamicTextureCompatUpdateIntervalMillis());
        if (transitionActive) {
            return now - state.lastUpdateMillis >= Math.max(16, updateIntervalMillis / 2);
        }
        // Outside a transition the composite is redrawn only when pulses are visible, the pulse
        // frame index changed and a full interval has passed.
        return pulsesVisible && state.lastTransitionFrameIndex != pulseFrameIndex && now - state.lastUpdateMillis >= updateIntervalMillis;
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

    /**
     * Copies active pixels of the steady base frame, scaling only their alpha by the transition
     * mask; a missing frame leaves the cleared texture empty.
     */
    private static void composeBaseIntoTexture(DynamicTextureState state, NanosuitArmorModeOverlayState.OverlayRenderState overlayState, int steadyFrameIndex, boolean transitionActive) {
        StaticFrameTexture frame = steadyBaseFrame(steadyFrameIndex);
        if (frame == null || frame.pixels == null) {
            return;
        }

        TransitionSnapshot transition = transitionActive ? transitionSnapshot() : null;
        float transitionProgress = overlayState == null ? 1.0F : clamp01(overlayState.transitionProgress());
        for (int activeIndex = 0; activeIndex < baseActivePixelCount; activeIndex++) {
            int index = baseActivePixelIndices[activeIndex];
            int x = index % baseTargetWidth;
            int y = index / baseTargetWidth;
            int framePixel = frame.pixels.m_84985_(x, y);
            float frameAlpha = ((framePixel >>> 24) & 255) / 255.0F;
            if (frameAlpha <= 0.0F) {
                continue;
            }

            if (transition != null && transition.enabled) {
                frameAlpha *= transitionMaskForDelayByte(baseTransitionDelayBytes[index] & 255, transitionProgress, transition.fadeWindow);
                if (frameAlpha <= 0.0F) {
                    continue;
                }
            }
            state.pixels.m_84988_(x, y, packAlphaIntoPreparedAbgr(framePixel & 0x00FFFFFF, frameAlpha));
        }
    }

    /**
     * Nearest-samples the pulse image at the composite's size and blends each pixel with at least
     * 1/255 alpha over what the base pass left.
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
                if (pulseAlpha < 1.0F / 255.0F) {
                    continue;
                }
                int basePixel = state.pixels.m_84985_(x, y);
                state.pixels.m_84988_(x, y, compositePulseOverBase(basePixel, pulsePixel, pulseAlpha));
            }
        }
    }

    /**
     * Atlas route for pulses: instead of per-player drawing, picks one of PULSE_ATLAS_FRAME_COUNT
     * shared frames by the phase in the pulse interval.
     */
    private static PulseTextureSet prepareAndGetPulseAtlasTextures(NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        float timeSeconds = overlayState.shimmerTime() / 20.0F;
        boolean pulsesVisible = compatPulsesVisible(timeSeconds);
        if (!pulsesVisible && !NanoGeoClientConfig.armorModePulseDebugOutputOnlyPulse()) {
            return PulseTextureSet.empty();
        }

        PULSE_ATLAS_BUILD_STATE.ensureCapacity(pulseTargetWidth, pulseTargetHeight);
        PulseRuntimeConfig pulse = pulseRuntimeConfig(PULSE_ATLAS_BUILD_STATE);
        // With pulses disabled or no centres the atlas is freed so it does not hold textures.
        if (!pulse.enabled || pulse.centerCount <= 0) {
            closePulseAtlasFrames();
            return PulseTextureSet.empty();
        }

        int frameIndex = resolvePulseAtlasFrameIndex(timeSeconds, pulse);
        ensurePulseAtlasFramesCurrent(pulse, frameIndex);
        PulseFrameTexture frame = pulseAtlasFrame(frameIndex);
        return frame == null || !frame.hasVisibleContent ? PulseTextureSet.empty() : new PulseTextureSet(frame.coreTextureId, null);
    }

    // Maps the phase within the pulse interval onto one of the 64 atlas frames.
    private static int resolvePulseAtlasFrameIndex(float timeSeconds, PulseRuntimeConfig pulse) {
        // The interval floor avoids division by zero: interval 2 s at t = 5.3 s gives phase 0.65
        // and frame 41.
        float interval = max(pulse.intervalSeconds, 0.0001F);
        float phase = fract(timeSeconds / interval);
        return clampInt((int) Math.floor(phase * PULSE_ATLAS_FRAME_COUNT), 0, 63);
    }

    /**
     * Atlas frames are built only after every ring stamp exists, meanwhile building one stamp per
     * call, because an atlas frame is cached once and rendering it with missing stamps would leave
     * rings out of it.
     */
    private static void ensurePulseAtlasFramesCurrent(PulseRuntimeConfig pulse, int preferredFrameIndex) {
        String signature = buildPulseAtlasSignature(pulse);
        ensurePulseStampFramesCurrent(pulse);
        if (!pulseStampFramesComplete()) {
            buildAdditionalPulseStampFrames(pulse, 1);
            return;
        }

        if (!signature.equals(pulseAtlasSignature) || pulseAtlasFrames.length != PULSE_ATLAS_FRAME_COUNT) {
            closePulseAtlasFrames();
            pulseAtlasFrames = new PulseFrameTexture[PULSE_ATLAS_FRAME_COUNT];
            pulseAtlasSignature = signature;
            pulseAtlasBuildCursor = 0;
            buildPulseAtlasFrameIfNeeded(preferredFrameIndex, pulse);
            buildAdditionalPulseAtlasFrames(pulse, 1);
            return;
        }

        buildPulseAtlasFrameIfNeeded(preferredFrameIndex, pulse);
        buildAdditionalPulseAtlasFrames(pulse, 1);
    }

    /**
     * Adds source, timing, centre count and the scaled centres held in the build state, so moving
     * a centre or resizing rebuilds the atlas.
     */
    private static String buildPulseAtlasSignature(PulseRuntimeConfig pulse) {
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

    /**
     * Atlas frame i shows time i / 64 of one interval (frame 16 with a 2 s interval is 0.5 s),
     * rendered into the build state with no overlay state and no spawn cutoff, then copied out.
     */
    private static void buildPulseAtlasFrameIfNeeded(int frameIndex, PulseRuntimeConfig pulse) {
        if (pulseAtlasFrames.length == 0) {
            return;
        }
        int safeIndex = clampInt(frameIndex, 0, pulseAtlasFrames.length - 1);
        if (pulseAtlasFrames[safeIndex] != null) {
            return;
        }
        float framePhase = safeIndex / (float) PULSE_ATLAS_FRAME_COUNT;
        float frameTimeSeconds = framePhase * max(pulse.intervalSeconds, 0.0001F);
        ResourceLocation coreTextureId = new ResourceLocation("crysismod", PULSE_ATLAS_CORE_TEXTURE_PATH_PREFIX + safeIndex);
        long perfStart = perfStart();
        long perfSection = perfStart;
        StringBuilder perf = perfBuilder("pulseAtlasFrameBuild");
        PulseFrameTexture frame = new PulseFrameTexture(coreTextureId, pulseTargetWidth, pulseTargetHeight);
        perfSection = perfAppend(perf, "allocate", perfSection);
        fillPulseTexture(PULSE_ATLAS_BUILD_STATE, null, frameTimeSeconds, false, true, Float.POSITIVE_INFINITY);
        perfSection = perfAppend(perf, "fillPulse", perfSection);
        // copyFrom copies only pixels the pulse pass touched; the new frame starts cleared, so all
        // other pixels stay transparent.
        frame.copyFrom(PULSE_ATLAS_BUILD_STATE);
        perfSection = perfAppend(perf, "copy", perfSection);
        frame.upload();
        perfSection = perfAppend(perf, "upload", perfSection);
        pulseAtlasFrames[safeIndex] = frame;
        perfLog(perf, perfStart, "frame=" + safeIndex + " visible=" + frame.hasVisibleContent);
    }

    /**
     * The cursor moves past slots already built without spending budget; only actual builds count
     * against it.
     */
    private static void buildAdditionalPulseAtlasFrames(PulseRuntimeConfig pulse, int budget) {
        if (pulseAtlasFrames.length == 0) {
            return;
        }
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

    /**
     * Closes each frame's texture and image and resets signature and cursor so the next ensure
     * starts over.
     */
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
     * Checks in order: no texture, first use, frame or transition flag change, mode change,
     * progress reversal, pulses just ended; then time throttling at half the interval during a
     * transition (40 ms gives 20 ms) or the full interval while pulses are visible, otherwise no
     * update.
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
        if (transitionProgress < state.lastTransitionProgress) {
            return true;
        }
        if (!pulsesVisible && state.hasVisiblePulseContent) {
            return true;
        }

        int updateIntervalMillis = Math.max(16, NanoGeoClientConfig.armorModeDynamicTextureCompatUpdateIntervalMillis());
        if (transitionActive && now - state.lastUpdateMillis >= Math.max(16, updateIntervalMillis / 2)) {
            return true;
        }
        if (pulsesVisible) {
            return now - state.lastUpdateMillis >= updateIntervalMillis;
        }
        return false;
    }

    /**
     * Same rules as shouldUpdateBaseCompositeTransition, applied to the overlay-only transition
     * texture.
     */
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
        int updateIntervalMillis = Math.max(16, NanoGeoClientConfig.armorModeDynamicTextureCompatUpdateIntervalMillis() / 2);
        return now - state.lastUpdateMillis >= updateIntervalMillis;
    }

    /**
     * Near-zero progress leaves the cleared texture as is. Otherwise the pixels written last time
     * are erased, each active pixel is written with the steady frame's colour and alpha times its
     * transition mask, and written indices are recorded for the next erase.
     */
    private static void fillTransitionBaseTexture(DynamicTextureState state, float transitionProgress, int steadyFrameIndex) {
        TransitionSnapshot transition = transitionSnapshot();
        if (transitionProgress <= 0.0001F) {
            state.previousBasePixelCount = 0;
            return;
        }

        StaticFrameTexture frame = steadyBaseFrame(steadyFrameIndex);
        if (frame == null || frame.pixels == null) {
            state.previousBasePixelCount = 0;
            return;
        }

        clearPreviousBasePixels(state);
        for (int activeIndex = 0; activeIndex < baseActivePixelCount; activeIndex++) {
            int index = baseActivePixelIndices[activeIndex];
            int x = index % state.width;
            int y = index / state.width;
            float transitionMaskValue = transition.enabled
                    ? transitionMaskForDelayByte(baseTransitionDelayBytes[index] & 255, transitionProgress, transition.fadeWindow)
                    : 1.0F;
            // Masked pixels are written as zero explicitly, since the full clear does not run on
            // every update.
            if (transitionMaskValue <= 0.0F) {
                state.pixels.m_84988_(x, y, 0);
                continue;
            }

            int framePixel = frame.pixels.m_84985_(x, y);
            float frameAlpha = ((framePixel >>> 24) & 255) / 255.0F;
            if (frameAlpha <= 0.0F) {
                state.pixels.m_84988_(x, y, 0);
            } else {
                state.pixels.m_84988_(x, y, packAlphaIntoPreparedAbgr(framePixel & 0x00FFFFFF, frameAlpha * transitionMaskValue));
                state.previousBasePixelIndices[state.previousBasePixelCount++] = index;
            }
        }
    }

    /**
     * Erases only the recorded pixels, which is much cheaper than clearing the whole texture each
     * update.
     */
    private static void clearPreviousBasePixels(DynamicTextureState state) {
        for (int i = 0; i < state.previousBasePixelCount; i++) {
            int index = state.previousBasePixelIndices[i];
            state.pixels.m_84988_(index % state.width, index / state.width, 0);
        }
        state.previousBasePixelCount = 0;
    }

    /**
     * Computes each base pixel's colour without alpha: scaled by overlay brightness, then pushed
     * brighter and toward white where source luminance is high. Pixel (0.5, 0.5, 0.5) with
     * brightness 1.2 and glow 1 has mask about 0.126 and becomes about 0.631 per channel.
     */
    private static void ensurePreparedBaseRgbCache(PatchSnapshot patch) {
        if (basePreparedSourceRgb.length != baseSampledSourcePixels.length) {
            basePreparedSourceRgb = new int[baseSampledSourcePixels.length];
            lastPreparedOverlayBrightness = Float.NaN;
            lastPreparedGlowStrength = Float.NaN;
        }
        // Exact float comparison works because both values come from the same clamped config read;
        // the NaN reset forces the first run.
        if (patch.overlayBrightness == lastPreparedOverlayBrightness && patch.glowStrength == lastPreparedGlowStrength) {
            return;
        }

        for (int i = 0; i < baseSampledSourcePixels.length; i++) {
            int sourcePixel = baseSampledSourcePixels[i];
            float sourceAlpha = ((sourcePixel >>> 24) & 255) / 255.0F;
            float sourceRed = abgrRed(sourcePixel);
            float sourceGreen = abgrGreen(sourcePixel);
            float sourceBlue = abgrBlue(sourcePixel);
            float glowMask = sourceAlpha * smoothstep(BASE_GLOW_LUMA_START, BASE_GLOW_LUMA_END, luminance(sourceRed, sourceGreen, sourceBlue));
            float red = clamp01(sourceRed * patch.overlayBrightness);
            float green = clamp01(sourceGreen * patch.overlayBrightness);
            float blue = clamp01(sourceBlue * patch.overlayBrightness);
            if (glowMask > 0.0F && patch.glowStrength > 0.0F) {
                red = clamp01(red * (1.0F + BASE_GLOW_BOOST * glowMask * patch.glowStrength));
                green = clamp01(green * (1.0F + BASE_GLOW_BOOST * glowMask * patch.glowStrength));
                blue = clamp01(blue * (1.0F + BASE_GLOW_BOOST * glowMask * patch.glowStrength));
                float whiteMix = BASE_GLOW_WHITE_MIX * glowMask * patch.glowStrength;
                red = lerp(red, 1.0F, whiteMix);
                green = lerp(green, 1.0F, whiteMix);
                blue = lerp(blue, 1.0F, whiteMix);
            }
            basePreparedSourceRgb[i] = packRgbAbgr(red, green, blue);
        }

        lastPreparedOverlayBrightness = patch.overlayBrightness;
        lastPreparedGlowStrength = patch.glowStrength;
    }

    /**
     * A signature change drops all frames and restarts; either way the preferred frame is built
     * first and then up to two more in cursor order.
     */
    private static void ensureSteadyBaseFramesCurrent(PatchSnapshot patch, int preferredFrameIndex) {
        String signature = buildSteadyBaseFramesSignature(patch);
        if (!signature.equals(steadyBaseFramesSignature) || steadyBaseFrames.length != BASE_STEADY_FRAME_COUNT) {
            closeSteadyBaseFrames();
            steadyBaseFrames = new StaticFrameTexture[BASE_STEADY_FRAME_COUNT];
            steadyBaseFramesSignature = signature;
            steadyBaseBuildCursor = 0;
            buildSteadyBaseFrameIfNeeded(preferredFrameIndex, patch);
            buildAdditionalSteadyBaseFrames(patch, 2);
            return;
        }

        buildSteadyBaseFrameIfNeeded(preferredFrameIndex, patch);
        buildAdditionalSteadyBaseFrames(patch, 2);
    }

    /**
     * Covers every input of a steady frame, including loop duration, so changing frequency also
     * rebuilds frames.
     */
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

    /**
     * Per active pixel, alpha = source alpha × texture alpha × (1 − spot mask × spot alpha):
     * source 0.8, texture alpha 0.5, full spot and spot alpha 0.6 give 0.16, so spots thin the
     * overlay out.
     */
    private static void fillSteadyBaseFrame(NativeImage pixels, float framePhase, PatchSnapshot patch) {
        clearTexture(pixels, baseTargetWidth, baseTargetHeight);
        for (int activeIndex = 0; activeIndex < baseActivePixelCount; activeIndex++) {
            int index = baseActivePixelIndices[activeIndex];
            int x = index % baseTargetWidth;
            int y = index / baseTargetWidth;
            float sourceAlpha = baseSampledSourceAlpha[index];
            float spotMask = chaoticPatchSpotMaskLooped(x + 0.5F, y + 0.5F, framePhase, patch);
            float localAlphaFactor = 1.0F - spotMask * patch.spotAlpha;
            float alpha = clamp01(sourceAlpha * patch.textureAlpha * localAlphaFactor * 1.0F);
            pixels.m_84988_(x, y, packAlphaIntoPreparedAbgr(basePreparedSourceRgb[index], alpha));
        }
    }

    // Maps the phase within the patch loop onto one of the 96 steady base frames.
    private static int resolveSteadyBaseFrameIndex(float timeSeconds, PatchSnapshot patch) {
        float loopDuration = max(patch.loopDurationSeconds, 0.0001F);
        float phase = fract(timeSeconds / loopDuration);
        return clampInt((int) Math.floor(phase * BASE_STEADY_FRAME_COUNT), 0, 95);
    }

    private static ResourceLocation steadyBaseFrameTextureId(int frameIndex) {
        StaticFrameTexture frame = steadyBaseFrame(frameIndex);
        return frame == null ? null : frame.textureId;
    }

    /**
     * Clamped indexing returns the nearest slot, which may still be null if not built yet.
     */
    private static StaticFrameTexture steadyBaseFrame(int frameIndex) {
        if (steadyBaseFrames.length == 0) {
            return null;
        }
        int safeIndex = clampInt(frameIndex, 0, steadyBaseFrames.length - 1);
        return steadyBaseFrames[safeIndex];
    }

    /**
     * Frame phase is index / 96, so slot 48 is half way through the loop.
     */
    private static void buildSteadyBaseFrameIfNeeded(int frameIndex, PatchSnapshot patch) {
        if (steadyBaseFrames.length == 0) {
            return;
        }
        int safeIndex = clampInt(frameIndex, 0, steadyBaseFrames.length - 1);
        if (steadyBaseFrames[safeIndex] != null) {
            return;
        }

        float framePhase = safeIndex / (float) BASE_STEADY_FRAME_COUNT;
        ResourceLocation frameTextureId = new ResourceLocation("crysismod", STEADY_BASE_TEXTURE_PATH_PREFIX + safeIndex);
        StaticFrameTexture frame = new StaticFrameTexture(frameTextureId, baseTargetWidth, baseTargetHeight);
        fillSteadyBaseFrame(frame.pixels, framePhase, patch);
        frame.upload();
        steadyBaseFrames[safeIndex] = frame;
    }

    /**
     * Advances the shared cursor, skipping built slots without spending budget.
     */
    private static void buildAdditionalSteadyBaseFrames(PatchSnapshot patch, int budget) {
        if (steadyBaseFrames.length == 0) {
            return;
        }
        int remaining = Math.max(budget, 0);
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
     * Resetting the signature guarantees the next ensure call rebuilds from scratch.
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

    /**
     * Unlike the plain steady frames, only one extra composite frame is built per call beyond the
     * preferred one.
     */
    private static void ensureSteadyBaseCompositeFramesCurrent(
            PatchSnapshot patch,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            int preferredFrameIndex
    ) {
        String signature = buildSteadyBaseCompositeFramesSignature(patch, overlayState);
        if (!signature.equals(steadyBaseCompositeFramesSignature)
                || steadyBaseCompositeFrames.length != BASE_STEADY_FRAME_COUNT) {
            closeSteadyBaseCompositeFrames();
            steadyBaseCompositeFrames = new StaticFrameTexture[BASE_STEADY_FRAME_COUNT];
            steadyBaseCompositeFramesSignature = signature;
            steadyBaseCompositeBuildCursor = 0;
        }
        buildSteadyBaseCompositeFrameIfNeeded(preferredFrameIndex, patch, overlayState);
        buildAdditionalSteadyBaseCompositeFrames(patch, overlayState, 1);
    }

    /**
     * Extends the steady signature with the armor texture, its sample count, tint, alpha and UV
     * coverage, since all of these end up baked into composite frames.
     */
    private static String buildSteadyBaseCompositeFramesSignature(
            PatchSnapshot patch,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState
    ) {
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
        return steadyBaseCompositeFrames[clampInt(frameIndex, 0, steadyBaseCompositeFrames.length - 1)];
    }

    private static void buildSteadyBaseCompositeFrameIfNeeded(
            int frameIndex,
            PatchSnapshot patch,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState
    ) {
        // Without armor samples at the current size the slot stays null and callers fall back to
        // the plain base texture.
        if (steadyBaseCompositeFrames.length == 0 || baseArmorSampledPixels.length != baseTargetWidth * baseTargetHeight) {
            return;
        }
        int safeIndex = clampInt(frameIndex, 0, steadyBaseCompositeFrames.length - 1);
        if (steadyBaseCompositeFrames[safeIndex] != null) {
            return;
        }
        ResourceLocation textureId = new ResourceLocation(
                "crysismod",
                STEADY_BASE_COMPOSITE_TEXTURE_PATH_PREFIX + safeIndex
        );
        StaticFrameTexture frame = new StaticFrameTexture(textureId, baseTargetWidth, baseTargetHeight);
        fillSteadyBaseCompositeFrame(
                frame.pixels,
                safeIndex / (float) BASE_STEADY_FRAME_COUNT,
                patch,
                overlayState
        );
        frame.upload();
        steadyBaseCompositeFrames[safeIndex] = frame;
    }

    /**
     * Steady composite frames are built with the transition mask off, so every active pixel is
     * fully overlaid.
     */
    private static void fillSteadyBaseCompositeFrame(
            NativeImage pixels,
            float framePhase,
            PatchSnapshot patch,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState
    ) {
        fillBaseCompositeTexture(pixels, framePhase, patch, overlayState, false);
    }

    /**
     * On first use copies all base armor pixels; later calls restore only pixels overlaid last
     * time. It then overlays from the steady composite frame when available, and otherwise
     * computes the tinted overlay per pixel.
     */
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
            for (int index = 0; index < baseArmorSampledPixels.length; index++) {
                state.pixels.m_84988_(index % state.width, index / state.width, baseArmorSampledPixels[index]);
            }
            state.baseCompositeInitialized = true;
            state.previousBasePixelCount = 0;
        } else {
            restorePreviousBaseCompositeOverlayPixels(state);
        }

        StaticFrameTexture steadyCompositeFrame = steadyBaseCompositeFrame(steadyFrameIndex);
        if (steadyCompositeFrame != null && steadyCompositeFrame.pixels != null) {
            fillBaseCompositeTransitionFromSteadyFrame(state, steadyCompositeFrame, overlayState);
            return;
        }

        // Fallback when the steady composite frame is missing: the overlay is computed directly
        // with the same formula as fillBaseCompositeTexture.
        float framePhase = steadyFrameIndex / (float) BASE_STEADY_FRAME_COUNT;
        float globalOverlayAlpha = clamp01(overlayState.alpha());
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
            state.previousBasePixelIndices[state.previousBasePixelCount++] = index;
        }
    }

    /**
     * Blends each active pixel from plain armor toward the full composite by its transition mask;
     * with mask 0.5, a channel of 100 in armor and 200 in the composite gives 150.
     */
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
            int compositedPixel = transitionMask >= 0.9999F ? fullPixel : lerpAbgr(basePixel, fullPixel, transitionMask);
            // Pixels that end up equal to the armor are not recorded, which keeps the restore list
            // short.
            if (compositedPixel == basePixel) {
                continue;
            }
            state.pixels.m_84988_(x, y, compositedPixel);
            state.previousBasePixelIndices[state.previousBasePixelCount++] = index;
        }
    }

    /**
     * Puts back the armor pixel at each recorded index, undoing the last overlay without recopying
     * the whole texture.
     */
    private static void restorePreviousBaseCompositeOverlayPixels(DynamicTextureState state) {
        for (int i = 0; i < state.previousBasePixelCount; i++) {
            int index = state.previousBasePixelIndices[i];
            state.pixels.m_84988_(index % state.width, index / state.width, baseArmorSampledPixels[index]);
        }
        state.previousBasePixelCount = 0;
    }

    /**
     * Fills with base armor, then source-over blends the tinted overlay at active pixels. Tint is
     * clamped to 0..2, so a channel can be doubled before packAbgr clamps it to 1.
     */
    private static void fillBaseCompositeTexture(
            NativeImage pixels,
            float framePhase,
            PatchSnapshot patch,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            boolean transitionActive
    ) {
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
            int basePixel = pixels.m_84985_(x, y);
            pixels.m_84988_(x, y, compositeSourceOver(basePixel, tintedOverlay));
        }
    }

    /**
     * Advances the composite cursor, skipping built slots without spending budget.
     */
    private static void buildAdditionalSteadyBaseCompositeFrames(
            PatchSnapshot patch,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            int budget
    ) {
        int remaining = Math.max(0, budget);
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

    /**
     * Erases last frame's pulse pixels, then if pulses are visible and enabled stamps all live
     * waves into the core and glow buffers and turns each touched index into a pixel, recording it
     * for the next erase.
     */
    private static void fillPulseTexture(
            DynamicTextureState state,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            float timeSeconds,
            boolean transitionSensitive,
            boolean pulsesVisible,
            float pulseSpawnCutoffTimeSeconds
    ) {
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
        float transitionProgress = overlayState == null ? 1.0F : clamp01(overlayState.transitionProgress());
        state.hasVisiblePulseContent = false;
        for (int i = 0; i < state.finalTouchedCount; i++) {
            int index = state.finalTouchedIndices[i];
            int x = index % state.width;
            int y = index / state.width;
            float sourceAlpha = clamp01(pulseSampledSourceAlpha[index]);
            // Touched pixels under a near-transparent overlay are zeroed instead of drawn.
            if (sourceAlpha < PULSE_SOURCE_ALPHA_THRESHOLD) {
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
            // Multiplying by source alpha fades pulses where the overlay itself is translucent.
            float coreAlpha = clamp01(pulseCore * 1.0F * sourceAlpha);
            float glowAlpha = clamp01(pulseGlow * 1.0F * sourceAlpha);
            float combinedAlpha = max(coreAlpha, glowAlpha);
            if (combinedAlpha < COMPAT_PULSE_MIN_ALPHA) {
                state.pixels.m_84988_(x, y, 0);
                if (state.secondaryPixels != null) {
                    state.secondaryPixels.m_84988_(x, y, 0);
                }
                continue;
            }
            if (combinedAlpha <= 0.0001F) {
                state.pixels.m_84988_(x, y, 0);
                if (state.secondaryPixels != null) {
                    state.secondaryPixels.m_84988_(x, y, 0);
                }
                continue;
            }
            state.pixels.m_84988_(x, y, packCombinedPulseAbgr(pulse, coreAlpha, glowAlpha));
            if (state.secondaryPixels != null) {
                state.secondaryPixels.m_84988_(x, y, 0);
            }
            // Recording the index lets clearPreviousPulsePixels erase exactly this pixel next
            // time.
            state.previousPulsePixelIndices[state.previousPulsePixelCount++] = index;
            state.hasVisiblePulseContent = true;
        }
    }

    /**
     * Interval 0.5 s, duration 1.2 s, t = 1.3 s: generation 2 (age 0.3, progress 0.25, stamp 11)
     * and generation 1 (age 0.8, stamp 31) are drawn, generation 0 is too old. Generations
     * triggering before zero or after the spawn cutoff are skipped.
     */
    private static void renderCompatPulseBuffers(DynamicTextureState state, PulseRuntimeConfig pulse, float timeSeconds, float pulseSpawnCutoffTimeSeconds) {
        float baseGeneration = (float) Math.floor(timeSeconds / pulse.intervalSeconds);
        for (int waveIndex = 0; waveIndex < MAX_COMPAT_OVERLAPPING_WAVES; waveIndex++) {
            float generation = baseGeneration - waveIndex;
            float triggerTime = generation * pulse.intervalSeconds;
            if (triggerTime < 0.0F || triggerTime > pulseSpawnCutoffTimeSeconds) {
                continue;
            }
            float age = timeSeconds - triggerTime;
            if (age < 0.0F || age > pulse.durationSeconds) {
                continue;
            }
            float progress = clamp01(age / pulse.durationSeconds);
            int frameIndex = clampInt((int) Math.floor(progress * 47.0F), 0, 47);
            // With merging, each wave first builds a distance-union profile, which
            // finalizeMergedPulseWave turns into buffer values; separate waves still combine by
            // max.
            if (pulse.mergingEnabled) {
                beginPulseWave(state);
            }
            for (int centerIndex = 0; centerIndex < pulse.centerCount; centerIndex++) {
                // The variant rotates with centre and wave, so nearby centres and successive waves
                // differ: centre 5 in wave 2 uses variant 3.
                int variantIndex = (centerIndex + waveIndex) % PULSE_STAMP_VARIANT_COUNT;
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

    /**
     * Scratch output of the ring profile functions, overwritten for every subsample.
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
     * Reads pulse config into one record, scaling pixel sizes by the state's size relative to the
     * centre set's texture; it also writes scaled centre coordinates into the state. Debug
     * force-visible replaces config with fixed values and turns merging off.
     */
    private static PulseRuntimeConfig pulseRuntimeConfig(DynamicTextureState state) {
        boolean debugForceVisible = NanoGeoClientConfig.armorModePulseDebugForceVisible();
        boolean enabled = debugForceVisible || NanoGeoClientConfig.armorModePulseEnabled();

        NanoGeoArmorModePulseCenterSet centerSet = NanoGeoArmorModePulseCenters.INSTANCE.centers();

        // Force-visible debug caps the centre count at 8.
        int configuredMaxCenters = debugForceVisible
                ? Math.min(8, NanoGeoArmorModePulseCenters.SHADER_MAX_CENTERS)
                : NanoGeoClientConfig.armorModePulseMaxCenters();

        int centerCount = Math.min(
                NanoGeoArmorModePulseCenters.INSTANCE.shaderCenterCount(configuredMaxCenters),
                centerSet.centerCount()
        );

        if (!enabled || centerCount <= 0) {
            return PulseRuntimeConfig.disabled();
        }

        // Without a known centre-set texture size, the state's own size is used and the scale
        // becomes 1.
        float centerTextureWidth = centerSet.textureWidth() > 0
                ? (float) centerSet.textureWidth()
                : state.width;

        float centerTextureHeight = centerSet.textureHeight() > 0
                ? (float) centerSet.textureHeight()
                : state.height;

        float scaleX = state.width / centerTextureWidth;
        float scaleY = state.height / centerTextureHeight;
        // Averages the two axis scales: centres authored on 64x64 drawn at 128x128 give 2,
        // doubling radii and widths.
        float radialScale = max((scaleX + scaleY) * 0.5F, 0.0001F);

        for (int i = 0; i < centerCount; i++) {
            NanoGeoArmorModePulseCenterSet.Center center = centerSet.centers().get(i);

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

    /**
     * Clamps in source pixels before scaling: 120 px with scale 0.5 gives 96 × 0.5 = 48.
     */
    private static float clampCompatPulseRadius(float radiusPx, float radialScale) {
        return clamp(radiusPx, 0.0F, MAX_COMPAT_PULSE_RADIUS_PX) * radialScale;
    }

    /**
     * Scales about a half-pixel offset: coordinate 10.5 with scale 2 becomes 20.5.
     */
    private static float scalePulseCenterCoordinate(float coordinate, float scale) {
        return (coordinate - 0.5F) * scale + 0.5F;
    }

    /**
     * A changed signature only allocates empty stamp slots; stamps are built later. Size comes
     * from the largest ring reach: reach 20.3 gives ceil 21 × 2 + 6 = 48 pixels with centre 23.5.
     */
    private static void ensurePulseStampFramesCurrent(PulseRuntimeConfig pulse) {
        String signature = buildPulseStampSignature(pulse);

        if (signature.equals(pulseStampSignature) && pulseStampFrames.length == PULSE_STAMP_VARIANT_COUNT) {
            return;
        }

        closePulseStampFrames();

        pulseStampFrames = new PulseStampFrame[PULSE_STAMP_VARIANT_COUNT][PULSE_STAMP_FRAME_COUNT];
        pulseStampSignature = signature;

        float maxReach = pulseMaxReach(pulse, pulse.endRadiusPx);

        pulseStampFrameSize = Math.max(8, (int) Math.ceil(maxReach) * 2 + 6);
        pulseStampFrameCenter = pulseStampFrameSize * 0.5F - 0.5F;
        pulseStampBuildCursor = 0;

        if (NanoGeoClientConfig.debugArmorModeOverlay()) {
            LOGGER.info(
                    "[CrysisMod][ArmorModePerf] pulseStampCacheReset frameSize={} variants={} frames={} centerCount={} merging={} electric={}",
                    pulseStampFrameSize,
                    PULSE_STAMP_VARIANT_COUNT,
                    PULSE_STAMP_FRAME_COUNT,
                    pulse.centerCount,
                    pulse.mergingEnabled,
                    pulse.electric
            );
        }
    }

    /**
     * Builds one stamp: progress = frame / 47, radius interpolated from start to end, and fade =
     * (1 − progress)^fadePower, so frame 24 with power 1.5 has progress about 0.51 and fade about
     * 0.34. The variant index only changes the seed for the electric shape.
     */
    private static PulseStampFrame buildPulseStampFrame(int variantIndex, int frameIndex, PulseRuntimeConfig pulse) {
        if (pulseStampFrames.length != PULSE_STAMP_VARIANT_COUNT || pulseStampFrameSize <= 0) {
            ensurePulseStampFramesCurrent(pulse);
        }

        int safeVariant = clampInt(variantIndex, 0, 3);
        int safeFrame = clampInt(frameIndex, 0, 47);

        PulseStampFrame[] variantFrames = pulseStampFrames[safeVariant];

        if (variantFrames == null || variantFrames.length != PULSE_STAMP_FRAME_COUNT) {
            variantFrames = new PulseStampFrame[PULSE_STAMP_FRAME_COUNT];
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

        float variantSeed = safeVariant * 17.417F + 3.14159F;
        float progress = (float) safeFrame / Math.max(47, 1);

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
                    // Four subsamples at quarter offsets are evaluated per pixel and averaged by
                    // the 0.25 factors below.
                    float dy = y + (sampleY == 0 ? 0.25F : 0.75F) - center;

                    for (int sampleX = 0; sampleX < 2; sampleX++) {
                        float dx = x + (sampleX == 0 ? 0.25F : 0.75F) - center;
                        float angle = (float) Math.atan2(dy, dx);

                        boolean active = pulse.electric
                                ? electricRingProfile(dx, dy, radius, fade, angle, variantSeed, COMPAT_PULSE_STAMP_SCREEN_FOOTPRINT, pulse, profile)
                                : simpleRingProfile(dx, dy, radius, fade, COMPAT_PULSE_STAMP_SCREEN_FOOTPRINT, pulse, profile);

                        // With merging, pixels inside the ring are kept with zero core and glow so
                        // the union can still choose the nearest ring edge there.
                        boolean mergeFieldActive = pulse.mergingEnabled
                                && profile.signedDistance <= profile.glowLimit + profile.glowSoftness;

                        if (!active && !mergeFieldActive) {
                            continue;
                        }

                        profileActive = true;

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

                core *= 0.25F;
                glow *= 0.25F;

                // Pixels with no profile, or with negligible light when merging is off, are not
                // stored at all.
                if (!profileActive || (core <= 0.0001F && glow <= 0.0001F && !pulse.mergingEnabled)) {
                    continue;
                }

                int index = y * frameSize + x;

                frame.core[index] = core;
                frame.glow[index] = glow;
                // The stored profile is the one from the last evaluated subsample.
                frame.signedDistance[index] = profile.signedDistance;
                frame.coreHalfWidth[index] = profile.coreHalfWidth;
                frame.glowLimit[index] = profile.glowLimit;
                frame.coreSoftness[index] = profile.coreSoftness;
                frame.glowSoftness[index] = profile.glowSoftness;
                frame.brightnessFactor[index] = profile.brightnessFactor;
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

    /**
     * The cursor runs over all variant-frame pairs: cursor 100 is variant 2, frame 4; only missing
     * stamps spend budget.
     */
    private static void buildAdditionalPulseStampFrames(PulseRuntimeConfig pulse, int budget) {
        if (pulseStampFrames.length != PULSE_STAMP_VARIANT_COUNT) {
            return;
        }

        int totalFrames = 192;
        int remaining = Math.max(0, budget);

        while (remaining > 0 && pulseStampBuildCursor < totalFrames) {
            int cursor = pulseStampBuildCursor++;
            int variantIndex = cursor / PULSE_STAMP_FRAME_COUNT;
            int frameIndex = cursor % PULSE_STAMP_FRAME_COUNT;

            PulseStampFrame[] variantFrames = pulseStampFrames[variantIndex];

            if (variantFrames == null || variantFrames[frameIndex] == null) {
                buildPulseStampFrame(variantIndex, frameIndex, pulse);
                remaining--;
            }
        }
    }

    /**
     * True only when every variant holds all 48 stamps.
     */
    private static boolean pulseStampFramesComplete() {
        if (pulseStampFrames.length != PULSE_STAMP_VARIANT_COUNT) {
            return false;
        }

        for (int variantIndex = 0; variantIndex < PULSE_STAMP_VARIANT_COUNT; variantIndex++) {
            PulseStampFrame[] variantFrames = pulseStampFrames[variantIndex];

            if (variantFrames == null || variantFrames.length != PULSE_STAMP_FRAME_COUNT) {
                return false;
            }

            for (int frameIndex = 0; frameIndex < PULSE_STAMP_FRAME_COUNT; frameIndex++) {
                if (variantFrames[frameIndex] == null) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Lists every setting that shapes a stamp, including the fixed merge model tag, so a change to
     * any of them rebuilds the stamp cache.
     */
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

    /**
     * Returns null for a stamp not built yet; callers skip that ring for this frame.
     */
    private static PulseStampFrame pulseStampFrame(int variantIndex, int frameIndex) {
        if (pulseStampFrames.length == 0) {
            return null;
        }

        int safeVariant = clampInt(variantIndex, 0, pulseStampFrames.length - 1);
        PulseStampFrame[] variantFrames = pulseStampFrames[safeVariant];

        if (variantFrames == null || variantFrames.length == 0) {
            return null;
        }

        int safeFrame = clampInt(frameIndex, 0, variantFrames.length - 1);
        return variantFrames[safeFrame];
    }

    /**
     * Stamps hold only Java arrays, so dropping the references is enough to release them.
     */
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
        // Aligns the stamp's centre with the pulse centre: centre 40.5 with stamp centre 23.5
        // starts at 17, so local pixel 23 lands on 40.
        int startX = (int) Math.floor(centerX - frame.centerX);
        int startY = (int) Math.floor(centerY - frame.centerY);

        for (int activeIndex = 0; activeIndex < frame.activeCount; activeIndex++) {
            int localIndex = frame.activeIndices[activeIndex];
            int localX = localIndex % frame.width;
            int localY = localIndex / frame.width;
            int targetY = startY + localY;

            // Stamp pixels outside the texture are clipped individually, so rings near an edge are
            // drawn partially.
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
            if (pulseSampledSourceAlpha[targetIndex] < PULSE_SOURCE_ALPHA_THRESHOLD) {
                continue;
            }

            // Merging collects distance profiles for the wave; otherwise the stamp's precomputed
            // light goes straight to the buffers.
            if (pulse.mergingEnabled) {
                writeMergedPulseProfile(state, targetIndex, frame, localIndex);
            } else {
                writeFinalPulseContribution(state, targetIndex, core, glow, false);
            }
        }
    }

    /**
     * Zeroes only pixels recorded in the previous pass, in both images when a secondary one
     * exists.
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
     * Resets only buffer entries touched last frame, then advances frameStamp; an entry counts as
     * touched this frame only when its finalStamp equals frameStamp, so the arrays need no full
     * clear except when the counter reaches Integer.MAX_VALUE.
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

        if (state.frameStamp == Integer.MAX_VALUE) {
            for (int i = 0; i < state.finalStamp.length; i++) {
                state.finalStamp[i] = 0;
            }

            state.frameStamp = 1;
        }
    }

    /**
     * Same generation-stamp scheme per wave: only indices touched by the last wave are reset.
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

    /**
     * The first write to an index in a frame records it and resets its values; later writes keep
     * the maximum, so overlapping rings do not add up past the brightest one.
     */
    private static void writeFinalPulseContribution(
            DynamicTextureState state,
            int index,
            float core,
            float glow,
            boolean mergingEnabled
    ) {
        if (state.finalStamp[index] != state.frameStamp) {
            state.finalStamp[index] = state.frameStamp;
            state.finalTouchedIndices[state.finalTouchedCount++] = index;
            state.coreBuffer[index] = 0.0F;
            state.glowBuffer[index] = 0.0F;
            state.mergeOverlapCount[index] = 1;
        } else if (mergingEnabled && (core > 0.0001F || glow > 0.0001F)) {
            state.mergeOverlapCount[index]++;
        }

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

        // The first stamp reaching this pixel in the wave sets its profile; later ones only raise
        // the overlap count and may replace it.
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

    /**
     * Turns each pixel's union profile into light. Overlap factor is 0 for one ring, 0.5 for two
     * and 1 for three or more, so with brightness boost 0.6 a triple overlap is 1.6 times brighter
     * and its glow is widened by merge strength.
     */
    private static void finalizeMergedPulseWave(DynamicTextureState state, PulseRuntimeConfig pulse) {
        for (int i = 0; i < state.waveTouchedCount; i++) {
            int index = state.waveTouchedIndices[i];

            if (state.mergeOverlapCount[index] <= 0) {
                continue;
            }

            float ringDistance = Math.abs(state.unionDistance[index]);
            int overlapCount = state.mergeOverlapCount[index];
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

            if (overlapCount > 1 && pulse.mergeStrength > 0.0F) {
                glow = min(1.0F, glow * (1.0F + pulse.mergeStrength * overlapFactor));
            }

            writeFinalPulseContribution(
                    state,
                    index,
                    clamp01(core * pulse.coreAlpha * brightnessFactor),
                    clamp01(glow * pulse.glowAlpha * brightnessFactor),
                    false
            );
        }
    }

    /**
     * Copies all profile fields together so the union never mixes values from two different rings.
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

    /**
     * Signed distance is distance from centre minus radius: dx 3, dy 4 at radius 4 gives 1, one
     * pixel outside. Widths are floored by the footprint minimums, and the return is true within
     * glow limit plus softness of the ring.
     */
    private static boolean simpleRingProfile(
            float dx,
            float dy,
            float radius,
            float fade,
            float screenFootprint,
            PulseRuntimeConfig pulse,
            PulseProfile out
    ) {
        float authoredCoreHalfWidth = max(pulse.coreWidthPx, 0.0001F) * 0.5F;
        float authoredGlowLimit = authoredCoreHalfWidth + max(pulse.glowRadiusPx, 0.0F);
        float authoredCoreSoftness = max(pulse.coreSoftnessPx, 0.0001F);
        float authoredGlowSoftness = max(pulse.glowSoftnessPx, 0.0001F);

        float signedDistance = (float) Math.sqrt((dx * dx) + (dy * dy)) - radius;
        float minVisibleCoreHalfWidth = screenFootprint * 0.18F;
        float minVisibleGlowLimit = screenFootprint * 0.35F;

        out.signedDistance = signedDistance;
        out.coreHalfWidth = max(authoredCoreHalfWidth, minVisibleCoreHalfWidth);
        out.glowLimit = max(authoredGlowLimit, out.coreHalfWidth + minVisibleGlowLimit);
        out.coreSoftness = max(authoredCoreSoftness, screenFootprint * 0.25F);
        out.glowSoftness = max(authoredGlowSoftness, screenFootprint * 0.4F);
        out.brightnessFactor = fade * max(pulse.brightness, 0.0F);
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
        float ringRotation = fract((float) Math.sin(centerSeed) * 43758.547F) * TAU;

        // 2. Apply the bounded rotation offset to the angular phase used for noise sampling
        float baseDirNoiseIndex = angle + (ringRotation * pulse.patternRotationRandomness);

        float frequencyControl = max(pulse.distortionFrequency, 0.0F);

        // 3. Sample the radius noise using the rotated-and-bounded index
        float radiusNoise = pulsePeriodicElectricNoise(baseDirNoiseIndex, centerSeed, frequencyControl);

        // 4. Sample all other parameters using the same rotated-and-bounded index
        float widthNoise = pulsePeriodicElectricNoise01(baseDirNoiseIndex + 1.7F, centerSeed + 3.1F, frequencyControl);
        float brightnessNoise = pulsePeriodicElectricNoise01(baseDirNoiseIndex + 3.1F, centerSeed + 5.7F, frequencyControl);
        float edgeNoise = pulsePeriodicElectricNoise01(baseDirNoiseIndex + 5.3F, centerSeed + 7.9F, frequencyControl);

        // Small rings get less variation: with distortion 2, core width 1 and glow 3 the soft
        // radius is 25, so at radius 5 stability is about 0.10 and distortion strength about 0.19.
        float shapeStability = pulseShapeStability(radius, max(pulse.distortionPx, 0.0F), pulse.coreWidthPx, pulse.glowRadiusPx);
        float distortionStrength = lerp(0.10F, 1.0F, shapeStability);
        float widthVariationStrength = pulse.widthVariation * lerp(0.25F, 1.0F, shapeStability);
        float brightnessVariationStrength = pulse.brightnessVariation * lerp(0.55F, 1.0F, shapeStability);
        float energyVariationStrength = pulse.energyVariation * lerp(0.60F, 1.0F, shapeStability);
        float roughness = pulse.edgeRoughness * lerp(0.20F, 1.0F, shapeStability);

        float distortion = radiusNoise * max(pulse.distortionPx, 0.0F) * distortionStrength;
        float distortedRadius = radius + distortion;
        float signedDistance = (float) Math.sqrt((dx * dx) + (dy * dy)) - distortedRadius;

        // With width variation 1 at full stability the width multiplier spans 0.55 to 1.85 around
        // the ring, and it never goes below 0.55.
        float localWidthMul = lerp(1.0F - (widthVariationStrength * 0.45F), 1.0F + (widthVariationStrength * 0.85F), widthNoise);
        localWidthMul = max(localWidthMul, 0.55F);

        float localBrightness = lerp(1.0F - brightnessVariationStrength, 1.0F + brightnessVariationStrength, brightnessNoise);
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

        // Roughness 0 gives a constant mix of 0.5; roughness 1 lets edge noise move the softness
        // across its whole range.
        float edgeMix = edgeNoise * roughness + (1.0F - roughness) * 0.5F;
        out.coreSoftness = max(authoredCoreSoftness * lerp(0.75F, 1.50F, edgeMix), screenFootprint * 0.25F);
        out.glowSoftness = max(authoredGlowSoftness * lerp(0.80F, 1.80F, edgeMix), screenFootprint * 0.40F);
        out.brightnessFactor = fade * max(pulse.brightness, 0.0F) * localBrightness * localEnergy;
        return Math.abs(out.signedDistance) <= out.glowLimit + out.glowSoftness;
    }

    /**
     * Upper bound on how far a ring reaches, used to size stamps: radius plus distortion, glow
     * limit, glow softness, width variation share of the glow limit, and a 3-pixel margin.
     */
    private static float pulseMaxReach(
            PulseRuntimeConfig pulse,
            float radius
    ) {
        float authoredCoreHalfWidth = max(pulse.coreWidthPx, 0.0001F) * 0.5F;
        float authoredGlowLimit = authoredCoreHalfWidth + max(pulse.glowRadiusPx, 0.0F);
        float authoredGlowSoftness = max(pulse.glowSoftnessPx, 0.0001F);
        float distortion = pulse.electric ? max(pulse.distortionPx, 0.0F) : 0.0F;
        float widthVariation = pulse.electric ? (max(pulse.widthVariation, 0.0F) * authoredGlowLimit) : 0.0F;
        return radius + distortion + authoredGlowLimit + authoredGlowSoftness + widthVariation + 3.0F;
    }

    /**
     * Repeats the generation scan of renderCompatPulseBuffers without a spawn cutoff, so it
     * answers whether any wave is alive at this time.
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
        float baseGeneration = (float) Math.floor(timeSeconds / intervalSeconds);

        for (int waveIndex = 0; waveIndex < MAX_COMPAT_OVERLAPPING_WAVES; waveIndex++) {
            float generation = baseGeneration - waveIndex;
            float triggerTime = generation * intervalSeconds;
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
     * While activating the transition runs until progress nears 1; while deactivating, until it
     * nears 0.
     */
    private static boolean isTransitionActive(NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        if (overlayState == null || !overlayState.enabled()) {
            return false;
        }

        float progress = clamp01(overlayState.transitionProgress());
        if (overlayState.armorModeActive()) {
            return progress < 0.9999F;
        }
        return progress > 0.0001F;
    }

    private static int resolveBaseUpdateStep(long nowMillis) {
        int baseUpdateIntervalMillis = Math.max(16, NanoGeoClientConfig.armorModeDynamicTextureCompatUpdateIntervalMillis());
        return (int) (nowMillis / baseUpdateIntervalMillis);
    }

    /**
     * Loop length is 4 / frequency with a 0.75 s floor: frequency 2 gives 2 s, frequency 10 gives
     * 0.75 s.
     */
    private static float patchLoopDurationSeconds() {
        return max(0.75F, 4.0F / max(NanoGeoClientConfig.armorModePatchFrequency(), 0.1F));
    }

    /**
     * Byte 128 means a start near 0.502; with fade 0.3 at progress 0.65 the ramp is about half
     * way, giving a mask near 0.49.
     */
    private static float transitionMaskForDelayByte(int delayByte, float progress, float fadeWindow) {
        float delay = (delayByte & 0xFF) / 255.0F;
        return smoothstep(delay, delay + fadeWindow, clamp01(progress));
    }

    /**
     * Exposes one unlooped patch layer with explicit parameters for callers outside this class.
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

    /**
     * Time-based version of the spot mask: three layers of small, middle and large cells, each
     * with its own speed and seed, combined by max; threshold = 1 − density.
     */
    private static float chaoticPatchSpotMask(float pixelX, float pixelY, float timeSeconds, PatchSnapshot patch) {
        float midSize = lerp(patch.minSizePx, patch.maxSizePx, 0.5F);
        float threshold = 1.0F - patch.density;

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

        return clamp01(max(layerC, max(layerB, layerA)));
    }

    /**
     * Looped version used for cached frames: the layers advance by whole cycle counts per loop, so
     * the last frame joins the first.
     */
    private static float chaoticPatchSpotMaskLooped(float pixelX, float pixelY, float framePhase, PatchSnapshot patch) {
        float midSize = lerp(patch.minSizePx, patch.maxSizePx, 0.5F);
        float threshold = 1.0F - patch.density;

        float layerA = patchLayerActivityLooped(
                pixelX,
                pixelY,
                patch.minSizePx,
                19.0F,
                threshold,
                framePhase,
                LOOPED_LAYER_A_CYCLES,
                patch.variant
        );
        float layerB = patchLayerActivityLooped(
                pixelX,
                pixelY,
                midSize,
                43.0F,
                threshold,
                framePhase,
                LOOPED_LAYER_B_CYCLES,
                patch.variant
        );
        float layerC = patchLayerActivityLooped(
                pixelX,
                pixelY,
                patch.maxSizePx,
                71.0F,
                threshold,
                framePhase,
                LOOPED_LAYER_C_CYCLES,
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

    /**
     * Splits space into square cells; each cell runs its own timeline offset by up to four cycles,
     * a hash decides per cycle whether it lights up, and strength varies 0.72..1. Pixel x 13.5
     * with seed 19 and block 6 shifts to about 20.53, cell 3.
     */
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

        float cellX = (float) Math.floor(shiftedX / blockSizePx);
        float cellY = (float) Math.floor(shiftedY / blockSizePx);

        float phaseOffset = hash21(cellX + seed * 1.31F, cellY + seed * 2.17F) * 4.0F;
        float timeline = timeSeconds * speed + phaseOffset;
        float cycleIndex = (float) Math.floor(timeline);
        float cyclePhase = fract(timeline);

        float gate = hash21(cellX + seed + cycleIndex * 0.6180339F, cellY + seed * 0.73F + cycleIndex * 0.113F) >= threshold ? 1.0F : 0.0F;
        float strength = lerp(0.72F, 1.0F, hash21(cellX + seed * 3.11F, cellY + cycleIndex + 17.0F));

        return gate * patchCycleEnvelope(cyclePhase) * strength;
    }

    /**
     * Each cell gets an index 0..9 and lights during round(density × 10) of every 10 cycles:
     * density 0.3 lights 3 slots, and the index shifts which cycles those are.
     */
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
        float archetypeIndex = (float) Math.floor(hash21(cellX + seed * 2.47F, cellY + seed * 0.61F) * 10.0F);
        float archetypeNormalized = (archetypeIndex + 0.5F) / 10.0F;

        // Per-cell phase offset so neighbouring cells do not pulse in sync
        float phaseOffset = hash21(cellX + seed * 1.31F, cellY + seed * 2.17F);
        float timeline = timeSeconds * speed + phaseOffset;
        float cycleIndex = (float) Math.floor(timeline);
        float cyclePhase = fract(timeline);

        float density = clamp01(1.0F - threshold);
        int activeCycleCount = clampInt((int) Math.floor(density * 10.0F + 0.5F), 0, 10);
        if (activeCycleCount <= 0) {
            return 0.0F;
        }

        int cycleSlot = (int) mod(cycleIndex + archetypeIndex, 10.0F);
        float cycleMask = cycleSlot < activeCycleCount ? 1.0F : 0.0F;
        float strength = lerp(0.72F, 1.0F, archetypeNormalized);
        return patchCycleEnvelope(cyclePhase) * cycleMask * strength;
    }

    /**
     * Cycle indices wrap modulo loopCycleCount so the gate pattern repeats every loop: 5 cycles at
     * phase 0.9 with offset 0.3 give timeline 4.8, slot 4 and cycle phase 0.8.
     */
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
        int cycleSlot = clampInt((int) Math.floor(mod(timeline, loopCycleCount)), 0, Math.max(loopCycleCount - 1, 0));
        float cyclePhase = fract(timeline);

        float gate = hash21(cellX + seed + cycleSlot * 0.6180339F, cellY + seed * 0.73F + cycleSlot * 0.113F) >= threshold ? 1.0F : 0.0F;
        float strength = lerp(0.72F, 1.0F, hash21(cellX + seed * 3.11F, cellY + cycleSlot + 17.0F));
        return gate * patchCycleEnvelope(cyclePhase) * strength;
    }

    /**
     * Looped form of the fixed-slot variant; the wrapped cycle index plus the cell index selects
     * one of 10 slots.
     */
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

        int cycleSlot = (localCycleIndex + (int) archetypeIndex) % 10;
        float cycleMask = cycleSlot < activeCycleCount ? 1.0F : 0.0F;
        float strength = lerp(0.72F, 1.0F, archetypeNormalized);
        return patchCycleEnvelope(cyclePhase) * cycleMask * strength;
    }

    /**
     * Soft-cloud variant: the hash gate is tested first, and lit cells use a cloud shape from
     * cloudPatchShapeAlpha instead of filling the whole square.
     */
    private static float patchLayerActivitySoftCloud(
            float pixelX,
            float pixelY,
            float blockSizePx,
            float speed,
            float seed,
            float threshold,
            float timeSeconds
    ) {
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
        if (gate <= 0.0F) {
            return 0.0F;
        }

        float strength = lerp(0.78F, 1.0F, hash21(cellX + seed * 3.11F, cellY + cycleIndex + 17.0F));
        float shape = cloudPatchShapeAlpha(localX, localY, blockSizePx, cellX, cellY, seed);
        return gate * patchCycleEnvelope(cyclePhase) * strength * shape;
    }

    /**
     * Looped soft-cloud variant using the same wrapped cycle index as the other looped layers.
     */
    private static float patchLayerActivitySoftCloudLooped(
            float pixelX,
            float pixelY,
            float blockSizePx,
            float seed,
            float threshold,
            float framePhase,
            int loopCycleCount) {
        float safeBlockSize = max(blockSizePx, 0.0001F);
        float offsetX = seed * 0.37F;
        float offsetY = seed * 0.19F;
        float localX = (pixelX + offsetX) / safeBlockSize;
        float localY = (pixelY + offsetY) / safeBlockSize;
        float cellX = (float) Math.floor(localX);
        float cellY = (float) Math.floor(localY);
        float patchU = fract(localX);
        float patchV = fract(localY);
        float cycleOffset = hash21(cellX + seed * 1.31F, cellY + seed * 2.17F);
        float warpedTime = framePhase * loopCycleCount + cycleOffset;
        int cycleIndex = clampInt((int) Math.floor(mod(warpedTime, loopCycleCount)), 0, Math.max(loopCycleCount - 1, 0));
        float cycleProgress = fract(warpedTime);
        float cycleHash = hash21(cellX + seed + cycleIndex * 0.6180339F, cellY + seed * 0.73F + cycleIndex * 0.113F);
        float activity = cycleHash >= threshold ? 1.0F : 0.0F;
        if (activity <= 0.0F) {
            return 0.0F;
        }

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

    /**
     * Maps the cell's local position into the archetype's 0..1 space, scaled by content size,
     * applies one of eight mirror/transpose variants, takes the strongest lobe and sharpens it
     * with a final smoothstep.
     */
    private static float cloudPatchShapeAlpha(
            float patchU,
            float patchV,
            float blockSizePx,
            float cellX,
            float cellY,
            float seed) {
        int archetypeIndex = cloudPatchArchetypeIndex(cellX, cellY, seed);
        CloudPatchArchetype archetype = CLOUD_PATCH_ARCHETYPES[archetypeIndex];
        float effectiveSize = cloudPatchContentScale(blockSizePx);
        float edgeScale = max(NanoGeoClientConfig.armorModePatchCloudEdgeSoftness(), 0.01F);

        float u = (patchU - 0.5F) / effectiveSize + 0.5F;
        float v = (patchV - 0.5F) / effectiveSize + 0.5F;
        // Per-cell mirror/transpose so the same archetype appears in eight orientations
        float mirrorNoise = hash21(cellX + seed * 5.13F, cellY + seed * 1.79F);
        int symmetryMode = clampInt((int) Math.floor(mirrorNoise * 8.0F), 0, 7);
        // Bits of symmetryMode act independently: mode 5 mirrors u and then swaps u and v.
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
        for (int i = 0; i < archetype.centersX().length; i++) {
            float dx = (u - archetype.centersX()[i]) / archetype.stretchX()[i];
            float dy = (v - archetype.centersY()[i]) / archetype.stretchY()[i];
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            float softness = archetype.edgeSoftness() * edgeScale;
            float lobe = 1.0F - smoothstep(archetype.radii()[i] - softness, archetype.radii()[i] + softness, distance);
            field = max(field, lobe);
        }

        return smoothstep(0.04F, 0.96F, clamp01(field));
    }

    /**
     * Block size 4 gives 0.68; size 1 is floored to 0.36 and size 8 is capped at 1.05. Smaller
     * values spread patch coordinates, so clouds look smaller inside their cell.
     */
    private static float cloudPatchContentScale(float blockSizePx) {
        return clamp(0.20F + max(blockSizePx, 0.0F) * 0.12F, 0.36F, 1.05F);
    }

    private static int cloudPatchArchetypeIndex(float cellX, float cellY, float seed) {
        int archetypeCount = CLOUD_PATCH_ARCHETYPES.length;
        if (archetypeCount <= 1) {
            return 0;
        }

        float noise = hash21(cellX + seed * 2.47F, cellY + seed * 0.61F);
        return clampInt((int) Math.floor(noise * archetypeCount), 0, archetypeCount - 1);
    }

    /**
     * Ten fixed shapes; editing a table changes the clouds of every cell whose hash selects that
     * index.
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

    /**
     * Takes edge softness first, unlike the record's component order.
     */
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
     * Zero until 0.05, full from 0.28 to 0.56, gone by 0.96; at 0.76 the fade-out stands half way,
     * so the envelope is 0.5.
     */
    private static float patchCycleEnvelope(float progress) {
        float appear = smoothstep(0.05F, 0.28F, progress);
        float disappear = 1.0F - smoothstep(0.56F, 0.96F, progress);
        return appear * disappear;
    }

    /**
     * Three sines of increasing frequency weighted 0.5, 0.3 and 0.2, so the result stays within
     * −1..1.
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
     * Frequencies stay whole numbers, so the noise repeats exactly every full turn and the ring
     * has no seam where the angle wraps. Control 12 blends frequencies 2 and 3 equally; control 32
     * reaches 5 on both ends.
     */
    private static float pulsePeriodicElectricNoise(float angle, float seed, float frequencyControl) {
        float safeControl = clamp(max(frequencyControl, 0.0F), 0.0F, 32.0F);
        float continuousFrequency = 1.0F + safeControl / 8.0F;
        float lowerFrequency = max((float) Math.floor(continuousFrequency), 1.0F);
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
        float softRadius = max(radialNoisePx * 6.0F + arcNoisePx * 4.0F + detailNoisePx * 3.0F, 2.0F);
        return smoothstep(0.0F, softRadius, max(radius, 0.0F));
    }

    private static float luminance(float red, float green, float blue) {
        return clamp01(red * 0.2126F + green * 0.7152F + blue * 0.0722F);
    }

    /**
     * With no source image every target pixel reads as opaque white, so the whole target counts as
     * overlay.
     */
    private static int sampleSourcePixelForTarget(int targetX, int targetY, int targetWidth, int targetHeight) {
        if (sourceTextureImage == null) {
            return packAbgr(1.0F, 1.0F, 1.0F, 1.0F);
        }

        int sourceX = sampleSourceCoordinateForTarget(targetX, targetWidth, sourceTextureImage.m_84982_());
        int sourceY = sampleSourceCoordinateForTarget(targetY, targetHeight, sourceTextureImage.m_85084_());
        return sourceTextureImage.m_84985_(sourceX, sourceY);
    }

    /**
     * Scales the alpha of red marker pixels: alpha 255 with configured 64 becomes 64; a setting of
     * 255 or more leaves pixels unchanged.
     */
    private static int applyPulseCenterMarkerAlpha(int abgrPixel) {
        final int configuredAlpha = NanoGeoClientConfig.armorModePulseCenterMarkerAlpha();
        if (configuredAlpha >= 255 || !isPulseCenterMarker(abgrPixel)) {
            return abgrPixel;
        }

        final int originalAlpha = (abgrPixel >>> 24) & 0xFF;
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

    /**
     * Integer nearest mapping: target 100 of 512 into a 1024 source gives 200; the clamp guards
     * the last index.
     */
    private static int sampleSourceCoordinateForTarget(int targetCoordinate, int targetSize, int sourceSize) {
        return clampInt(targetCoordinate * sourceSize / Math.max(targetSize, 1), 0, sourceSize - 1);
    }

    /**
     * Writes one line only when the described state changes; turning debug off resets the record
     * so re-enabling logs again.
     */
    private static void maybeDebugLog(
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            boolean transitionActive,
            ResourceLocation dynamicTextureId) {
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

        if (!signature.equals(lastDebugSignature)) {
            lastDebugSignature = signature;
            LOGGER.info("[CrysisMod][ArmorModeOverlay] {}", signature);
        }
    }

    private static long perfStart() {
        return NanoGeoClientConfig.debugArmorModeOverlay() ? System.nanoTime() : 0L;
    }

    private static StringBuilder perfBuilder(String section) {
        if (!NanoGeoClientConfig.debugArmorModeOverlay()) {
            return null;
        }

        return new StringBuilder(section);
    }

    /**
     * Appends the time since the previous mark and returns now as the start of the next section.
     */
    private static long perfAppend(StringBuilder builder, String label, long segmentStartNanos) {
        if (builder == null) {
            return 0L;
        }

        long now = System.nanoTime();
        builder.append(' ').append(label).append('=').append(formatPerfMillis(now - segmentStartNanos)).append("ms");
        return now;
    }

    /**
     * Suppresses reports faster than PERF_LOG_THRESHOLD_NS so only slow sections appear in the
     * log.
     */
    private static void perfLog(StringBuilder builder, long segmentStartNanos, String details) {
        if (builder == null) {
            return;
        }

        long elapsedNanos = System.nanoTime() - segmentStartNanos;
        if (elapsedNanos < PERF_LOG_THRESHOLD_NS) {
            return;
        }

        LOGGER.info(
                "[CrysisMod][ArmorModePerf] total={}ms {} {}",
                formatPerfMillis(elapsedNanos),
                builder,
                details);
    }

    private static String formatPerfMillis(long nanos) {
        // Locale.ROOT keeps the decimal separator a dot in logs regardless of system locale.
        return String.format(Locale.ROOT, "%.3f", nanos / 1_000_000.0D);
    }

    private static String formatPerfFloat(float value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    /**
     * Releases all states, frames and delay maps and clears timing, so everything is rebuilt
     * against the new source or size.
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
     * Returns all source-derived state to defaults and clears the last configured size values so
     * the next resolution check recalculates.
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

    /**
     * Composite frames depend on the armor samples, so they are closed together with the image.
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
     * Walks every pixel of the given size; callers pass the image's own dimensions.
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
        // Red sits in the low byte and blue in bits 16..23, matching the layout abgrRed and
        // abgrBlue read back.
        int r = clamp255(Math.round(red * 255.0F));
        int g = clamp255(Math.round(green * 255.0F));
        int b = clamp255(Math.round(blue * 255.0F));
        return b << 16 | g << 8 | r;
    }

    /**
     * Expects the alpha byte of the prepared colour to be empty; callers mask with 0x00FFFFFF
     * before calling.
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

    /**
     * Each channel is rounded and clamped to 0..255, so inputs above 1 from tints saturate rather
     * than wrap.
     */
    private static int packAbgr(float red, float green, float blue, float alpha) {
        int a = clamp255(Math.round(alpha * 255.0F));
        int r = clamp255(Math.round(red * 255.0F));
        int g = clamp255(Math.round(green * 255.0F));
        int b = clamp255(Math.round(blue * 255.0F));
        return a << 24 | b << 16 | g << 8 | r;
    }

    // Mixes core and glow colours weighted by their alphas; under shaderpacks faint glow is boosted to stay visible.
    private static int packCombinedPulseAbgr(PulseRuntimeConfig pulse, float coreAlpha, float glowAlpha) {
        // Core 0.6 and glow 0.2 give alpha 0.8 with colour three parts core to one part glow.
        float coreWeight = coreAlpha * 1.0F;
        float glowWeight = glowAlpha * 1.0F;
        boolean shaderpackSafeGlow = NanoGeoShaderpackCompatibility.shouldUseArmorModeCompatibilityFallback()
                && glowAlpha > 0.0001F;
        float glowPresence = shaderpackSafeGlow ? smoothstep(0.0039215684F, 0.12F, glowAlpha) : 0.0F;
        if (shaderpackSafeGlow) {
            glowWeight = max(glowWeight, glowPresence * COMPAT_PULSE_SHADERPACK_GLOW_WEIGHT_FLOOR);
        }
        float combinedAlpha = clamp01(coreWeight + glowWeight);
        if (shaderpackSafeGlow) {
            combinedAlpha = max(combinedAlpha, glowPresence * COMPAT_PULSE_SHADERPACK_GLOW_ALPHA_FLOOR);
        }
        if (combinedAlpha <= 0.0001F) {
            return 0;
        }
        float colorWeight = max(coreWeight + glowWeight, 0.0001F);
        float red = (rgbChannel(pulse.coreColorRgb, 16) * coreWeight + rgbChannel(pulse.glowColorRgb, 16) * glowWeight)
                / colorWeight;
        float green = (rgbChannel(pulse.coreColorRgb, 8) * coreWeight + rgbChannel(pulse.glowColorRgb, 8) * glowWeight)
                / colorWeight;
        float blue = (rgbChannel(pulse.coreColorRgb, 0) * coreWeight + rgbChannel(pulse.glowColorRgb, 0) * glowWeight)
                / colorWeight;
        return packAbgr(red, green, blue, combinedAlpha);
    }

    /**
     * Pulses brighten rather than cover: base 0.4 with pulse channel 0.8 at alpha 0.5 uses
     * strength 0.625, adds 0.5 and screens to 0.7; over a transparent base the pulse pixel is used
     * as is.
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
        float pulseStrength = clamp01(pulseAlpha * 1.25F);
        float red = screenBlend(baseRed, pulseRed * pulseStrength);
        float green = screenBlend(baseGreen, pulseGreen * pulseStrength);
        float blue = screenBlend(baseBlue, pulseBlue * pulseStrength);
        float alpha = max(baseAlpha, pulseAlpha);
        return packAbgr(red, green, blue, alpha);
    }

    /**
     * Standard over blend: source alpha 0.5 over an opaque base gives alpha 1 with equal colour
     * weights.
     */
    private static int compositeSourceOver(int basePixel, int sourcePixel) {
        float sourceAlpha = (sourcePixel >>> 24 & 0xff) / 255.0F;
        if (sourceAlpha <= 0.0F) {
            return basePixel;
        }
        float baseAlpha = (basePixel >>> 24 & 0xff) / 255.0F;
        float inverseSourceAlpha = 1.0F - sourceAlpha;
        float outputAlpha = sourceAlpha + baseAlpha * inverseSourceAlpha;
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
     * Interpolates each byte channel separately and rounds, so t = 0.5 between 100 and 200 gives
     * 150.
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
     * Screen blend 1 − (1 − a)(1 − b), never darker than either input.
     */
    private static float screenBlend(float base, float add) {
        return clamp01(1.0F - (1.0F - clamp01(base)) * (1.0F - clamp01(add)));
    }

    /**
     * Reads 0xRRGGBB config colours: shift 16 is red, 8 green, 0 blue.
     */
    private static float rgbChannel(int rgb, int shift) {
        return (rgb >>> shift & 0xff) / 255.0F;
    }

    /**
     * Floor-based, so negative inputs wrap upward: −0.25 gives 0.75.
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
     * Equal or reversed edges turn it into a hard step at edge1 instead of dividing by zero.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        if (edge0 >= edge1) {
            return value >= edge1 ? 1.0F : 0.0F;
        }
        float t = clamp01((value - edge0) / (edge1 - edge0));
        return t * t * (3.0F - 2.0F * t);
    }

    private static float lerp(float start, float end, float delta) {
        return start + (end - start) * delta;
    }

    /**
     * Floor-based modulo stays non-negative for a positive divisor: mod(−1, 5) is 4.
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

    /**
     * Snapshot of pulse settings already scaled to the target texture; every stamp and atlas
     * signature is derived from these fields.
     */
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
         * Placeholder for the disabled case; callers check enabled before reading anything else.
         */
        private static PulseRuntimeConfig disabled() {
            return new PulseRuntimeConfig(false, 0, false, false, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                    0.0F, 0x00D9FAFF, 0x0059D9FF, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        }
    }

    /**
     * One atlas frame: its own registered texture and image, plus whether the pulse pass that
     * filled it drew anything.
     */
    private static final class PulseFrameTexture {
        private final ResourceLocation coreTextureId;
        private final NativeImage corePixels;
        private final DynamicTexture coreTexture;
        private boolean hasVisibleContent;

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

    /**
     * A per-player or shared drawable: the GPU texture, its CPU image and scratch buffers sized
     * width × height, plus "last" fields that the shouldUpdate checks compare against to decide
     * whether to redraw.
     */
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
         * NaN means "not yet drawn", which never equals a real progress and forces the first
         * comparison to differ.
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
        /**
         * Generation stamps per pixel for frames and waves, compared with frameStamp and
         * waveFrameStamp to tell whether the buffers at an index belong to the current pass.
         */
        private int[] finalStamp = new int[0];
        private int[] waveStamp = new int[0];
        private int frameStamp = 1;
        private int waveFrameStamp = 1;
        private boolean hasVisiblePulseContent;
        private boolean baseCompositeInitialized;
        private boolean uploadedOnce;
        private final float[] scaledCenterX = new float[NanoGeoArmorModePulseCenters.SHADER_MAX_CENTERS];
        private final float[] scaledCenterY = new float[NanoGeoArmorModePulseCenters.SHADER_MAX_CENTERS];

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
         * Reallocates only when the size changes; a reallocation registers a new texture under the
         * same ID, clears it and resets every buffer and last-update field, so the next throttle
         * check redraws.
         */
        private void ensureCapacity(int targetWidth, int targetHeight) {
            int safeWidth = Math.max(MIN_TARGET_RESOLUTION, targetWidth);
            int safeHeight = Math.max(MIN_TARGET_RESOLUTION, targetHeight);
            if (this.dynamicTexture != null && this.pixels != null && this.width == safeWidth && this.height == safeHeight) {
                return;
            }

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
         * Uploads both images when present and marks the state so ensureUploaded can skip repeats.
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

        private void ensureUploaded() {
            if (!this.uploadedOnce) {
                this.upload();
            }
        }

        /**
         * Releases textures and images and returns every field to its constructed values, so
         * ensureCapacity can rebuild the state later.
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
}
