/*
 * Drives a HUD minimap in two passes that share one singleton's state. On each client tick,
 * onClientTick watches for level, dimension and terrain-toggle changes (resetting through
 * resetTerrainState), refreshes the marker layer, and asks determineStartReason whether the tile
 * cache should begin a rebuild. It then advances that rebuild by a row budget and uploads finished
 * pixels into the terrain texture. On each frame, render builds a viewport and coordinate mapper
 * from whatever the cache last produced, adds HUD inertia and perspective settings, and hands
 * everything to the renderer. The many last* fields record what the current rebuild was started
 * from, for change detection, and hold telemetry for the debug overlay; terrain only appears after
 * a tick has uploaded it.
 */
package io.github.zenritor.crysismod.client.minimap;

import io.github.zenritor.crysismod.client.minimap.cache.NanoMinimapTerrainTexture;
import io.github.zenritor.crysismod.client.minimap.cache.NanoMinimapTileCache;
import io.github.zenritor.crysismod.client.minimap.config.NanoMinimapClientConfig;
import io.github.zenritor.crysismod.client.minimap.marker.NanoMinimapMarkerLayer;
import io.github.zenritor.crysismod.client.minimap.render.NanoMinimapRenderer;
import io.github.zenritor.crysismod.client.minimap.sampling.NanoMinimapWorldSampler;
import io.github.zenritor.crysismod.nanosuit.client.NanosuitHudOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * 小地图管理器。
 *
 * <p>负责粗粒度地形地图层的缓存、状态监测以及 HUD 渲染调度。</p>
 */
public final class NanoMinimapManager {
    /**
     * Gap in GUI pixels kept from the left and bottom screen edges in createViewport, before the
     * user offsets are added.
     */
    private static final int ANCHOR_PADDING = 12;
    /**
     * Drift in blocks, taken on either horizontal axis from the cache's current center, at which a
     * "player_moved" rebuild ignores the update interval; smaller moves wait for the interval to
     * pass.
     */
    private static final double PLAYER_MOVE_FORCE_REBUILD_BLOCKS = 1.0D;

    /**
     * Single shared instance; the constructor is private, so every caller goes through get() and
     * works on the same cache, texture, marker layer and telemetry.
     */
    private static final NanoMinimapManager INSTANCE = new NanoMinimapManager();

    private final NanoMinimapWorldSampler worldSampler = new NanoMinimapWorldSampler();
    private final NanoMinimapTileCache tileCache = new NanoMinimapTileCache();
    private final NanoMinimapTerrainTexture terrainTexture = new NanoMinimapTerrainTexture();
    private final NanoMinimapMarkerLayer markerLayer = new NanoMinimapMarkerLayer();
    private final NanoMinimapRenderer renderer = new NanoMinimapRenderer();
    private final NanoMinimapDebugOverlay debugOverlay = new NanoMinimapDebugOverlay();
    private final NanoMinimapRenderTrace renderTrace = new NanoMinimapRenderTrace();

    /**
     * Long.MIN_VALUE means no terrain upload since the last reset. The interval check tests for it
     * explicitly, because nowTick minus Long.MIN_VALUE would overflow into a negative number and
     * block the first rebuild.
     */
    private long lastTerrainUpdateTick = Long.MIN_VALUE;
    private String lastUpdateReason = "idle";
    /**
     * A reason that beats every other check in determineStartReason. Resets and terrain toggles
     * set it, and only a finished texture upload clears it, so a forced rebuild keeps being
     * requested until its pixels reach the texture.
     */
    private String forcedNextUpdateReason;
    private ClientLevel lastLevel;
    /**
     * The request the current rebuild was started from; determineStartReason tests movement with
     * sameCoverage against it. resetTerrainState and the unload and disconnect hooks set it to
     * null.
     */
    private NanoMinimapViewRequest lastViewRequest;
    private int lastSampleCenterBlockX;
    private int lastSampleCenterBlockZ;
    private ResourceKey<Level> lastDimension;
    /**
     * These last* settings mirror the request that started the current rebuild, and
     * determineStartReason compares each against the new request to name what changed. The
     * starting values of the flags and limits below match the ones resetTerrainState restores.
     */
    private int lastResolution;
    private int lastRangeBlocks;
    private boolean lastUseRegionCache = true;
    private int lastTileSize = 16;
    private int lastMaxCachedRegions = 64;
    private int lastTileUpdatesPerTick = 2;
    private int lastMaxQueuedTileUpdates = 512;
    private int lastMissingTileRetryCooldownTicks = 20;
    private boolean lastPrioritizeCenterTiles = true;
    private int lastMaxSamplesPerTick = 8288;
    private boolean lastTerrainEnabled = true;
    /**
     * Neither upload counter is touched by resetTerrainState, so both count over the manager's
     * whole life; updatePerfRates works with differences against its window start rather than with
     * absolute values.
     */
    private int textureUploadCount;
    private int textureRecreatedCount;
    private long lastUploadTimeMs;
    private String lastUploadReason = "none";
    private int lastTextureResolution;
    private long lastUploadTick = Long.MIN_VALUE;
    private int framesSinceLastUpload;
    private int lastSamplesProcessedThisTick;
    private long lastRebuildTimeMs;
    private double lastPlayerExactX;
    private double lastPlayerExactZ;
    private double lastFractionalOffsetX;
    private double lastFractionalOffsetY;
    private double lastVisualOffsetPixelsX;
    private double lastVisualOffsetPixelsY;
    private float lastRenderMs;
    private int lastViewportWidth;
    private int lastViewportHeight;
    private int lastBaseViewportX;
    private int lastBaseViewportY;
    private int lastFinalViewportX;
    private int lastFinalViewportY;
    private float lastHudInertiaOffsetX;
    private float lastHudInertiaOffsetY;
    private float lastHudInertiaRollDeg;
    private int lastCoverageSize;
    private int lastOverscanPadding;
    private double lastLogicalBlocksPerPixel;
    private int lastReadyTilesInViewport;
    private int lastMissingTilesInViewport;
    private String lastComposeSkippedReason = "none";
    private int lastNeededTilesThisTick;
    private int lastNewlyEnqueuedTilesThisTick;
    private int lastEnqueueSkippedDuplicateThisTick;
    private int lastEnqueueSkippedQueueFullThisTick;
    private int lastEnqueueSkippedCooldownThisTick;
    private int lastVisibleTilesDroppedThisTick;
    private int lastPriorityCenterTileCountThisTick;
    private int lastUnloadedTilesInViewportThisTick;
    private int lastRetryCooldownTilesThisTick;
    private int lastRetryReadyTilesThisTick;
    private int lastResampledAfterChunkLoadedThisTick;
    private String lastSampledTileKey = "n/a";
    private int lastSamplesAttemptedThisTick;
    private int lastSamplesSucceededThisTick;
    private int lastSamplesFallbackThisTick;
    private int lastSampledTileValidPixelCount;
    private int lastReadyTilesUsedInLastCompose;
    private int lastMissingTilesUsedInLastCompose;
    /**
     * -1 stands for no upload since the last reset. It is refreshed from lastUploadTick only while
     * debug telemetry is being collected.
     */
    private int lastTicksSinceLastUpload = -1;
    /**
     * Running averages fed through ema(); a value of 0 counts as unseeded, so the next sample is
     * taken as it is.
     */
    private double renderMsAvg;
    private double composeMsAvg;
    private double tileUpdateMsAvg;
    private double markerUpdateMsAvg;
    private double uploadsPerSecond;
    private double composesPerSecond;
    private double tilesProcessedPerSecond;
    /**
     * Start tick of the current measurement window in updatePerfRates; Long.MIN_VALUE makes the
     * next call only seed the window.
     */
    private long perfWindowStartTick = Long.MIN_VALUE;
    private long perfWindowComposeStartCount;
    private int perfWindowUploadStartCount;
    private long perfWindowTilesProcessedAccum;
    /**
     * Advanced only when a render trace is active, so it numbers traced frames rather than all
     * frames.
     */
    private long renderFrameCounter;
    private int lastMapColorCount;
    private int lastFallbackColorCount;
    private int lastSpecialCaseColorCount;
    private int lastWaterColorCount;
    private int lastLavaColorCount;
    private int lastHeightShadingAppliedCount;
    private int lastBiomeTintAppliedCount;
    private String lastTerrainColorMode = "MEDIUM";

