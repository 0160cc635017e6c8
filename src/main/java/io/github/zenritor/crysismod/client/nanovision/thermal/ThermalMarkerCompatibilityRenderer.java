/*
 * Draws visible living entities a second time into a separate thermal marker target, replacing the
 * color of accepted geometry with encoded marker data. prepareFrame runs first in a frame: it
 * collects candidates, sorts them nearest first, and splits them into direct replays and standby
 * entries that the attached marker layer is expected to draw itself. It also records which
 * entities that layer must defer. Between prepareFrame and render, shouldDeferLayer and
 * markLayerRendered read and fill this shared static state. render then replays the selected
 * entities through their own renderers with a wrapping buffer source that drops shadow-like and
 * unsupported render types, flushes the marker types, restores the main target and clears the
 * per-frame sets.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoShaderpackCompatibility;
import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.NanovisionController;
import io.github.zenritor.crysismod.client.nanovision.NanovisionState;
import io.github.zenritor.crysismod.client.nanovision.debug.NanovisionPerformanceProfiler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;
import org.slf4j.Logger;

public final class ThermalMarkerCompatibilityRenderer {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Four seconds in nanoseconds. shouldTrace suppresses a repeat of the same trace key until
     * this much time has passed since it last printed.
     */
    private static final long TRACE_INTERVAL_NANOS = 4_000_000_000L;
    /**
     * Caps how many distinct route strings one buffer source collects for the replay trace line,
     * so a renderer requesting many render types cannot make the log line grow without bound.
     */
    private static final int TRACE_RENDER_TYPE_LIMIT = 8;
    /**
     * Holds renderer class names, plus the same names with a "failed:" prefix, so success and
     * failure are each logged once per class. Only clear() empties it, so it survives across
     * frames.
     */
    private static final Set<String> LOGGED_RENDERERS = new HashSet<>();
    /**
     * Records the last print time per trace key for shouldTrace. It is emptied whenever tracing is
     * toggled and by clear().
     */
    private static final Map<String, Long> LAST_TRACE_NANOS = new HashMap<>();
    /**
     * Holds the candidates that render replays unconditionally. It is filled by prepareFrame and
     * emptied by clearPreparedFrame.
     */
    private static final List<CompatibilityCandidate> PREPARED_CANDIDATES = new ArrayList<>();
    /**
     * Holds the candidates whose attached layer should draw them. They are replayed only if that
     * layer did not report them through markLayerRendered before render runs.
     */
    private static final List<CompatibilityCandidate> PREPARED_LAYER_STANDBY_CANDIDATES = new ArrayList<>();
    /**
     * Holds the ids of entities that are replayed through their full renderer even though the
     * marker layer is attached. shouldDeferLayer exposes this set to the layer.
     */
    private static final Set<Integer> DEFERRED_ENTITY_IDS = new HashSet<>();
    /**
     * Holds the ids reported by markLayerRendered for the current frame. selectRenderCandidates
     * consults it to drop the matching standby candidates.
     */
    private static final Set<Integer> RENDERED_LAYER_ENTITY_IDS = new HashSet<>();
    /**
     * Sorts by squared camera distance, then by collection order. Two entities at exactly the same
     * distance therefore keep the order in which the level listed them, instead of an arbitrary
     * one.
     */
    private static final Comparator<CompatibilityCandidate> NEAREST_FIRST =
            Comparator.comparingDouble(CompatibilityCandidate::distanceSqr)
                    .thenComparingLong(CompatibilityCandidate::stableOrder);
    /**
     * Holds the trace flag seen on the previous prepareFrame, so updateTraceState logs only when
     * the flag changes.
     */
    private static boolean tracePreviouslyEnabled;
    /**
     * Counts replay calls currently inside the entity dispatcher. It is raised before each replay
     * and lowered in a finally block, so isEntityReplayActive is true only while a marker replay
     * is running.
     */
    private static int entityReplayDepth;

    private ThermalMarkerCompatibilityRenderer() {
    }

    /**
     * Must run before the frame's entity rendering. The layer checks shouldDeferLayer and
     * markLayerRendered rely on the sets built here, and render later consumes them. A disabled or
     * inactive state leaves every per-frame set empty.
     */
    public static void prepareFrame(Minecraft minecraft) {
        // The try/finally closes the CPU profiler section on every path, including the early
        // return and any exception.
        long cpuStarted = NanovisionPerformanceProfiler.beginCpu();
        try {
        updateTraceState();
        // Clearing happens before the gating check, so a frame in which the pass is off never sees
        // the previous frame's candidates or ids.
        clearPreparedFrame();
        LocalPlayer viewer = minecraft.f_91074_;
        if (!NanovisionConfig.thermalMarkerCompatibilityEntityPass()
                || minecraft.f_91073_ == null
                || viewer == null
                || !NanovisionState.isActive(viewer)
                || !NanovisionController.shouldRenderMarkerPass()) {
            return;
        }

        Camera camera = minecraft.f_91063_.m_109153_();
        double cameraX = camera.m_90583_().f_82479_;
        double cameraY = camera.m_90583_().f_82480_;
        double cameraZ = camera.m_90583_().f_82481_;
        // Captured once per frame and then tested against every entity's bounding box in
        // collectCandidates.
        ThermalCameraVisibility.View cameraVisibility = ThermalCameraVisibility.capture(minecraft, camera);

        List<CompatibilityCandidate> candidates = collectCandidates(
                minecraft,
                viewer,
                cameraVisibility,
                cameraX,
                cameraY,
                cameraZ);
        // collectCandidates has already diverted standby entries, so only direct-replay candidates
        // are sorted and stored here.
        candidates.sort(NEAREST_FIRST);
        // An entity reaching this loop either has no attached layer, or has one but needs the
        // fallback. Only the second case is deferred.
        for (CompatibilityCandidate candidate : candidates) {
            PREPARED_CANDIDATES.add(candidate);
            // Entities whose attached layer cannot draw the marker are left to the full renderer replay.
            if (candidate.renderer() instanceof LivingEntityRenderer<?, ?> livingRenderer
                    && ThermalMarkerRenderLayer.isAttachedTo(livingRenderer)
                    && ThermalMobProfileResolver.needsFullRendererFallback(candidate.entity(), livingRenderer)) {
                DEFERRED_ENTITY_IDS.add(candidate.entity().m_19879_());
            }
        }
        } finally {
            NanovisionPerformanceProfiler.endCpu(
                    NanovisionPerformanceProfiler.Section.COMPATIBILITY_PREPARE,
                    cpuStarted);
        }
    }

    /**
     * Returns false for null. The answer is meaningful only between this frame's prepareFrame and
     * render, because render clears the set at its end.
     */
    public static boolean shouldDeferLayer(LivingEntity entity) {
        return entity != null
                && DEFERRED_ENTITY_IDS.contains(entity.m_19879_());
    }

    /**
     * Call this after prepareFrame, which clears the set, and before render. Otherwise the report
     * is lost and the standby candidate is replayed as a fallback. Null is ignored.
     */
    static void markLayerRendered(LivingEntity entity) {
        if (entity != null) {
            RENDERED_LAYER_ENTITY_IDS.add(entity.m_19879_());
        }
    }

    /**
     * Does a full reset: per-frame sets, once-only log keys, trace timestamps, the trace toggle
     * memory and the replay depth. After this, log lines print again and the next trace state
     * counts as newly enabled.
     */
    public static void clear() {
        clearPreparedFrame();
        LOGGED_RENDERERS.clear();
        LAST_TRACE_NANOS.clear();
        tracePreviouslyEnabled = false;
        entityReplayDepth = 0;
    }

    /**
     * Other code can use this to tell a marker replay apart from the normal entity draw, because
     * both run the same renderer.
     */
    public static boolean isEntityReplayActive() {
        return entityReplayDepth > 0;
    }

    /**
     * Repeats prepareFrame's gating because the config or viewer state may change between the two
     * calls. Every early exit clears the per-frame sets so they cannot leak into the next frame.
     */
    public static void render(Minecraft minecraft, PoseStack poseStack, float partialTick) {
        long cpuStarted = NanovisionPerformanceProfiler.beginCpu();
        // Stays 0 when the method returns before the GPU section begins. The finally block passes
        // that 0 to endGpu.
        int gpuQuery = 0;
        try {
        LocalPlayer viewer = minecraft.f_91074_;
        if (!NanovisionConfig.thermalMarkerCompatibilityEntityPass()
                || minecraft.f_91073_ == null
                || viewer == null
                || !NanovisionState.isActive(viewer)
                || !NanovisionController.shouldRenderMarkerPass()) {
            clearPreparedFrame();
            return;
        }

        // If no marker target can be obtained, nothing is drawn and the prepared state is
        // discarded.
        RenderTarget target = ThermalMarkerRenderTarget.getOrCreate();
        if (target == null) {
            clearPreparedFrame();
            return;
        }

        Camera camera = minecraft.f_91063_.m_109153_();
        double cameraX = camera.m_90583_().f_82479_;
        double cameraY = camera.m_90583_().f_82480_;
        double cameraZ = camera.m_90583_().f_82481_;
        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        // Returns direct candidates plus standby candidates whose layer did not draw them,
        // deduplicated by entity id and sorted nearest first.
        List<CompatibilityCandidate> renderCandidates = selectRenderCandidates();
        if (renderCandidates.isEmpty()) {
            clearPreparedFrame();
            return;
        }

        // The call made on the marker target here is made again on the main target at the end. The
        // color, depth and blend state set here is likewise re-applied there, so the replay does
        // not alter what later rendering expects.
        target.m_83947_(false);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        gpuQuery = NanovisionPerformanceProfiler.beginGpu(
                NanovisionPerformanceProfiler.Section.COMPATIBILITY_GPU);

        // Both flags are read once, so every entity in this pass uses the same setting even if the
        // config changes mid-pass.
        boolean traceEnabled = traceEnabled();
        boolean profileMobModels = NanovisionPerformanceProfiler.isCapturingMobModels();
        int tracedEntities = 0;
        int tracedAcceptedVertices = 0;
        int tracedUnsafeVertices = 0;
        int tracedSecondaryVertices = 0;
        // Collects each marker render type requested by any replay. Insertion order fixes the
        // flush order and duplicates collapse, so each type is flushed once.
        Set<RenderType> compatibilityMarkerTypes = new LinkedHashSet<>();
        for (CompatibilityCandidate candidate : renderCandidates) {
            LivingEntity livingEntity = candidate.entity();
            EntityRenderer<? super LivingEntity> renderer = candidate.renderer();
            // Repeats the prepare-time filter because the entity's state may have changed since
            // prepareFrame. Rejected entities are skipped without a replay.
            if (!ThermalMarkerEntityRenderer.shouldRenderMarker(viewer, livingEntity)) {
                if (traceEnabled) {
                    traceCandidateDecision(livingEntity, renderer, "render_filter_rejected");
                }
                continue;
            }

            // This height was computed during prepareFrame and is reused here, not recomputed for
            // the render position.
            float encodedHeight = candidate.encodedHeight();
            ThermalMobProfile profile = ThermalMobProfileResolver.resolve(livingEntity);
            // A new buffer source per entity keeps the request and vertex counters and the primary
            // render type per entity. The shared set gathers marker types for the single flush
            // after the loop.
            CompatibilityBufferSource markerBuffer = new CompatibilityBufferSource(
                    bufferSource,
                    encodedHeight,
                    profile,
                    traceEnabled,
                    profileMobModels,
                    compatibilityMarkerTypes);
            // Position is interpolated between the previous and current tick, then made camera
            // relative. For example, partialTick 0.5, previous x 10 and current x 11 give 10.5;
            // with the camera at x 8, the result is 2.5.
            double x = Mth.m_14139_(partialTick, livingEntity.f_19790_, livingEntity.m_20185_()) - cameraX;
            double y = Mth.m_14139_(partialTick, livingEntity.f_19791_, livingEntity.m_20186_()) - cameraY;
            double z = Mth.m_14139_(partialTick, livingEntity.f_19792_, livingEntity.m_20189_()) - cameraZ;
            // Yaw is blended linearly between the previous and current values with the same
            // partialTick.
            float yaw = Mth.m_14179_(partialTick, livingEntity.f_19859_, livingEntity.m_146908_());
            // Timing is taken only when mob-model profiling is on; otherwise the value stays 0 and
            // is never used.
            long entityCpuStarted = profileMobModels ? System.nanoTime() : 0L;
            try {
                ThermalMarkerRenderTarget.markSourceRendered();
                // The copy starts from identity and multiplies in a copy of the caller's top pose
                // matrix. Pushes and transforms made by the entity renderer therefore never touch
                // the caller's stack.
                PoseStack isolatedPoseStack = new PoseStack();
                isolatedPoseStack.m_252931_(new Matrix4f(poseStack.m_85850_().m_252922_()));
                // Raised just before the dispatcher call so the entity's renderer and its layers
                // can see isEntityReplayActive during the replay.
                entityReplayDepth++;
                // Runs the entity's normal render path with the marker buffer source and the fixed
                // packed light value also forced in ForcedThermalColorVertexConsumer. All geometry
                // passes through the buffer's routing.
                dispatcher.m_114384_(
                        livingEntity,
                        x,
                        y,
                        z,
                        yaw,
                        partialTick,
                        isolatedPoseStack,
                        markerBuffer,
                        15_728_880);
                logRendererOnce(livingEntity, renderer);
                traceReplay(livingEntity, renderer, profile, markerBuffer, "completed");
            } catch (RuntimeException exception) {
                logRendererFailureOnce(livingEntity, renderer, exception);
                traceReplay(livingEntity, renderer, profile, markerBuffer,
                        "failed:" + exception.getClass().getSimpleName());
            } finally {
                // The guard keeps the counter from going negative if clear() reset it while this
                // replay was running.
                if (entityReplayDepth > 0) {
                    entityReplayDepth--;
                }
                if (profileMobModels) {
                    // Falls back to the entity type's string form when the registry has no key for
                    // it.
                    var typeKey = ForgeRegistries.ENTITY_TYPES.getKey(livingEntity.m_6095_());
                    NanovisionPerformanceProfiler.recordMobCompatibilityReplay(
                            typeKey == null ? livingEntity.m_6095_().toString()
                                    : typeKey.toString(),
                            renderer.getClass().getName(),
                            System.nanoTime() - entityCpuStarted,
                            markerBuffer.acceptedVertices());
                }
            }
            // These sums feed the rate-limited flush trace line. Counts accumulate only while
            // tracing.
            if (traceEnabled) {
                tracedEntities++;
                tracedAcceptedVertices += markerBuffer.acceptedVertices();
                tracedUnsafeVertices += markerBuffer.unsafeVertices();
                tracedSecondaryVertices += markerBuffer.secondaryVertices();
            }
        }

        // Only marker types are flushed. Requests for any other type were answered with discarding
        // consumers and never reached the shared buffer source.
        for (RenderType markerType : compatibilityMarkerTypes) {
            bufferSource.m_109912_(markerType);
        }
        traceFlush(
                tracedEntities,
                tracedAcceptedVertices,
                tracedUnsafeVertices,
                tracedSecondaryVertices);
        // Returns drawing to the main target and re-applies the same state that was set before the
        // replay.
        minecraft.m_91385_().m_83947_(false);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        // Cleared after drawing, so the deferred and layer-rendered ids apply to exactly one
        // frame.
        clearPreparedFrame();
        } finally {
            NanovisionPerformanceProfiler.endGpu(
                    NanovisionPerformanceProfiler.Section.COMPATIBILITY_GPU,
                    gpuQuery);
            NanovisionPerformanceProfiler.endCpu(
                    NanovisionPerformanceProfiler.Section.COMPATIBILITY_RENDER,
                    cpuStarted);
        }
    }

    /**
     * Clears only the per-frame collections. The log-once keys and trace timestamps are kept so
     * logging stays rate limited across frames.
     */
    private static void clearPreparedFrame() {
        PREPARED_CANDIDATES.clear();
        PREPARED_LAYER_STANDBY_CANDIDATES.clear();
        DEFERRED_ENTITY_IDS.clear();
        RENDERED_LAYER_ENTITY_IDS.clear();
    }

    /**
     * Merges both prepared lists by entity id. Direct candidates are inserted first and standby
     * ones use putIfAbsent, so a direct entry wins if the same id appears in both lists.
     */
    private static List<CompatibilityCandidate> selectRenderCandidates() {
        if (PREPARED_CANDIDATES.isEmpty() && PREPARED_LAYER_STANDBY_CANDIDATES.isEmpty()) {
            return List.of();
        }
        Map<Integer, CompatibilityCandidate> selectedByEntityId = new HashMap<>();
        for (CompatibilityCandidate candidate : PREPARED_CANDIDATES) {
            selectedByEntityId.put(candidate.entity().m_19879_(), candidate);
        }
        // Standby candidates are only replayed when their attached layer did not draw them this frame.
        for (CompatibilityCandidate candidate : PREPARED_LAYER_STANDBY_CANDIDATES) {
            if (RENDERED_LAYER_ENTITY_IDS.contains(candidate.entity().m_19879_())) {
                if (traceEnabled()) {
                    traceCandidateDecision(
                            candidate.entity(),
                            candidate.renderer(),
                            "attached_layer_confirmed");
                }
                continue;
            }
            if (traceEnabled()) {
                traceCandidateDecision(
                        candidate.entity(),
                        candidate.renderer(),
                        "attached_layer_missing_fallback");
            }
            selectedByEntityId.putIfAbsent(candidate.entity().m_19879_(), candidate);
        }
        // HashMap iteration order is unspecified, so the merged list is sorted again to restore
        // nearest-first order.
        List<CompatibilityCandidate> selected = new ArrayList<>(selectedByEntityId.values());
        selected.sort(NEAREST_FIRST);
        return selected;
    }

    /**
     * Walks the level's render entity list and keeps only living entities. Filters apply in this
     * order: marker filter, renderer lookup, camera visibility. Standby candidates go straight
     * into the static standby list, and only direct-replay candidates are returned.
     */
    private static List<CompatibilityCandidate> collectCandidates(
            Minecraft minecraft,
            LocalPlayer viewer,
            ThermalCameraVisibility.View cameraVisibility,
            double cameraX,
            double cameraY,
            double cameraZ) {
        List<CompatibilityCandidate> candidates = new ArrayList<>();
        boolean traceEnabled = traceEnabled();
        // Increments only when a candidate is created. It numbers accepted entities in iteration
        // order and serves as the tie-breaker in NEAREST_FIRST.
        long stableOrder = 0L;
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (entity instanceof LivingEntity livingEntity) {
                if (!ThermalMarkerEntityRenderer.shouldRenderMarker(viewer, livingEntity)) {
                    if (traceEnabled) {
                        traceCandidateDecision(livingEntity, null, "marker_filter_rejected");
                    }
                    continue;
                }
                EntityRenderer<? super LivingEntity> renderer = rendererFor(minecraft, livingEntity);
                if (renderer == null) {
                    if (traceEnabled) {
                        traceCandidateDecision(livingEntity, null, "renderer_missing");
                    }
                    continue;
                }
                // Decided before the visibility test but used after it. An off-screen entity is
                // dropped whether or not it would have been on standby.
                boolean attachedLayerStandby =
                        shouldSkipCompatibilityRenderer(livingEntity, renderer);
                if (!cameraVisibility.isVisible(livingEntity.m_20191_())) {
                    if (traceEnabled) {
                        traceCandidateDecision(
                                livingEntity,
                                renderer,
                                "owned_visibility_rejected");
                    }
                    continue;
                }
                float encodedHeight =
                        ThermalScreenProjection.encodedProjectedHeight(livingEntity);
                // Squared distance from the camera position, used only for ordering. It avoids a
                // square root.
                double distanceSqr = livingEntity.m_20275_(cameraX, cameraY, cameraZ);
                CompatibilityCandidate candidate = new CompatibilityCandidate(
                        livingEntity,
                        renderer,
                        encodedHeight,
                        distanceSqr,
                        stableOrder++);
                // Standby candidates are recorded but not returned, so prepareFrame neither stores
                // nor defers them.
                if (attachedLayerStandby) {
                    PREPARED_LAYER_STANDBY_CANDIDATES.add(candidate);
                    if (traceEnabled) {
                        traceCandidateDecision(
                                livingEntity,
                                renderer,
                                "attached_layer_standby");
                    }
                    continue;
                }
                candidates.add(candidate);
            }
        }
        return candidates;
    }

    /**
     * Can return null when the dispatcher has no renderer for the entity. collectCandidates then
     * skips the entity with a "renderer_missing" trace.
     */
    private static EntityRenderer<? super LivingEntity> rendererFor(Minecraft minecraft, LivingEntity entity) {
        return minecraft.m_91290_().m_114382_(entity);
    }

    /**
     * Returns true only for a LivingEntityRenderer that has the marker layer attached and does not
     * need the full-renderer fallback. Any other renderer class returns false and is replayed
     * directly.
     */
    private static boolean shouldSkipCompatibilityRenderer(
            LivingEntity entity,
            EntityRenderer<? super LivingEntity> renderer) {
        if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer) {
            return ThermalMarkerRenderLayer.isAttachedTo(livingRenderer)
                    && !ThermalMobProfileResolver.needsFullRendererFallback(entity, livingRenderer);
        }
        return false;
    }

    /**
     * The per-entity data captured in prepareFrame and carried to render: the entity, its
     * renderer, the projected height encoding, and the two sort keys.
     */
    private record CompatibilityCandidate(
            LivingEntity entity,
            EntityRenderer<? super LivingEntity> renderer,
            float encodedHeight,
            double distanceSqr,
            long stableOrder
    ) {
    }

    /**
     * Logs only when the debug log config is on. Set.add returns true just for the first
     * occurrence of a renderer class, so each class is logged once until clear().
     */
    private static void logRendererOnce(LivingEntity entity, EntityRenderer<? super LivingEntity> renderer) {
        if (!NanovisionConfig.thermalMarkerDebugLog()) {
            return;
        }

        String key = renderer.getClass().getName();
        if (LOGGED_RENDERERS.add(key)) {
            LOGGER.info(
                    "[CrysisMod][Nanovision] compatibility thermal marker pass active for renderer={} entityType={}",
                    key,
                    entity.m_6095_());
        }
    }

    /**
     * The "failed:" prefix gives failures their own once-only key, separate from the success key
     * of the same class. The exception is the final log argument, so SLF4J prints its stack trace.
     */
    private static void logRendererFailureOnce(
            LivingEntity entity,
            EntityRenderer<? super LivingEntity> renderer,
            RuntimeException exception
    ) {
        if (!NanovisionConfig.thermalMarkerDebugLog()) {
            return;
        }

        String key = "failed:" + renderer.getClass().getName();
        if (LOGGED_RENDERERS.add(key)) {
            LOGGER.warn(
                    "[CrysisMod][Nanovision] compatibility thermal marker pass failed for renderer={} entityType={}",
                    renderer.getClass().getName(),
                    entity.m_6095_(),
                    exception);
        }
    }

    /**
     * Reads the config on each call, so callers that need a consistent value within one pass cache
     * the result.
     */
    private static boolean traceEnabled() {
        return NanovisionConfig.thermalMarkerDebugShowRawMarker();
    }

    /**
     * Logs only on a change of the trace flag. Both transitions clear the timestamps, so the first
     * messages after re-enabling print at once instead of waiting out an old interval.
     */
    private static void updateTraceState() {
        boolean enabled = traceEnabled();
        if (enabled && !tracePreviouslyEnabled) {
            LAST_TRACE_NANOS.clear();
            LOGGER.info("[CrysisMod][NanovisionTrace] raw-marker compatibility tracing enabled; shaderpack={}",
                    NanoGeoShaderpackCompatibility.isShaderPackActive());
        } else if (!enabled && tracePreviouslyEnabled) {
            LAST_TRACE_NANOS.clear();
            LOGGER.info("[CrysisMod][NanovisionTrace] raw-marker compatibility tracing disabled");
        }
        tracePreviouslyEnabled = enabled;
    }

    /**
     * The rate-limit key includes the shader pack state, entity type, renderer class and result,
     * but not the entity id. Many entities of one type therefore produce one line per interval,
     * showing the id of whichever came first.
     */
    private static void traceCandidateDecision(
            LivingEntity entity,
            EntityRenderer<? super LivingEntity> renderer,
            String result
    ) {
        if (!traceEnabled()) {
            return;
        }

        String entityType = entityTypeId(entity);
        String rendererName = rendererName(renderer);
        boolean shaderpackActive = NanoGeoShaderpackCompatibility.isShaderPackActive();
        if (!shouldTrace("candidate:" + shaderpackActive + ":" + entityType + ":" + rendererName + ":" + result)) {
            return;
        }

        LOGGER.info(
                "[CrysisMod][NanovisionTrace] candidate shaderpack={} entityType={} entityId={} renderer={} result={}",
                shaderpackActive,
                entityType,
                entity.m_19879_(),
                rendererName,
                result);
    }

    /**
     * Checks the flag captured in the buffer source rather than the live config. A replay traced
     * with counters on is therefore reported even if the config changed mid-pass.
     */
    private static void traceReplay(
            LivingEntity entity,
            EntityRenderer<? super LivingEntity> renderer,
            ThermalMobProfile profile,
            CompatibilityBufferSource markerBuffer,
            String result
    ) {
        // When the buffer was built without tracing, its counters were never raised, so there is
        // nothing meaningful to report.
        if (!markerBuffer.traceEnabled()) {
            return;
        }

        String entityType = entityTypeId(entity);
        String rendererName = rendererName(renderer);
        boolean shaderpackActive = NanoGeoShaderpackCompatibility.isShaderPackActive();
        if (!shouldTrace("replay:" + shaderpackActive + ":" + entityType + ":" + rendererName + ":" + result)) {
            return;
        }

        LOGGER.info(
                "[CrysisMod][NanovisionTrace] replay shaderpack={} entityType={} entityId={} renderer={} result={} profile={} primaryRenderType={} bufferRequests={} acceptedRequests={} unsafeRequests={} secondaryRequests={} acceptedVertices={} unsafeVertices={} secondaryVertices={} routes={}",
                shaderpackActive,
                entityType,
                entity.m_19879_(),
                rendererName,
                result,
                profile,
                markerBuffer.primaryRenderTypeName(),
                markerBuffer.bufferRequests(),
                markerBuffer.acceptedRequests(),
                markerBuffer.unsafeRequests(),
                markerBuffer.secondaryRequests(),
                markerBuffer.acceptedVertices(),
                markerBuffer.unsafeVertices(),
                markerBuffer.secondaryVertices(),
                markerBuffer.routes());
    }

    /**
     * The key depends only on the shader pack state, so at most one flush summary per shader pack
     * state prints per interval.
     */
    private static void traceFlush(
            int entities,
            int acceptedVertices,
            int unsafeVertices,
            int secondaryVertices
    ) {
        if (!traceEnabled()) {
            return;
        }

        boolean shaderpackActive = NanoGeoShaderpackCompatibility.isShaderPackActive();
        if (!shouldTrace("flush:" + shaderpackActive)) {
            return;
        }

        LOGGER.info(
                "[CrysisMod][NanovisionTrace] flush shaderpack={} result=completed entities={} acceptedVertices={} unsafeVertices={} secondaryVertices={}",
                shaderpackActive,
                entities,
                acceptedVertices,
                unsafeVertices,
                secondaryVertices);
    }

    /**
     * Returns true and stamps the key when it has never printed, or when the interval has fully
     * elapsed. For example, a key printed at 0 s is refused at 3 s and allowed at 4 s, since 4e9
     * is not less than 4e9. The map keeps one entry per distinct key until cleared.
     */
    private static boolean shouldTrace(String key) {
        long now = System.nanoTime();
        Long previous = LAST_TRACE_NANOS.get(key);
        if (previous != null && now - previous < TRACE_INTERVAL_NANOS) {
            return false;
        }
        LAST_TRACE_NANOS.put(key, now);
        return true;
    }

    private static String entityTypeId(LivingEntity entity) {
        var key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return key == null ? entity.m_6095_().toString() : key.toString();
    }

    private static String rendererName(EntityRenderer<? super LivingEntity> renderer) {
        return renderer == null ? "<none>" : renderer.getClass().getName();
    }

    /**
     * Stands between an entity renderer and the real buffer source for one entity replay. It
     * answers each render type request with a discarding consumer or a recoloring marker consumer,
     * and tallies requests, vertices and routes for tracing.
     */
    private static final class CompatibilityBufferSource implements MultiBufferSource {
        private final MultiBufferSource delegate;
        private final float encodedHeight;
        private final ThermalMobProfile profile;
        private final boolean traceEnabled;
        private final boolean countVertices;
        private final Set<RenderType> submittedMarkerTypes;
        private final VertexConsumer unsafeConsumer;
        private final VertexConsumer secondaryConsumer;
        private final Set<String> routes;
        /**
         * Keyed by source render type identity. Each distinct source type object gets one wrapper
         * chain, built on its first request and reused afterwards.
         */
        private final Map<RenderType, VertexConsumer> markerConsumers = new IdentityHashMap<>();
        /**
         * The first accepted source render type in this replay. Later accepted types that differ
         * from it are counted as secondary.
         */
        private RenderType primaryRenderType;
        private int bufferRequests;
        private int acceptedRequests;
        private int unsafeRequests;
        private int secondaryRequests;
        private int acceptedVertices;
        private int unsafeVertices;
        private int secondaryVertices;

        private CompatibilityBufferSource(
                MultiBufferSource delegate,
                float encodedHeight,
                ThermalMobProfile profile,
                boolean traceEnabled,
                boolean countVertices,
                Set<RenderType> submittedMarkerTypes) {
            this.delegate = delegate;
            this.encodedHeight = encodedHeight;
            this.profile = profile;
            this.traceEnabled = traceEnabled;
            // Tracing reports vertex totals, so tracing turns counting on even when mob-model
            // profiling is off.
            this.countVertices = countVertices || traceEnabled;
            this.submittedMarkerTypes = submittedMarkerTypes;
            // With tracing, dropped requests go to counting consumers and routes collect
            // descriptions. Without it, a shared stateless no-op serves both routes and routes is
            // an immutable empty set. recordRoute is reached only while tracing, so that set is
            // never written.
            if (this.traceEnabled) {
                unsafeConsumer = new CountingNoOpVertexConsumer(this, DroppedRoute.UNSAFE);
                secondaryConsumer = new CountingNoOpVertexConsumer(this, DroppedRoute.SECONDARY);
                routes = new LinkedHashSet<>();
            } else {
                unsafeConsumer = NoOpVertexConsumer.INSTANCE;
                secondaryConsumer = NoOpVertexConsumer.INSTANCE;
                routes = Set.of();
            }
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            if (traceEnabled) {
                bufferRequests++;
            }
            if (isUnsafeNonModelRenderType(renderType)) {
                if (traceEnabled) {
                    unsafeRequests++;
                    recordRoute("unsafe", renderType);
                }
                return unsafeConsumer;
            }
            RenderType markerType = markerTypeFor(renderType);
            if (markerType == null) {
                if (traceEnabled) {
                    unsafeRequests++;
                    recordRoute("unsupported", renderType);
                }
                return unsafeConsumer;
            }

            // Secondary types are counted for the trace, yet still receive a marker consumer and
            // are drawn like the primary type.
            if (primaryRenderType == null) {
                primaryRenderType = renderType;
            } else if (!primaryRenderType.equals(renderType)) {
                if (traceEnabled) {
                    secondaryRequests++;
                    recordRoute("accepted_secondary", renderType);
                }
            }
            if (traceEnabled) {
                acceptedRequests++;
                recordRoute("accepted", renderType);
            }
            // On the first request for a source type, its marker type joins the shared flush set
            // and a buffer is requested from the delegate for that marker type. Counting sits
            // inside the recoloring wrapper, so it sees the recolored stream.
            return markerConsumers.computeIfAbsent(renderType, ignored -> {
                submittedMarkerTypes.add(markerType);
                VertexConsumer markerDestination = delegate.m_6299_(markerType);
                if (countVertices) {
                    markerDestination = new CountingVertexConsumer(markerDestination, this);
                }
                return new ForcedThermalColorVertexConsumer(markerDestination, encodedHeight, profile);
            });
        }

        /**
         * Stops once eight entries exist, counting route and description pairs rather than
         * requests. Line breaks become spaces. Descriptions over 180 characters are cut to 177
         * plus "...", so a 200-character name becomes exactly 180.
         */
        private void recordRoute(String route, RenderType renderType) {
            if (routes.size() >= TRACE_RENDER_TYPE_LIMIT) {
                return;
            }
            String description = String.valueOf(renderType)
                    .replace('\n', ' ')
                    .replace('\r', ' ');
            if (description.length() > 180) {
                description = description.substring(0, 177) + "...";
            }
            routes.add(route + "=" + description);
        }

        private boolean traceEnabled() {
            return traceEnabled;
        }

        private String primaryRenderTypeName() {
            return primaryRenderType == null ? "<none>" : String.valueOf(primaryRenderType);
        }

        private int bufferRequests() {
            return bufferRequests;
        }

        private int acceptedRequests() {
            return acceptedRequests;
        }

        private int unsafeRequests() {
            return unsafeRequests;
        }

        private int secondaryRequests() {
            return secondaryRequests;
        }

        private int acceptedVertices() {
            return acceptedVertices;
        }

        private int unsafeVertices() {
            return unsafeVertices;
        }

        private int secondaryVertices() {
            return secondaryVertices;
        }

        private Set<String> routes() {
            return routes;
        }

        /**
         * Matches substrings of the render type's lowercase string form. Locale.ROOT keeps the
         * lowercasing independent of the user's locale. Any type whose description contains one of
         * these words is dropped, whatever its real content.
         */
        private static boolean isUnsafeNonModelRenderType(RenderType renderType) {
            String name = renderType.toString().toLowerCase(Locale.ROOT);
            return name.contains("shadow")
                    || name.contains("leash")
                    || name.contains("glint")
                    || name.contains("debug")
                    || name.contains("beam");
        }

        /**
         * A null result marks the source type as unsupported, and m_6299_ sends it to the
         * discarding consumer.
         */
        private static RenderType markerTypeFor(RenderType sourceType) {
            return ThermalMarkerRenderTypes.alphaAwareMarker(sourceType);
        }
    }

    /**
     * Selects which counter a counting no-op consumer raises when a vertex ends.
     */
    private enum DroppedRoute {
        UNSAFE,
        SECONDARY
    }

    /**
     * Passes every call through unchanged and raises the owner's accepted vertex count once per
     * call of the end method. Default color calls are forwarded without counting.
     */
    private static final class CountingVertexConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private final CompatibilityBufferSource owner;

        private CountingVertexConsumer(VertexConsumer delegate, CompatibilityBufferSource owner) {
            this.delegate = delegate;
            this.owner = owner;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            delegate.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            delegate.m_6122_(red, green, blue, alpha);
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            delegate.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            delegate.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            delegate.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            delegate.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            delegate.m_5752_();
            owner.acceptedVertices++;
        }

        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
            delegate.m_7404_(red, green, blue, alpha);
        }

        @Override
        public void m_141991_() {
            delegate.m_141991_();
        }
    }

    /**
     * Discards all vertex data. It counts each end call as an unsafe or a secondary vertex,
     * depending on the route fixed at construction.
     */
    private static final class CountingNoOpVertexConsumer implements VertexConsumer {
        private final CompatibilityBufferSource owner;
        private final DroppedRoute route;

        private CountingNoOpVertexConsumer(CompatibilityBufferSource owner, DroppedRoute route) {
            this.owner = owner;
            this.route = route;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            return this;
        }

        @Override
        public void m_5752_() {
            if (route == DroppedRoute.UNSAFE) {
                owner.unsafeVertices++;
            } else {
                owner.secondaryVertices++;
            }
        }

        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
        }

        @Override
        public void m_141991_() {
        }
    }

    /**
     * Stateless, so one instance is shared by every buffer source that is not tracing.
     */
    private static final class NoOpVertexConsumer implements VertexConsumer {
        private static final NoOpVertexConsumer INSTANCE = new NoOpVertexConsumer();

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            return this;
        }

        @Override
        public void m_5752_() {
        }

        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
        }

        @Override
        public void m_141991_() {
        }
    }

    // Replaces vertex color with encoded marker data: height, base heat, cold insulation and emission class.
    private static final class ForcedThermalColorVertexConsumer implements VertexConsumer {
        /**
         * Receives the real marker buffer, possibly wrapped in a counting consumer. The values
         * below are fixed per entity replay.
         */
        private final VertexConsumer delegate;
        private final float encodedHeight;
        private final ThermalMobProfile profile;

        private ForcedThermalColorVertexConsumer(
                VertexConsumer delegate,
                float encodedHeight,
                ThermalMobProfile profile
        ) {
            this.delegate = delegate;
            this.encodedHeight = encodedHeight;
            this.profile = profile;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            delegate.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            delegate.m_6122_(
                    Mth.m_14045_((int) (encodedHeight * 255.0F), 0, 255),
                    Mth.m_14045_((int) (profile.baseHeat() * 255.0F), 0, 255),
                    Mth.m_14045_((int) (profile.coldInsulation() * 255.0F), 0, 255),
                    profile.emissionClass().encodedByte());
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            delegate.m_7421_(u, v);
            return this;
        }

        /**
         * Ignores the supplied pair and forwards a fixed overlay constant, so any overlay state
         * the renderer applies does not reach the marker data.
         */
        @Override
        public VertexConsumer m_7122_(int u, int v) {
            delegate.m_86008_(OverlayTexture.f_118083_);
            return this;
        }

        /**
         * Ignores the supplied pair and forwards the same fixed packed light value that render
         * passes to the dispatcher, so marker geometry does not vary with world lighting.
         */
        @Override
        public VertexConsumer m_7120_(int u, int v) {
            delegate.m_85969_(15_728_880);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            delegate.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            delegate.m_5752_();
        }

        /**
         * Default colors are replaced with the same encoding, so renderers that set a fixed color
         * instead of per-vertex colors still emit marker data.
         */
        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
            delegate.m_7404_(
                    Mth.m_14045_((int) (encodedHeight * 255.0F), 0, 255),
                    Mth.m_14045_((int) (profile.baseHeat() * 255.0F), 0, 255),
                    Mth.m_14045_((int) (profile.coldInsulation() * 255.0F), 0, 255),
                    profile.emissionClass().encodedByte());
        }

        @Override
        public void m_141991_() {
            delegate.m_141991_();
        }
    }
}