    private NanoMinimapManager() {
    }

    public static NanoMinimapManager get() {
        return INSTANCE;
    }

    /**
     * Per-tick driver, and the order of its steps matters. Level, terrain-toggle and dimension
     * checks run before the visibility return, so resets still happen while the map is hidden.
     * Markers update before the terrain-disabled return. The start decision runs before
     * processRebuildRows, so a rebuild begun this tick already gets rows. The upload check comes
     * last, so pixels finished this tick are uploaded at once.
     */
    public void onClientTick(Minecraft minecraft) {
        if (minecraft == null) {
            return;
        }

        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        if (player == null || level == null) {
            return;
        }
        boolean debugPerformance = NanoMinimapClientConfig.debugMinimapPerformance();
        boolean debugCache = NanoMinimapClientConfig.debugMinimapCache();
        boolean debugMarkers = NanoMinimapClientConfig.debugMinimapMarkers();
        boolean debugRenderTrace = NanoMinimapClientConfig.debugMinimapRenderTrace();
        boolean debugColors = NanoMinimapClientConfig.debugMinimapColors();
        // The copies of tile cache counters further down run only when at least one debug view is
        // on; with all five off they are skipped.
        boolean collectDebugTelemetry = debugPerformance || debugCache || debugMarkers || debugRenderTrace || debugColors;
        boolean minimapVisible = NanoMinimapVisibility.shouldRender(minecraft);

        // A hidden map drops its markers every tick, and the marker update further down is never
        // reached while hidden.
        if (!minimapVisible) {
            markerLayer.clear();
        }

        // A level object that differs from last tick's throws away cache and texture. lastLevel is
        // null only before the first tick or after unload or disconnect, so those cases never
        // trigger this reset.
        if (lastLevel != null && lastLevel != level) {
            resetTerrainState("world_reload", true);
        }
        lastLevel = level;

        boolean terrainEnabled = NanoMinimapClientConfig.terrainEnabled();
        // Turning terrain off resets at once and closes the texture. Turning it on only sets the
        // forced reason, so the first rebuild after enabling skips the update interval.
        if (terrainEnabled != lastTerrainEnabled) {
            forcedNextUpdateReason = terrainEnabled ? "terrain_enabled_changed" : "terrain_disabled_changed";
            if (!terrainEnabled) {
                resetTerrainState(forcedNextUpdateReason, true);
            }
            lastTerrainEnabled = terrainEnabled;
        }

        ResourceKey<Level> currentDimension = level.m_46472_();
        // Same pattern as the level check: the first tick, with lastDimension still null, only
        // records the dimension, and any later change resets.
        if (lastDimension != null && !lastDimension.equals(currentDimension)) {
            resetTerrainState("dimension_changed", true);
        }
        lastDimension = currentDimension;

        if (!minimapVisible) {
            return;
        }

        // The marker mapper uses the center and scale of the terrain the cache currently holds,
        // falling back to the player position and configured scale before any terrain exists. This
        // keeps markers aligned with the terrain being drawn rather than with the next rebuild's
        // center. Viewport sizes are floored at 8.
        NanoMinimapViewport tickViewport = createViewport(minecraft.m_91268_().m_85445_(), minecraft.m_91268_().m_85446_());
        double logicalBlocksPerPixel = logicalBlocksPerPixel();
        double activeBlocksPerPixel = tileCache.hasFrontData() ? tileCache.activeBlocksPerPixel() : logicalBlocksPerPixel;
        double tickCenterWorldX = tileCache.hasFrontData() ? tileCache.centerWorldX() : player.m_20185_();
        double tickCenterWorldZ = tileCache.hasFrontData() ? tileCache.centerWorldZ() : player.m_20189_();
        NanoMinimapCoordinateMapper tickMapper = new NanoMinimapCoordinateMapper(
                tickCenterWorldX, tickCenterWorldZ,
                activeBlocksPerPixel,
                Math.max(8, tickViewport.width()),
                Math.max(8, tickViewport.height()));
        // Markers update even with terrain disabled, which is why this call sits before the
        // terrainEnabled return.
        markerLayer.update(minecraft, player, true, tickMapper, NanoMinimapClientConfig.rotateWithPlayer(), player.m_146908_());
        if (!terrainEnabled) {
            return;
        }

        // Each setting gets a floor, so a zero or negative value can't stall the work or shrink
        // the queue to nothing. For example, a tile size of 2 becomes 4 and a queue capacity of 10
        // becomes 16.
        int intervalTicks = Math.max(1, NanoMinimapClientConfig.terrainUpdateIntervalTicks());
        int rowsPerTick = Math.max(1, NanoMinimapClientConfig.terrainRowsPerTick());
        boolean loadedChunksOnly = NanoMinimapClientConfig.terrainUseLoadedChunksOnly();
        boolean useRegionCache = NanoMinimapClientConfig.minimapUseRegionCache() && !NanoMinimapClientConfig.debugDisableRegionCache();
        int tileSize = Math.max(4, NanoMinimapClientConfig.minimapTileSize());
        int maxCachedRegions = Math.max(1, NanoMinimapClientConfig.minimapMaxCachedRegions());
        int tileUpdatesPerTick = Math.max(1, NanoMinimapClientConfig.minimapTileUpdatesPerTick());
        int maxQueuedTileUpdates = Math.max(16, NanoMinimapClientConfig.minimapMaxQueuedTileUpdates());
        int missingTileRetryCooldownTicks = Math.max(1, NanoMinimapClientConfig.minimapMissingTileRetryCooldownTicks());
        boolean prioritizeCenterTiles = NanoMinimapClientConfig.minimapPrioritizeCenterTiles();
        int maxSamplesPerTick = Math.max(256, NanoMinimapClientConfig.minimapMaxSamplesPerTick());
        int overscanPadding = Math.max(0, NanoMinimapClientConfig.minimapRotationOverscanPadding());
        // The coverage size becomes the rebuild resolution, and dynamicRangeBlocks is half the
        // world width it covers. For example, resolution 256 at 1.0 blocks per pixel gives
        // ceil(128) = 128 blocks, while resolution 64 at 0.25 gives 8, which is raised to the
        // 16-block minimum.
        NanoMinimapRenderCoverage coverage = NanoMinimapRenderCoverage.of(tickViewport.width(), tickViewport.height(), NanoMinimapClientConfig.rotateWithPlayer(), overscanPadding);
        int resolution = coverage.coverageSizePixels();
        int dynamicRangeBlocks = Math.max(16, (int) Math.ceil((resolution * logicalBlocksPerPixel) / 2.0D));
        lastViewportWidth = tickViewport.width();
        lastViewportHeight = tickViewport.height();
        lastCoverageSize = coverage.coverageSizePixels();
        lastOverscanPadding = coverage.overscanPaddingPixels();
        lastLogicalBlocksPerPixel = logicalBlocksPerPixel;

        // The flag is cleared as soon as it is read, so a debug refresh request affects exactly
        // one tick.
        boolean debugForceRefresh = NanoMinimapClientConfig.debugForceTerrainRefresh();
        if (debugForceRefresh) {
            NanoMinimapClientConfig.setDebugForceTerrainRefresh(false);
        }

        int centerX = Mth.m_14107_(player.m_20185_());
        int centerZ = Mth.m_14107_(player.m_20189_());
        double centerWorldX = player.m_20185_();
        double centerWorldZ = player.m_20189_();
        long nowTick = level.m_46467_();

        NanoMinimapView view = new NanoMinimapView(
                currentDimension, centerX, centerZ,
                centerWorldX, centerWorldZ,
                dynamicRangeBlocks, resolution,
                loadedChunksOnly,
                useRegionCache,
                tileSize, maxCachedRegions,
                tileUpdatesPerTick, maxQueuedTileUpdates,
                missingTileRetryCooldownTicks,
                prioritizeCenterTiles,
                maxSamplesPerTick);
        NanoMinimapViewRequest viewRequest = view.toRequest();
        // A start is considered only when no rebuild is running. A running rebuild keeps its
        // original request, and any change is caught once it ends, because the last* fields still
        // describe that request.
        if (!tileCache.isRebuilding()) {
            String startReason = determineStartReason(viewRequest, debugForceRefresh, nowTick);
            // Any reason other than "player_moved" (forced, initial load, pending tiles, debug or
            // config change) starts immediately. Movement waits intervalTicks since the last
            // upload, or for the drift rule below.
            boolean bypassInterval = startReason != null && !"player_moved".equals(startReason);
            boolean intervalSatisfied =
                lastTerrainUpdateTick == Long.MIN_VALUE || nowTick - lastTerrainUpdateTick >= intervalTicks;
            // Example: a cache center x of 100.0 and a player at 100.6 give a drift of 0.6, so the
            // rebuild waits for the interval; at 101.2 the drift is 1.2, which is at least 1.0, so
            // it starts this tick. The cache has front data here, since "player_moved" is only
            // returned after the initial_load check.
            if ("player_moved".equals(startReason)) {
                double driftX = Math.abs(centerWorldX - tileCache.centerWorldX());
                double driftZ = Math.abs(centerWorldZ - tileCache.centerWorldZ());
                if (Math.max(driftX, driftZ) >= PLAYER_MOVE_FORCE_REBUILD_BLOCKS) {
                    intervalSatisfied = true;
                }
            }

            if (startReason != null && (bypassInterval || intervalSatisfied)) {
                // After starting, record the request and its settings, so later ticks compare
                // against what is being built rather than against this tick's config.
                tileCache.startRebuild(level, viewRequest, startReason);
                lastViewRequest = viewRequest;
                lastRangeBlocks = dynamicRangeBlocks;
                lastResolution = resolution;
                lastUseRegionCache = useRegionCache;
                lastTileSize = tileSize;
                lastMaxCachedRegions = maxCachedRegions;
                lastTileUpdatesPerTick = tileUpdatesPerTick;
                lastMaxQueuedTileUpdates = maxQueuedTileUpdates;
                lastMissingTileRetryCooldownTicks = missingTileRetryCooldownTicks;
                lastPrioritizeCenterTiles = prioritizeCenterTiles;
                lastMaxSamplesPerTick = maxSamplesPerTick;
                lastUpdateReason = startReason;
            }
        }

        worldSampler.beginTick();
        // rowsPerTick is passed as the row budget, together with three debug flags for the tile
        // queue. The returned sample count is kept for the overlay.
        lastSamplesProcessedThisTick = tileCache.processRebuildRows(
                level,
                worldSampler,
                rowsPerTick,
                NanoMinimapClientConfig.debugDisableTileQueue(),
                NanoMinimapClientConfig.debugForceQueueVisibleTiles(),
                NanoMinimapClientConfig.debugForceResampleVisibleTiles());
        // Color statistics are read from the sampler after the rows are processed, so they reflect
        // this tick's sampling.
        if (debugColors) {
            NanoMinimapWorldSampler.Stats colorStats = worldSampler.stats();
            lastMapColorCount = colorStats.mapColorCount();
            lastFallbackColorCount = colorStats.fallbackColorCount();
            lastSpecialCaseColorCount = colorStats.specialCaseColorCount();
            lastWaterColorCount = colorStats.waterColorCount();
            lastLavaColorCount = colorStats.lavaColorCount();
            lastHeightShadingAppliedCount = colorStats.heightShadingAppliedCount();
            lastBiomeTintAppliedCount = colorStats.biomeTintAppliedCount();
            lastTerrainColorMode = colorStats.lastColorMode();
        }
        if (collectDebugTelemetry) {
            lastRebuildTimeMs = tileCache.lastRebuildTimeMs();
            lastReadyTilesInViewport = tileCache.readyTilesInViewport();
            lastMissingTilesInViewport = tileCache.missingTilesInViewport();
            lastComposeSkippedReason = tileCache.composeSkippedReason();
            lastNeededTilesThisTick = tileCache.neededTilesThisTick();
            lastNewlyEnqueuedTilesThisTick = tileCache.newlyEnqueuedTilesThisTick();
            lastEnqueueSkippedDuplicateThisTick = tileCache.enqueueSkippedDuplicateThisTick();
            lastEnqueueSkippedQueueFullThisTick = tileCache.enqueueSkippedQueueFullThisTick();
            lastEnqueueSkippedCooldownThisTick = tileCache.enqueueSkippedCooldownThisTick();
            lastVisibleTilesDroppedThisTick = tileCache.visibleTilesDroppedThisTick();
            lastPriorityCenterTileCountThisTick = tileCache.priorityCenterTileCountThisTick();
            lastUnloadedTilesInViewportThisTick = tileCache.unloadedTilesInViewportThisTick();
            lastRetryCooldownTilesThisTick = tileCache.retryCooldownTilesThisTick();
            lastRetryReadyTilesThisTick = tileCache.retryReadyTilesThisTick();
            lastResampledAfterChunkLoadedThisTick = tileCache.resampledAfterChunkLoadedThisTick();
            lastSampledTileKey = tileCache.lastSampledTileKey();
            lastSamplesAttemptedThisTick = tileCache.samplesAttemptedThisTick();
            lastSamplesSucceededThisTick = tileCache.samplesSucceededThisTick();
            lastSamplesFallbackThisTick = tileCache.samplesFallbackThisTick();
            lastSampledTileValidPixelCount = tileCache.sampledTileValidPixelCount();
            lastReadyTilesUsedInLastCompose = tileCache.readyTilesUsedInLastCompose();
            lastMissingTilesUsedInLastCompose = tileCache.missingTilesUsedInLastCompose();
            // Timings are smoothed with ema, which only happens while telemetry is collected;
            // markerUpdateMsAvg reads the marker layer, which was updated earlier this tick.
            composeMsAvg = ema(composeMsAvg, tileCache.lastComposeTimeMs());
            tileUpdateMsAvg = ema(tileUpdateMsAvg, tileCache.lastTileUpdateMs());
            markerUpdateMsAvg = ema(markerUpdateMsAvg, markerLayer.stats().lastMarkerUpdateMs());
        }

        // Uploads only when the cache reports finished pixels. ensureCapacity runs first so the
        // texture matches the cache's resolution, and a true result means the texture was
        // recreated. The recorded center and resolution come from the cache itself, not from this
        // tick's request.
        if (tileCache.consumeUploadReady()) {
            boolean recreated = terrainTexture.ensureCapacity(tileCache.resolution());
            if (recreated) {
                textureRecreatedCount++;
            }
            terrainTexture.upload(tileCache.frontPixels());
            textureUploadCount++;
            lastUploadTimeMs = System.currentTimeMillis();
            lastUploadReason = tileCache.viewportComposeReason();
            lastTextureResolution = tileCache.resolution();
            // lastTerrainUpdateTick changes only here, so the movement interval counts from the
            // last uploaded terrain, not from when a rebuild began.
            lastTerrainUpdateTick = nowTick;
            lastUploadTick = nowTick;
            framesSinceLastUpload = 0;
            lastSampleCenterBlockX = tileCache.centerBlockX();
            lastSampleCenterBlockZ = tileCache.centerBlockZ();
            lastResolution = tileCache.resolution();
            lastRangeBlocks = dynamicRangeBlocks;
            lastUseRegionCache = useRegionCache;
            lastTileSize = tileSize;
            lastMaxCachedRegions = maxCachedRegions;
            lastTileUpdatesPerTick = tileUpdatesPerTick;
            lastMaxQueuedTileUpdates = maxQueuedTileUpdates;
            lastMissingTileRetryCooldownTicks = missingTileRetryCooldownTicks;
            lastPrioritizeCenterTiles = prioritizeCenterTiles;
            lastMaxSamplesPerTick = maxSamplesPerTick;
            forcedNextUpdateReason = null;
        }
        if (collectDebugTelemetry) {
            // Same Long.MIN_VALUE guard as the interval check: without it the subtraction would
            // overflow before the first upload.
            lastTicksSinceLastUpload = lastUploadTick == Long.MIN_VALUE ? -1 : (int) (nowTick - lastUploadTick);
        }
        // updatePerfRates needs a call every tick to accumulate tile counts, so its rates are only
        // meaningful while the performance or cache view stays on.
        if (debugPerformance || debugCache) {
            updatePerfRates(nowTick);
        }
    }

    /**
     * Per-frame drawing. It never starts or advances rebuilds; it only reads the texture, cache
     * state and marker list that the tick path left behind.
     */
    public void render(GuiGraphics guiGraphics, int screenWidth, int screenHeight, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!NanoMinimapVisibility.shouldRender(minecraft)) {
            return;
        }

        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return;
        }

        NanoMinimapViewport viewport = createViewport(screenWidth, screenHeight);
        if (viewport.width() <= 0 || viewport.height() <= 0) {
            return;
        }
        boolean debugPerformance = NanoMinimapClientConfig.debugMinimapPerformance();
        boolean debugMarkers = NanoMinimapClientConfig.debugMinimapMarkers();
        boolean debugCache = NanoMinimapClientConfig.debugMinimapCache();
        boolean debugRenderTrace = NanoMinimapClientConfig.debugMinimapRenderTrace();
        boolean debugLogRenderTrace = NanoMinimapClientConfig.debugLogMinimapTraceOncePerSecond();
        boolean debugColors = NanoMinimapClientConfig.debugMinimapColors();
        // One trace object is reused for every frame and reset here. It is null when both trace
        // options are off, and the renderer and overlay receive that null.
        NanoMinimapRenderTrace activeTrace = (debugRenderTrace || debugLogRenderTrace) ? renderTrace : null;
        if (activeTrace != null) {
            activeTrace.reset();
            activeTrace.frameIndex = ++renderFrameCounter;
            activeTrace.partialTick = partialTick;
            activeTrace.screenWidth = screenWidth;
            activeTrace.screenHeight = screenHeight;
            activeTrace.minimapScale = NanoMinimapClientConfig.minimapScale();
            activeTrace.minimapUseHudInertia = NanoMinimapClientConfig.minimapUseHudInertia();
            activeTrace.rotateWithPlayer = NanoMinimapClientConfig.rotateWithPlayer();
        }
        lastBaseViewportX = viewport.x();
        lastBaseViewportY = viewport.y();
        boolean debugFreezeHudInertia = NanoMinimapClientConfig.debugFreezeHudInertia();
        boolean debugFreezeMapWorldMovement = NanoMinimapClientConfig.debugFreezeMapWorldMovement();
        boolean debugFreezeTerrainSourceOffset = NanoMinimapClientConfig.debugFreezeTerrainSourceOffset();
        boolean debugDisablePoseStackInMinimap = NanoMinimapClientConfig.debugDisablePoseStackInMinimap();
        boolean debugForceManualViewportCoordinates = NanoMinimapClientConfig.debugForceManualViewportCoordinates();
        boolean debugDrawTerrainBounds = NanoMinimapClientConfig.debugDrawTerrainBounds();
        boolean debugDrawFrameBounds = NanoMinimapClientConfig.debugDrawFrameBounds();
        boolean debugDrawMarkerBounds = NanoMinimapClientConfig.debugDrawMarkerBounds();
        boolean debugDrawScissorBounds = NanoMinimapClientConfig.debugDrawScissorBounds();
        boolean perspectiveEnabled = NanoMinimapClientConfig.minimapPerspectiveEnabled();
        float perspectiveRightSide = (float) NanoMinimapClientConfig.minimapPerspectiveRightSide();
        float perspectiveAxisX = (float) NanoMinimapClientConfig.minimapPerspectiveAxisX();
        float perspectiveAxisY = (float) NanoMinimapClientConfig.minimapPerspectiveAxisY();
        float edgeArcTopBottom = (float) NanoMinimapClientConfig.minimapEdgeArcTopBottom();
        // Perspective strength is 1 or 0 from the enabled flag. Top and bottom scale, tilt and
        // offsets are fixed here; only the skews come from config. X skew adds right side and axis
        // X and is passed to m_14036_ with limits -1.5 and 1.5. For example, 1.0 + 0.8 = 1.8 goes
        // in with those limits.
        float perspectiveStrength = perspectiveEnabled ? 1f : 0f;
        float perspectiveTopScale = 1f;
        float perspectiveBottomScale = 1f;
        float perspectiveXSkew = Mth.m_14036_(perspectiveRightSide + perspectiveAxisX, -1.5f, 1.5f);
        float perspectiveYSkew = perspectiveAxisY;
        float perspectiveTilt = 0f;
        int perspectiveOffsetX = 0;
        int perspectiveOffsetY = 0;
        boolean perspectiveDebugBounds = NanoMinimapClientConfig.minimapPerspectiveDebugBounds();

        // The shared right-HUD inertia is used only when the option is on. The freeze flag
        // replaces it with ZERO even then, and the values recorded for the overlay are the ones
        // after freezing.
        NanosuitHudOverlay.HudInertiaSnapshot rawInertia = NanoMinimapClientConfig.minimapUseHudInertia()
                ? NanosuitHudOverlay.sharedRightHudInertiaSnapshot()
                : NanosuitHudOverlay.HudInertiaSnapshot.ZERO;
        NanosuitHudOverlay.HudInertiaSnapshot inertia = debugFreezeHudInertia
                ? NanosuitHudOverlay.HudInertiaSnapshot.ZERO
                : rawInertia;
        lastHudInertiaOffsetX = inertia.offsetX();
        lastHudInertiaOffsetY = inertia.offsetY();
        lastHudInertiaRollDeg = inertia.rollDeg();
        // Only elements 0 and 1 of the returned bounds are used here, rounded for the overlay; the
        // centre passed is half the screen size.
        float[] finalBounds = NanoMinimapHudTransform.transformedBounds(
            viewport,
            screenWidth / 2,
            screenHeight / 2,
            inertia.offsetX(),
            inertia.offsetY(),
            inertia.rollDeg(),
            true,
            perspectiveEnabled ? perspectiveStrength : 0f,
            perspectiveTopScale,
            perspectiveBottomScale,
            perspectiveXSkew,
            perspectiveYSkew,
            perspectiveTilt,
            perspectiveOffsetX,
            perspectiveOffsetY);
        lastFinalViewportX = Math.round(finalBounds[0]);
        lastFinalViewportY = Math.round(finalBounds[1]);
        // Scale and center come from the cache's front data when it has any, with the same
        // fallback as the tick mapper, so mapper, terrain and markers agree on what the texture
        // shows.
        double renderBlocksPerPixel = tileCache.hasFrontData() ? tileCache.activeBlocksPerPixel() : logicalBlocksPerPixel();
        if (activeTrace != null) {
            activeTrace.blocksPerPixel = renderBlocksPerPixel;
        }
        double renderCenterWorldX = tileCache.hasFrontData() ? tileCache.centerWorldX() : player.m_20185_();
        double renderCenterWorldZ = tileCache.hasFrontData() ? tileCache.centerWorldZ() : player.m_20189_();
        NanoMinimapCoordinateMapper mapper = new NanoMinimapCoordinateMapper(
                renderCenterWorldX, renderCenterWorldZ,
                renderBlocksPerPixel,
                viewport.width(), viewport.height());
        double renderPlayerX = Mth.m_14139_(partialTick, player.f_19854_, player.m_20185_());
        double renderPlayerZ = Mth.m_14139_(partialTick, player.f_19856_, player.m_20189_());
        // The offset is computed for renderPlayerX and renderPlayerZ, which are derived with
        // partialTick, against the mapper built around the terrain's center. Terrain and markers
        // start from the same value, and the freeze flags below may zero either.
        NanoMinimapCoordinateMapper.Point rawFractionalOffset = mapper.playerFractionalOffset(renderPlayerX, renderPlayerZ);
        double terrainOffsetX = rawFractionalOffset.x();
        double terrainOffsetY = rawFractionalOffset.y();
        double markerOffsetX = rawFractionalOffset.x();
        double markerOffsetY = rawFractionalOffset.y();
        // Freezing world movement zeroes both terrain and marker offsets; freezing only the
        // terrain source zeroes the terrain offset and lets markers keep moving.
        if (debugFreezeMapWorldMovement) {
            terrainOffsetX = 0.0D;
            terrainOffsetY = 0.0D;
            markerOffsetX = 0.0D;
            markerOffsetY = 0.0D;
        } else if (debugFreezeTerrainSourceOffset) {
            terrainOffsetX = 0.0D;
            terrainOffsetY = 0.0D;
        }
        lastPlayerExactX = renderPlayerX;
        lastPlayerExactZ = renderPlayerZ;
        // These fractional values subtract m_14107_ of the position from itself and ignore the
        // freeze flags, while the visual offset fields store the terrain offset after freezing.
        lastFractionalOffsetX = renderPlayerX - Mth.m_14107_(renderPlayerX);
        lastFractionalOffsetY = renderPlayerZ - Mth.m_14107_(renderPlayerZ);
        lastVisualOffsetPixelsX = terrainOffsetX;
        lastVisualOffsetPixelsY = terrainOffsetY;
        if (activeTrace != null) {
            activeTrace.debugFreezeHudInertia = debugFreezeHudInertia;
            activeTrace.debugFreezeMapWorldMovement = debugFreezeMapWorldMovement;
            activeTrace.debugFreezeTerrainSourceOffset = debugFreezeTerrainSourceOffset;
            activeTrace.debugDisablePoseStackInMinimap = debugDisablePoseStackInMinimap;
            activeTrace.debugForceManualViewportCoordinates = debugForceManualViewportCoordinates;
        }
        // Only the renderer call is timed. renderMsAvg is updated every frame whether or not a
        // debug view is on.
        long renderStartNanos = System.nanoTime();
        boolean debugSolid = NanoMinimapClientConfig.debugForceSolidTerrain();
        boolean debugChecker = NanoMinimapClientConfig.debugForceCheckerboardTerrain();
        boolean debugTerrainOnly = NanoMinimapClientConfig.debugShowTerrainOnly();
        boolean debugDisableMinimapMask = NanoMinimapClientConfig.debugDisableMinimapMask();
        boolean debugDrawMinimapMaskBounds = NanoMinimapClientConfig.debugDrawMinimapMaskBounds();
        boolean debugTextureOnly = NanoMinimapClientConfig.debugShowOnlyFrontTexture() || debugTerrainOnly;
        // Terrain counts as drawable only when it is enabled, a texture exists and the cache holds
        // a valid front texture. Before the first tick sets lastCoverageSize, the larger viewport
        // side stands in for it, and the texture resolution is floored at 16.
        renderer.render(guiGraphics, viewport, terrainTexture.textureId(),
            NanoMinimapClientConfig.terrainEnabled() && terrainTexture.hasTexture() && tileCache.hasValidFrontTexture(),
            lastCoverageSize > 0 ? lastCoverageSize : Math.max(viewport.width(), viewport.height()),
            Math.max(16, terrainTexture.resolution()),
            mapper,
                terrainOffsetX,
                terrainOffsetY,
                markerOffsetX,
                markerOffsetY,
                NanoMinimapClientConfig.rotateWithPlayer(),
                player.m_146908_(),
                markerLayer.markers(),
                NanoMinimapClientConfig.minimapClampMarkersToBounds(),
                (float) NanoMinimapClientConfig.minimapMarkerScale(),
                (float) NanoMinimapClientConfig.minimapMarkerOpacity(),
                NanoMinimapClientConfig.minimapUseEntityIcons(),
                 NanoMinimapClientConfig.minimapEntityIconSize(),
                 (float) NanoMinimapClientConfig.minimapEntityIconOpacity(),
                 NanoMinimapClientConfig.minimapFallbackEntityMarkers(),
                 partialTick,
                 NanoMinimapClientConfig.minimapFrameEnabled(),
                 (float) NanoMinimapClientConfig.minimapFrameOpacity(),
                 perspectiveEnabled,
                 perspectiveStrength,
                 perspectiveTopScale,
                 perspectiveBottomScale,
                 perspectiveXSkew,
                 perspectiveYSkew,
                 perspectiveTilt,
                 perspectiveOffsetX,
                 perspectiveOffsetY,
                 edgeArcTopBottom,
                 perspectiveDebugBounds,
                 NanoMinimapClientConfig.debugMinimapBounds(),
                 debugSolid,
            debugChecker,
            debugTextureOnly,
            debugTerrainOnly,
            NanoMinimapClientConfig.minimapUseHudInertia(),
            inertia.offsetX(),
            inertia.offsetY(),
            inertia.rollDeg(),
            screenWidth / 2,
            screenHeight / 2,
            debugDisablePoseStackInMinimap,
            debugForceManualViewportCoordinates,
            debugDrawTerrainBounds,
            debugDrawFrameBounds,
            debugDrawMarkerBounds,
            debugDrawScissorBounds,
            debugDisableMinimapMask,
            debugDrawMinimapMaskBounds,
            activeTrace);
        lastRenderMs = (System.nanoTime() - renderStartNanos) / 1_000_000.0F;
        renderMsAvg = ema(renderMsAvg, lastRenderMs);
        // Frames are counted only after the first upload, and the tick path resets the count to 0
        // on each upload.
        if (lastUploadTick != Long.MIN_VALUE) {
            framesSinceLastUpload++;
        }

        // The overlay shows when any debug view is on. It gets tick 0 if there is no level, and
        // reads tile cache counters directly alongside the telemetry copied during the tick.
        if (debugPerformance || debugMarkers || debugCache || debugRenderTrace || debugColors) {
            NanoMinimapMarkerLayer.Stats markerStats = markerLayer.stats();
            long debugTick = minecraft.f_91073_ != null ? minecraft.f_91073_.m_46467_() : 0L;
            debugOverlay.render(guiGraphics, viewport, debugTick,
                 lastUpdateReason,
                 tileCache.updateState(),
                 tileCache.rebuildRow(),
                 tileCache.totalRows(),
                 lastSamplesProcessedThisTick,
                 lastRebuildTimeMs,
                 lastTerrainUpdateTick,
                 textureUploadCount,
                 textureRecreatedCount,
                 lastUploadTimeMs,
                 lastTextureResolution,
                 lastRangeBlocks,
                 tileCache.centerBlockX(),
                 tileCache.centerBlockZ(),
                 String.valueOf(lastDimension),
                 lastPlayerExactX,
                 lastPlayerExactZ,
                 lastFractionalOffsetX,
                 lastFractionalOffsetY,
                 lastVisualOffsetPixelsX,
                 lastVisualOffsetPixelsY,
                 lastRenderMs,
                 markerStats.totalMarkerCount(),
                 markerStats.playerMarkerVisible(),
                 markerStats.targetMarkerVisible(),
                 markerStats.markedEntityCount(),
                 markerStats.nearbyEntityCount(),
                 markerStats.nearbyScanIntervalTicks(),
                 markerStats.lastMarkerUpdateMs(),
                 markerStats.lastNearbyScanCount(),
                 markerStats.rotateWithPlayer(),
                 markerStats.sampleTransformedMarker(),
                 tileCache.cacheMode(),
                 tileCache.loadedRegionCount(),
                 tileCache.loadedTileCount(),
                 tileCache.dirtyTileCount(),
                 tileCache.queuedTileUpdates(),
                 tileCache.tilesProcessedThisTick(),
                 tileCache.cacheHits(),
                 tileCache.cacheMisses(),
                 tileCache.lruEvictions(),
                 tileCache.viewportComposeCount(),
                 tileCache.viewportComposeReason(),
                 tileCache.lastComposeTimeMs(),
                 lastUploadReason,
                 tileCache.missingChunkSamplesThisTick(),
                 tileCache.missingTilesThisTick(),
                 tileCache.lastTileUpdateMs(),
                 tileCache.playerTileKey(),
                 tileCache.playerRegionKey(),
                 lastViewportWidth,
                 lastViewportHeight,
                  lastBaseViewportX,
                  lastBaseViewportY,
                  lastFinalViewportX,
                  lastFinalViewportY,
                 lastHudInertiaOffsetX,
                 lastHudInertiaOffsetY,
                 lastHudInertiaRollDeg,
                 lastCoverageSize,
                 lastOverscanPadding,
                 lastLogicalBlocksPerPixel,
                 lastReadyTilesInViewport,
                 lastMissingTilesInViewport,
                 lastComposeSkippedReason,
                 framesSinceLastUpload,
                 lastTicksSinceLastUpload,
                 lastNeededTilesThisTick,
                 lastNewlyEnqueuedTilesThisTick,
                 lastEnqueueSkippedDuplicateThisTick,
                 lastEnqueueSkippedQueueFullThisTick,
                 lastEnqueueSkippedCooldownThisTick,
                 lastVisibleTilesDroppedThisTick,
                 lastPriorityCenterTileCountThisTick,
                 lastUnloadedTilesInViewportThisTick,
                 lastRetryCooldownTilesThisTick,
                 lastRetryReadyTilesThisTick,
                 lastResampledAfterChunkLoadedThisTick,
                 lastSampledTileKey,
                 lastSamplesAttemptedThisTick,
                 lastSamplesSucceededThisTick,
                 lastSamplesFallbackThisTick,
                 lastSampledTileValidPixelCount,
                 lastReadyTilesUsedInLastCompose,
                 lastMissingTilesUsedInLastCompose,
                 tileCache.composeTriggeredByTileReady(),
                 tileCache.composeTriggeredByPlayerMove(),
                 tileCache.composeSkippedNoReadyTiles(),
                 tileCache.composeSkippedNoChange(),
                 renderMsAvg,
                 composeMsAvg,
                 tileUpdateMsAvg,
                 markerUpdateMsAvg,
                 uploadsPerSecond,
                 composesPerSecond,
                 tilesProcessedPerSecond,
                 activeTrace,
                 debugRenderTrace,
                 debugLogRenderTrace,
                 lastMapColorCount,
                 lastFallbackColorCount,
                 lastSpecialCaseColorCount,
                 lastWaterColorCount,
                 lastLavaColorCount,
                 lastHeightShadingAppliedCount,
                 lastBiomeTintAppliedCount,
                 lastTerrainColorMode,
                 debugColors);
        }
    }

    /**
     * Besides the reset, clearing lastLevel and lastDimension means the next level's first tick
     * just records them instead of triggering a second world_reload or dimension_changed reset.
     * The first rebuild afterwards carries "world_unload" as its forced reason.
     */
    public void onWorldUnload() {
        resetTerrainState("world_unload", true);
        lastLevel = null;
        lastDimension = null;
        lastViewRequest = null;
    }

    /**
     * Same effect as onWorldUnload, with "client_disconnect" as the reason the next rebuild
     * reports.
     */
    public void onClientDisconnect() {
        resetTerrainState("client_disconnect", true);
        lastLevel = null;
        lastDimension = null;
        lastViewRequest = null;
    }

    /**
     * Keeps lastLevel and lastDimension, so play carries on without further resets, and the next
     * rebuild starts with "resource_reload" as its forced reason.
     */
    public void onResourceReload() {
        renderer.onResourceReload();
        resetTerrainState("resource_reload", true);
    }

    /**
     * The first match wins: forced reason, no front data, pending tile updates at nowTick, debug
     * refresh, dimension, then each setting compared with its last* field, then coverage. null
     * means no rebuild is needed. Settings are checked before movement, so a change that comes
     * with movement is reported as that change and skips the interval.
     */
    private String determineStartReason(NanoMinimapViewRequest viewRequest, boolean debugForceRefresh, long nowTick) {
        ResourceKey<Level> currentDimension = viewRequest.dimension();
        if (forcedNextUpdateReason != null) {
            return forcedNextUpdateReason;
        }
        if (!tileCache.hasFrontData()) {
            return "initial_load";
        }
        if (tileCache.hasPendingTileUpdates(nowTick)) {
            return "tile_updates_pending";
        }
        if (debugForceRefresh) {
            return "debug_force_refresh";
        }
        if (!(lastDimension != null && lastDimension.equals(currentDimension))) {
            return "dimension_changed";
        }
        if (lastResolution != viewRequest.resolution()) {
            return "resolution_changed";
        }
        if (lastRangeBlocks != viewRequest.rangeBlocks()) {
            return "range_changed";
        }
        if (lastUseRegionCache != viewRequest.useRegionCache()) {
            return "cache_mode_changed";
        }
        if (lastTileSize != viewRequest.tileSize()) {
            return "tile_size_changed";
        }
        if (lastMaxCachedRegions != viewRequest.maxCachedRegions()) {
            return "max_cached_regions_changed";
        }
        if (lastTileUpdatesPerTick != viewRequest.tileUpdatesPerTick()) {
            return "tile_update_budget_changed";
        }
        if (lastMaxQueuedTileUpdates != viewRequest.maxQueuedTileUpdates()) {
            return "tile_queue_capacity_changed";
        }
        if (lastMissingTileRetryCooldownTicks != viewRequest.missingTileRetryCooldownTicks()) {
            return "tile_retry_cooldown_changed";
        }
        if (lastPrioritizeCenterTiles != viewRequest.prioritizeCenterTiles()) {
            return "tile_priority_mode_changed";
        }
        if (lastMaxSamplesPerTick != viewRequest.maxSamplesPerTick()) {
            return "tile_samples_budget_changed";
        }
        // Movement is judged by sameCoverage against the last started request, not by comparing
        // the player's block position.
        if (!viewRequest.sameCoverage(lastViewRequest)) {
            return "player_moved";
        }
        return null;
    }

    /**
     * Clears cache and markers, closes the texture when asked, and restores every last* setting to
     * its starting value. It also sets forcedNextUpdateReason to the reason, so the next start
     * skips the interval and reports that reason. The lifetime upload counters are left as they
     * are.
     */
    private void resetTerrainState(String reason, boolean closeTexture) {
        if (closeTexture) {
            terrainTexture.close();
        }
        tileCache.clear();
        markerLayer.clear();
        // Long.MIN_VALUE makes the interval test pass at once for the next movement-based start.
        lastTerrainUpdateTick = Long.MIN_VALUE;
        lastUpdateReason = reason;
        forcedNextUpdateReason = reason;
        lastSampleCenterBlockX = 0;
        lastSampleCenterBlockZ = 0;
        lastResolution = 0;
        lastRangeBlocks = 0;
        lastUseRegionCache = true;
        lastTileSize = 16;
        lastMaxCachedRegions = 64;
        lastTileUpdatesPerTick = 2;
        lastMaxQueuedTileUpdates = 512;
        lastMissingTileRetryCooldownTicks = 20;
        lastPrioritizeCenterTiles = true;
        lastMaxSamplesPerTick = 8288;
        lastViewRequest = null;
        lastUploadReason = "none";
        lastUploadTick = Long.MIN_VALUE;
        framesSinceLastUpload = 0;
        lastSamplesProcessedThisTick = 0;
        lastRebuildTimeMs = 0L;
        lastPlayerExactX = 0.0;
        lastPlayerExactZ = 0.0;
        lastFractionalOffsetX = 0.0;
        lastFractionalOffsetY = 0.0;
        lastVisualOffsetPixelsX = 0.0;
        lastVisualOffsetPixelsY = 0.0;
        lastRenderMs = 0.0F;
        lastViewportWidth = 0;
        lastViewportHeight = 0;
        lastBaseViewportX = 0;
        lastBaseViewportY = 0;
        lastFinalViewportX = 0;
        lastFinalViewportY = 0;
        lastHudInertiaOffsetX = 0.0F;
        lastHudInertiaOffsetY = 0.0F;
        lastHudInertiaRollDeg = 0.0F;
        lastCoverageSize = 0;
        lastOverscanPadding = 0;
        lastLogicalBlocksPerPixel = 0.0D;
        lastReadyTilesInViewport = 0;
        lastMissingTilesInViewport = 0;
        lastComposeSkippedReason = "none";
        lastNeededTilesThisTick = 0;
        lastNewlyEnqueuedTilesThisTick = 0;
        lastEnqueueSkippedDuplicateThisTick = 0;
        lastEnqueueSkippedQueueFullThisTick = 0;
        lastEnqueueSkippedCooldownThisTick = 0;
        lastVisibleTilesDroppedThisTick = 0;
        lastPriorityCenterTileCountThisTick = 0;
        lastUnloadedTilesInViewportThisTick = 0;
        lastRetryCooldownTilesThisTick = 0;
        lastRetryReadyTilesThisTick = 0;
        lastResampledAfterChunkLoadedThisTick = 0;
        lastSampledTileKey = "n/a";
        lastSamplesAttemptedThisTick = 0;
        lastSamplesSucceededThisTick = 0;
        lastSamplesFallbackThisTick = 0;
        lastSampledTileValidPixelCount = 0;
        lastReadyTilesUsedInLastCompose = 0;
        lastMissingTilesUsedInLastCompose = 0;
        lastTicksSinceLastUpload = -1;
        renderMsAvg = 0.0;
        composeMsAvg = 0.0;
        tileUpdateMsAvg = 0.0;
        markerUpdateMsAvg = 0.0;
        uploadsPerSecond = 0.0;
        composesPerSecond = 0.0;
        tilesProcessedPerSecond = 0.0;
        // Restarting the window means the next updatePerfRates call only seeds it, so rates
        // reappear after about 20 more ticks.
        perfWindowStartTick = Long.MIN_VALUE;
        perfWindowComposeStartCount = 0L;
        perfWindowUploadStartCount = 0;
        perfWindowTilesProcessedAccum = 0L;
        renderFrameCounter = 0L;
        lastMapColorCount = 0;
        lastFallbackColorCount = 0;
        lastSpecialCaseColorCount = 0;
        lastWaterColorCount = 0;
        lastLavaColorCount = 0;
        lastHeightShadingAppliedCount = 0;
        lastBiomeTintAppliedCount = 0;
        lastTerrainColorMode = "MEDIUM";
        renderTrace.reset();
    }

    /**
     * The first call seeds the window and returns. Later calls add this tick's processed tiles,
     * and once at least 20 ticks have passed, rates are taken over elapsed/20 seconds and the
     * window restarts. Example: 25 ticks with 5 uploads gives 1.25 s, so 4.0 uploads per second.
     * Tiles from the seeding tick are not counted.
     */
    private void updatePerfRates(long nowTick) {
        if (perfWindowStartTick == Long.MIN_VALUE) {
            perfWindowStartTick = nowTick;
            perfWindowComposeStartCount = tileCache.viewportComposeCount();
            perfWindowUploadStartCount = textureUploadCount;
            perfWindowTilesProcessedAccum = 0L;
            return;
        }

        perfWindowTilesProcessedAccum += tileCache.tilesProcessedThisTick();
        long elapsedTicks = nowTick - perfWindowStartTick;
        if (elapsedTicks < 20L) {
            return;
        }

        double elapsedSeconds = elapsedTicks / 20.0D;
        long composeDelta = tileCache.viewportComposeCount() - perfWindowComposeStartCount;
        int uploadDelta = textureUploadCount - perfWindowUploadStartCount;
        uploadsPerSecond = uploadDelta / elapsedSeconds;
        composesPerSecond = composeDelta / elapsedSeconds;
        tilesProcessedPerSecond = perfWindowTilesProcessedAccum / elapsedSeconds;
        perfWindowStartTick = nowTick;
        perfWindowComposeStartCount = tileCache.viewportComposeCount();
        perfWindowUploadStartCount = textureUploadCount;
        perfWindowTilesProcessedAccum = 0L;
    }

    /**
     * Exponential average with alpha 0.2. Example: current 10 and sample 20 give 8 + 4 = 12. A
     * current value at or below 0 returns the sample, which seeds the average after a reset and
     * also whenever the average has been exactly 0.
     */
    private static double ema(double current, double sample) {
        final double alpha = 0.2D;
        if (current <= 0.0D) {
            return sample;
        }
        return (current * (1.0D - alpha)) + (sample * alpha);
    }

    /**
     * World width (twice the range) divided by the base resolution, with both config values raised
     * to at least 16. Example: range 64 and resolution 128 give 128 / 128 = 1.0 blocks per pixel.
     */
    private static double logicalBlocksPerPixel() {
        int baseRangeBlocks = Math.max(16, NanoMinimapClientConfig.minimapRangeBlocks());
        int baseResolution = Math.max(16, NanoMinimapClientConfig.terrainInternalResolution());
        return (baseRangeBlocks * 2.0) / baseResolution;
    }

    /**
     * Anchors the map at the bottom-left corner; positive offsets move it right and up. The scale
     * is passed to m_14008_ with limits 0.25 and 4.0, and each side is at least 8. Example: height
     * 64 at scale 1 on a 240-high screen with offset 0 gives y = 240 - 12 - 64 = 164.
     */
    private static NanoMinimapViewport createViewport(int screenWidth, int screenHeight) {
        float scale = (float) Mth.m_14008_(NanoMinimapClientConfig.minimapScale(), 0.25D, 4.0D);
        int width = Math.max(8, Math.round(NanoMinimapClientConfig.minimapWidth() * scale));
        int height = Math.max(8, Math.round(NanoMinimapClientConfig.minimapHeight() * scale));

        int x = ANCHOR_PADDING + NanoMinimapClientConfig.minimapOffsetX();
        int y = screenHeight - ANCHOR_PADDING - height - NanoMinimapClientConfig.minimapOffsetY();

        // x and y go to m_14045_ with a range of 0 to the screen size minus the map size; that
        // upper bound is floored at 0, so a map larger than the screen still gets a non-negative
        // limit.
        x = Mth.m_14045_(x, 0, Math.max(0, screenWidth - width));
        y = Mth.m_14045_(y, 0, Math.max(0, screenHeight - height));

        float opacity = (float) Mth.m_14008_(NanoMinimapClientConfig.minimapOpacity(), 0.0D, 1.0D);
        return new NanoMinimapViewport(x, y, width, height, opacity);
    }
}
