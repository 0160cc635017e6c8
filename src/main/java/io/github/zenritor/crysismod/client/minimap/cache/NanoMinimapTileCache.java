/*
 * Keeps minimap colours in square tiles and builds a square viewport frame from them, one slice of
 * work per tick. startRebuild records a view request and resets the per-tick state.
 * processRebuildRows is then called each tick. It runs collectNeededTiles, which picks the missing
 * or dirty tiles in view and queues them nearest-first. Next, processTileUpdateQueue samples a
 * budgeted number of those tiles from the client level. Finally, composeViewportRows copies tile
 * rows into stagingPixels. When the last row is done, the staging and front arrays swap if any
 * pixel changed, and uploadReady is raised until consumeUploadReady clears it. Tiles that touch
 * unloaded chunks get a fallback colour and are retried after a cooldown. The getters mostly
 * report per-tick counters.
 */
package io.github.zenritor.crysismod.client.minimap.cache;

import io.github.zenritor.crysismod.client.minimap.NanoMinimapUpdateState;
import io.github.zenritor.crysismod.client.minimap.NanoMinimapViewRequest;
import io.github.zenritor.crysismod.client.minimap.sampling.NanoMinimapWorldSampler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.PriorityQueue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class NanoMinimapTileCache {
    /**
     * Opaque colour written wherever no real sample exists; sampleTile and the compose path both
     * treat it, like 0, as not a valid pixel.
     */
    private static final int FALLBACK_PIXEL = 0xFF101218;
    /**
     * Ascending by distance, so sorted candidates run nearest-first.
     */
    private static final Comparator<TileCandidate> TILE_CANDIDATE_COMPARATOR =
            Comparator.comparingInt(TileCandidate::distance);
    /**
     * Descending by distance, which makes the priority queue's head the farthest candidate kept,
     * turning it into a bounded max-heap.
     */
    private static final Comparator<TileCandidate> TILE_CANDIDATE_REVERSE_COMPARATOR =
            (a, b) -> Integer.compare(b.distance(), a.distance());

    /**
     * resolution, rangeBlocks, the centre fields and dimension describe the frame in frontPixels
     * and change only when a finished compose is swapped in.
     */
    private int resolution;
    private int rangeBlocks;
    private int centerBlockX;
    private int centerBlockZ;
    private double centerWorldX;
    private double centerWorldZ;
    private ResourceKey<Level> dimension;

    /**
     * frontPixels holds the shown frame and stagingPixels the one being composed; the two arrays
     * are swapped rather than copied.
     */
    private int[] frontPixels = new int[0];
    private int[] stagingPixels = new int[0];

    /**
     * Becomes true at the first swap and is reset only by clear.
     */
    private boolean hasData;
    /**
     * Set by a swap, cleared by consumeUploadReady or by the next startRebuild.
     */
    private boolean uploadReady;
    private boolean rebuilding;
    /**
     * pendingRequest is the view being built; currentRequest is the view whose frame is in
     * frontPixels.
     */
    private NanoMinimapViewRequest pendingRequest;
    private NanoMinimapViewRequest currentRequest;
    /**
     * Next viewport row to compose, from 0 up to the pending resolution; it stays at the
     * resolution after a finished pass until startRebuild resets it.
     */
    private int composeRow;
    /**
     * Set when a tile is resampled while a compose is partly done, so that the next rebuild cannot
     * be coalesced away.
     */
    private boolean tileUpdatedMidCompose;
    private int lastSamplesProcessedThisTick;
    private long rebuildStartNanos;
    private long lastRebuildTimeMs;

    private final NanoMinimapTileUpdateQueue updateQueue = new NanoMinimapTileUpdateQueue();
    /**
     * Starts with a limit of 64 regions; startRebuild replaces it with the request's limit.
     */
    private NanoMinimapRegionCache regionCache = new NanoMinimapRegionCache(64);
    /**
     * World blocks per minimap pixel; every world/pixel conversion in this class divides or
     * multiplies by it.
     */
    private double blocksPerPixel = 1.0;
    /**
     * Global pixel coordinates of the viewport's top-left pixel; a global pixel belongs to tile
     * floorDiv(pixel, tileSize).
     */
    private int viewportStartGlobalPixelX;
    private int viewportStartGlobalPixelZ;
    private int lastTilesProcessedThisTick;
    private int lastDirtyTilesCount;
    private long lastComposedGameTick;
    private long viewportComposeCount;
    private String viewportComposeReason = "none";
    private long lastComposeTimeMs;
    private boolean composeChangedAnyPixel;
    private int lastMissingChunkSamplesThisTick;
    private int lastMissingTilesThisTick;
    private long lastTileUpdateMs;
    private int lastReadyTilesInViewport;
    private int lastMissingTilesInViewport;
    private String composeSkippedReason = "none";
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
    private int composeTriggeredByTileReady;
    private int composeTriggeredByPlayerMove;
    private int composeSkippedNoReadyTiles;
    private int composeSkippedNoChange;
    /**
     * Dirty tiles in view whose retry cooldown had not yet run out at the last scan, and the
     * earliest tick at which one becomes due; Long.MAX_VALUE means none is recorded.
     */
    private int pendingDirtyRetryTilesInView;
    private long nextDirtyRetryTickInView = Long.MAX_VALUE;
    private String cacheMode = "REGION_TILE";
    /**
     * candidateBuffer and nearestCandidateHeap are reused every tick to avoid allocating per scan.
     */
    private final ArrayList<TileCandidate> candidateBuffer = new ArrayList<>(512);
    private final PriorityQueue<TileCandidate> nearestCandidateHeap =
            new PriorityQueue<>(TILE_CANDIDATE_REVERSE_COMPARATOR);
    /**
     * Per-tile scratch arrays for sampleTile, grown by ensureSampleBuffers and
     * ensureLoadedChunkFlagCapacity and never shrunk.
     */
    private int[] worldXByPixel = new int[0];
    private int[] worldZByPixel = new int[0];
    private int[] chunkXByPixel = new int[0];
    private int[] chunkZByPixel = new int[0];
    private int[] heightRowA = new int[0];
    private int[] heightRowB = new int[0];
    private boolean[] loadedChunkFlags = new boolean[0];

    /**
     * Returns the cache to the state with no frame and no tiles; the scratch arrays keep their
     * capacity.
     */
    public void clear() {
        resolution = 0;
        rangeBlocks = 0;
        centerBlockX = 0;
        centerBlockZ = 0;
        centerWorldX = 0.0D;
        centerWorldZ = 0.0D;
        dimension = null;
        frontPixels = new int[0];
        stagingPixels = new int[0];
        hasData = false;
        uploadReady = false;
        rebuilding = false;
        pendingRequest = null;
        currentRequest = null;
        composeRow = 0;
        lastSamplesProcessedThisTick = 0;
        rebuildStartNanos = 0L;
        lastRebuildTimeMs = 0L;
        lastTilesProcessedThisTick = 0;
        lastDirtyTilesCount = 0;
        lastComposedGameTick = 0L;
        viewportComposeCount = 0L;
        viewportComposeReason = "none";
        lastComposeTimeMs = 0L;
        composeChangedAnyPixel = false;
        lastMissingChunkSamplesThisTick = 0;
        lastMissingTilesThisTick = 0;
        lastTileUpdateMs = 0L;
        lastReadyTilesInViewport = 0;
        lastMissingTilesInViewport = 0;
        composeSkippedReason = "none";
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
        composeTriggeredByTileReady = 0;
        composeTriggeredByPlayerMove = 0;
        composeSkippedNoReadyTiles = 0;
        composeSkippedNoChange = 0;
        pendingDirtyRetryTilesInView = 0;
        nextDirtyRetryTickInView = Long.MAX_VALUE;
        cacheMode = "REGION_TILE";
        blocksPerPixel = 1.0D;
        viewportStartGlobalPixelX = 0;
        viewportStartGlobalPixelZ = 0;
        updateQueue.clear();
        regionCache.clear();
        candidateBuffer.clear();
        nearestCandidateHeap.clear();
    }

    /**
     * Begins a new build for request; nothing is sampled or composed until processRebuildRows
     * runs.
     */
    public void startRebuild(ClientLevel level, NanoMinimapViewRequest request, String composeReason) {
        if (request == null) {
            return;
        }

        // Resolution is raised to at least 16, so a request of 8 still gets 16 * 16 = 256 pixel
        // buffers.
        int clampedResolution = Math.max(16, request.resolution());
        int requiredPixels = clampedResolution * clampedResolution;
        // The front buffer is resized only while no frame exists, so a shown frame is never
        // replaced by an empty array; composeViewportRows treats a size mismatch as having no
        // front data.
        if (!hasData && frontPixels.length != requiredPixels) {
            frontPixels = new int[requiredPixels];
        }
        if (stagingPixels.length != requiredPixels) {
            stagingPixels = new int[requiredPixels];
        }

        // Tiles cached for another mode or another tile size cannot be reused, so either change
        // empties the region cache below.
        boolean modeChanged = currentRequest != null
                && currentRequest.useRegionCache() != request.useRegionCache();
        boolean tileSizeChanged = currentRequest != null
                && currentRequest.tileSize() != request.tileSize();

        pendingRequest = request;
        cacheMode = request.useRegionCache() ? "REGION_TILE" : "WINDOW";
        viewportComposeReason = composeReason == null ? "unknown" : composeReason;
        if (!request.useRegionCache() || modeChanged || tileSizeChanged) {
            regionCache.clear();
        }
        regionCache.setMaxCachedRegions(Math.max(1, request.maxCachedRegions()));
        // The queue is also rebuilt from scratch by collectNeededTiles each tick; clearing here
        // drops keys from the previous view at once.
        updateQueue.clear();
        // The tiny floor keeps worldToGlobalPixel from dividing by zero or a negative scale.
        blocksPerPixel = Math.max(0.000001D, request.blocksPerPixel());
        viewportStartGlobalPixelX = request.viewportStartGlobalPixelX();
        viewportStartGlobalPixelZ = request.viewportStartGlobalPixelZ();
        // A new request always restarts composing from the top row, overwriting any half-written
        // staging frame.
        composeRow = 0;
        lastSamplesProcessedThisTick = 0;
        lastTilesProcessedThisTick = 0;
        lastDirtyTilesCount = 0;
        lastMissingChunkSamplesThisTick = 0;
        lastMissingTilesThisTick = 0;
        lastTileUpdateMs = 0L;
        pendingDirtyRetryTilesInView = 0;
        nextDirtyRetryTickInView = Long.MAX_VALUE;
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
        uploadReady = false;
        rebuilding = true;
        composeChangedAnyPixel = false;
        composeSkippedReason = "none";
        // Start time for both lastRebuildTimeMs and lastComposeTimeMs.
        rebuildStartNanos = System.nanoTime();
    }

    /**
     * Per-tick driver; returns how many world columns were actually sampled this tick, fallback
     * columns excluded.
     */
    public int processRebuildRows(ClientLevel level,
                                  NanoMinimapWorldSampler sampler,
                                  int rowsPerTick,
                                  boolean disableTileQueue,
                                  boolean forceQueueVisibleTiles,
                                  boolean forceResampleVisibleTiles) {
        // Counters are zeroed before the early return so an idle tick reports zeros, not the
        // previous tick's values.
        lastSamplesProcessedThisTick = 0;
        lastTilesProcessedThisTick = 0;
        lastDirtyTilesCount = 0;
        lastMissingChunkSamplesThisTick = 0;
        lastMissingTilesThisTick = 0;
        lastTileUpdateMs = 0L;
        lastReadyTilesInViewport = 0;
        lastMissingTilesInViewport = 0;
        composeSkippedReason = "none";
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
        if (!rebuilding || pendingRequest == null || rowsPerTick <= 0) {
            return 0;
        }

        // This tick value drives retry cooldowns, tile touch times and lastComposedGameTick.
        long tick = level.m_46467_();
        // Collecting must run first: it clears and refills updateQueue, which
        // processTileUpdateQueue then drains.
        collectNeededTiles(level, tick, forceQueueVisibleTiles, forceResampleVisibleTiles);
        if (!disableTileQueue) {
            processTileUpdateQueue(level, sampler, tick);
        } else {
            composeSkippedReason = "tile_queue_disabled";
        }

        // A rebuild can be skipped only when the coverage matches the frame on screen, a frame
        // exists, no tile was resampled this tick or during the last compose, and no partial
        // compose is underway. A compose that has already started is always finished so that
        // stagingPixels never stays half written.
        boolean viewChanged = currentRequest == null || !pendingRequest.sameCoverage(currentRequest);
        boolean composeInProgress = composeRow > 0 && composeRow < pendingRequest.resolution();
        // A tile sampled after some rows were already copied may differ from those rows, so the
        // flag forces the next rebuild to compose instead of being skipped.
        if (composeInProgress && lastTilesProcessedThisTick > 0) {
            tileUpdatedMidCompose = true;
        }
        // Skipped rebuilds leave frontPixels and uploadReady untouched.
        if (!viewChanged && hasData && lastTilesProcessedThisTick <= 0 && !composeInProgress
                && !tileUpdatedMidCompose) {
            rebuilding = false;
            lastRebuildTimeMs = (System.nanoTime() - rebuildStartNanos) / 1_000_000L;
            composeSkippedReason = "coalesced_no_tile_updates";
            composeSkippedNoChange++;
            return lastSamplesProcessedThisTick;
        }

        // Only a pass starting at row 0 clears the flag, so a pass already under way keeps it.
        if (composeRow == 0) {
            tileUpdatedMidCompose = false;
        }
        // At least one row is composed per call, even when rowsPerTick is smaller.
        composeViewportRows(Math.max(1, rowsPerTick));
        // The pass is complete once every row of the pending resolution is written.
        if (composeRow >= pendingRequest.resolution()) {
            viewportComposeCount++;
            lastComposeTimeMs = (System.nanoTime() - rebuildStartNanos) / 1_000_000L;
            lastComposedGameTick = tick;
            if ("player_moved".equals(viewportComposeReason)) {
                composeTriggeredByPlayerMove++;
            }
            if (lastTilesProcessedThisTick > 0) {
                composeTriggeredByTileReady++;
            }
            // These counts cover only the rows composed in this last call, not the whole frame.
            if (lastReadyTilesUsedInLastCompose == 0 && lastMissingTilesUsedInLastCompose > 0) {
                composeSkippedNoReadyTiles++;
            }
            // A pass that changed nothing is dropped: staging is discarded, the front frame and
            // its centre stay as they were.
            if (!composeChangedAnyPixel && hasData) {
                uploadReady = false;
                composeSkippedReason = composeChangedAnyPixel ? "none" : "unchanged";
                composeSkippedNoChange++;
            } else {
                // After the swap the old front array becomes the next staging target, so nothing
                // is allocated per frame.
                int[] tmp = frontPixels;
                frontPixels = stagingPixels;
                stagingPixels = tmp;
                // The centre is snapped to the pixel grid: for start pixel 100, resolution 128 and
                // 2 blocks per pixel it is (100 + 64) * 2 = 328.0.
                double snappedCenterWorldX = requestSnappedCenterWorldX(pendingRequest);
                double snappedCenterWorldZ = requestSnappedCenterWorldZ(pendingRequest);
                resolution = pendingRequest.resolution();
                rangeBlocks = pendingRequest.rangeBlocks();
                centerWorldX = snappedCenterWorldX;
                centerWorldZ = snappedCenterWorldZ;
                centerBlockX = (int) Math.floor(snappedCenterWorldX);
                centerBlockZ = (int) Math.floor(snappedCenterWorldZ);
                dimension = pendingRequest.dimension();
                currentRequest = pendingRequest;
                uploadReady = true;
                hasData = true;
                composeSkippedReason = "none";
            }
            // The rebuild ends whether or not a swap happened.
            rebuilding = false;
            lastRebuildTimeMs = lastComposeTimeMs;
        }
        return lastSamplesProcessedThisTick;
    }

    /**
     * Walks every tile of the request's tile range, sorts each into missing, dirty or ready, and
     * queues the missing and retry-due ones, capped by maxQueuedTileUpdates.
     */
    private void collectNeededTiles(ClientLevel level,
                                    long tick,
                                    boolean forceQueueVisibleTiles,
                                    boolean forceResampleVisibleTiles) {
        if (pendingRequest == null) {
            return;
        }

        int tileSize = Math.max(1, pendingRequest.tileSize());
        int startTileX = pendingRequest.tileRange().startTileX();
        int endTileX = pendingRequest.tileRange().endTileX();
        int startTileZ = pendingRequest.tileRange().startTileZ();
        int endTileZ = pendingRequest.tileRange().endTileZ();
        // The centre tile comes from world position, then global pixel, then floorDiv; with 1
        // block per pixel and tileSize 32, world X -5 gives pixel -5 and tile -1.
        int centerTileX = Math.floorDiv(worldToGlobalPixel(pendingRequest.centerWorldX()), tileSize);
        int centerTileZ = Math.floorDiv(worldToGlobalPixel(pendingRequest.centerWorldZ()), tileSize);
        // The queue cap never goes below 16.
        int maxQueue = Math.max(16, pendingRequest.maxQueuedTileUpdates());
        long retryCooldown = Math.max(1L, pendingRequest.missingTileRetryCooldownTicks());
        pendingDirtyRetryTilesInView = 0;
        nextDirtyRetryTickInView = Long.MAX_VALUE;
        // Only tiles found in this scan get queued, so tiles that left the view are never sampled.
        updateQueue.clear();
        candidateBuffer.clear();
        nearestCandidateHeap.clear();

        for (int tileZ = startTileZ; tileZ <= endTileZ; tileZ++) {
            for (int tileX = startTileX; tileX <= endTileX; tileX++) {
                lastNeededTilesThisTick++;
                NanoMinimapTileKey key = new NanoMinimapTileKey(pendingRequest.dimension(), tileX, tileZ);
                NanoMinimapTile tile = regionCache.getTile(key);
                // Forcing a resample marks ready tiles dirty and due now, so the dirty branch
                // below enqueues them at once.
                if (forceResampleVisibleTiles && tile != null && tile.ready()) {
                    tile.setDirty(true);
                    tile.setNextRetryTick(tick);
                }
                boolean enqueue = false;
                // A tile that is not cached or was never sampled is always a candidate; the
                // unloaded count below is a statistic only and does not change that.
                if (tile == null || !tile.ready()) {
                    enqueue = true;
                    lastMissingTilesInViewport++;
                    if (pendingRequest.loadedChunksOnly() && !isTileFullyLoaded(level, key, tileSize)) {
                        lastUnloadedTilesInViewportThisTick++;
                    }
                } else if (tile.dirty()) {
                    // A dirty tile was last sampled with some chunks unloaded and waits for its
                    // retry tick.
                    boolean retryReady = tick >= tile.nextRetryTick();
                    if (!retryReady) {
                        lastRetryCooldownTilesThisTick++;
                        // A tile whose chunks are all loaded now skips the rest of its retry cooldown.
                        if (forceQueueVisibleTiles || isTileFullyLoaded(level, key, tileSize)) {
                            retryReady = true;
                            lastResampledAfterChunkLoadedThisTick++;
                        } else {
                            lastEnqueueSkippedCooldownThisTick++;
                        }
                    }
                    if (retryReady) {
                        enqueue = true;
                        lastRetryReadyTilesThisTick++;
                    } else {
                        // Tiles still cooling down are tracked so hasPendingTileUpdates can report
                        // when the first one becomes due.
                        pendingDirtyRetryTilesInView++;
                        if (tile.nextRetryTick() < nextDirtyRetryTickInView) {
                            nextDirtyRetryTickInView = tile.nextRetryTick();
                        }
                    }
                } else {
                    // Ready, clean tiles need no work.
                    lastReadyTilesInViewport++;
                }

                if (enqueue) {
                    // Manhattan distance in tiles: tile (3,-1) against centre (1,0) gives 2 + 1 =
                    // 3; a distance of 1 or less means the centre tile or one of its four
                    // neighbours.
                    int distance = Math.abs(tileX - centerTileX) + Math.abs(tileZ - centerTileZ);
                    if (distance <= 1) {
                        lastPriorityCenterTileCountThisTick++;
                    }
                    candidateBuffer.add(new TileCandidate(key, distance));
                }
            }
        }

        int totalCandidates = candidateBuffer.size();
        // Forcing queues every candidate; otherwise at most maxQueue are kept.
        int limit = forceQueueVisibleTiles ? totalCandidates : Math.min(maxQueue, totalCandidates);
        // The heap path is used only when prioritising and there are more candidates than the
        // limit, so the closest ones are kept without sorting the whole list.
        if (!forceQueueVisibleTiles && pendingRequest.prioritizeCenterTiles() && totalCandidates > limit && limit > 0) {
            enqueueClosestCandidatesWithBoundedHeap(limit);
        } else {
            // Otherwise the list is sorted nearest-first when prioritising, and the linear pass
            // keeps its first limit entries.
            if (pendingRequest.prioritizeCenterTiles() && candidateBuffer.size() > 1) {
                candidateBuffer.sort(TILE_CANDIDATE_COMPARATOR);
            }
            enqueueCandidatesLinear(limit);
        }

        lastDirtyTilesCount = totalCandidates + pendingDirtyRetryTilesInView;
        // Falls back to one cooldown from now when cooling tiles exist but no earlier retry tick
        // was recorded.
        if (nextDirtyRetryTickInView == Long.MAX_VALUE && pendingDirtyRetryTilesInView > 0) {
            nextDirtyRetryTickInView = tick + retryCooldown;
        }
    }

    /**
     * Enqueues candidates in buffer order; those at index limit or beyond are counted as dropped,
     * and a false result from enqueue is counted as a duplicate skip.
     */
    private void enqueueCandidatesLinear(int limit) {
        int size = candidateBuffer.size();
        for (int i = 0; i < size; i++) {
            TileCandidate candidate = candidateBuffer.get(i);
            if (i >= limit) {
                lastVisibleTilesDroppedThisTick++;
                lastEnqueueSkippedQueueFullThisTick++;
                continue;
            }
            if (updateQueue.enqueue(candidate.key())) {
                lastNewlyEnqueuedTilesThisTick++;
            } else {
                lastEnqueueSkippedDuplicateThisTick++;
            }
        }
    }

    /**
     * Keeps the limit nearest candidates in a max-heap whose head is the farthest kept. For limit
     * 2 and distances 5, 1, 3 in that order, the heap holds {5, 1}. Then 3 replaces 5, leaving {1,
     * 3}, and dropped is 1. A candidate tied with the farthest kept does not replace it, so the
     * earlier one in scan order wins. Dropped always ends as the candidate count minus the limit.
     */
    private void enqueueClosestCandidatesWithBoundedHeap(int limit) {
        nearestCandidateHeap.clear();
        int dropped = 0;
        int size = candidateBuffer.size();
        for (int i = 0; i < size; i++) {
            TileCandidate candidate = candidateBuffer.get(i);
            if (nearestCandidateHeap.size() < limit) {
                nearestCandidateHeap.offer(candidate);
                continue;
            }

            TileCandidate worstKept = nearestCandidateHeap.peek();
            if (worstKept != null && candidate.distance() < worstKept.distance()) {
                nearestCandidateHeap.poll();
                nearestCandidateHeap.offer(candidate);
                dropped++;
            } else {
                dropped++;
            }
        }

        // The heap's iteration order is not sorted, so the kept candidates are sorted
        // nearest-first before enqueueing.
        candidateBuffer.clear();
        candidateBuffer.addAll(nearestCandidateHeap);
        if (candidateBuffer.size() > 1) {
            candidateBuffer.sort(TILE_CANDIDATE_COMPARATOR);
        }
        int keptCount = candidateBuffer.size();
        for (int i = 0; i < keptCount; i++) {
            TileCandidate candidate = candidateBuffer.get(i);
            if (updateQueue.enqueue(candidate.key())) {
                lastNewlyEnqueuedTilesThisTick++;
            } else {
                lastEnqueueSkippedDuplicateThisTick++;
            }
        }

        lastVisibleTilesDroppedThisTick += dropped;
        lastEnqueueSkippedQueueFullThisTick += dropped;
        nearestCandidateHeap.clear();
    }

    /**
     * Samples queued tiles within two budgets, a tile count and a sample count, and stops early
     * when the queue is empty.
     */
    private void processTileUpdateQueue(ClientLevel level, NanoMinimapWorldSampler sampler, long tick) {
        if (pendingRequest == null) {
            return;
        }
        long startNanos = System.nanoTime();

        int budget = Math.max(1, pendingRequest.tileUpdatesPerTick());
        // When many tiles are missing, the tile budget grows by missing / tileSize, clamped to
        // 1..8, and the total is capped at 64; for 4 per tick, 100 missing and tileSize 32 the
        // budget is 4 + 3 = 7.
        if (lastMissingTilesInViewport > budget) {
            int burstBoost = Math.max(1, Math.min(8, lastMissingTilesInViewport / Math.max(1, pendingRequest.tileSize())));
            budget = Math.min(64, budget + burstBoost);
        }
        // A tile costs tileSize² samples, and the sample budget always allows at least one tile.
        // With tileSize 32 and 3000 samples, two fully sampled tiles leave 952, which is under
        // 1024, so the loop stops.
        int tileCost = Math.max(1, pendingRequest.tileSize() * pendingRequest.tileSize());
        int samplesBudget = Math.max(tileCost, pendingRequest.maxSamplesPerTick());
        for (int i = 0; i < budget && samplesBudget >= tileCost; i++) {
            NanoMinimapTileKey key = updateQueue.poll();
            if (key == null) {
                break;
            }

            NanoMinimapTile tile = regionCache.getOrCreateTile(key, pendingRequest.tileSize());
            int sampled = sampleTile(level, sampler, tile, tick);
            // Only columns really sampled are charged, so a tile whose chunks are all unloaded
            // costs nothing against the sample budget.
            samplesBudget -= Math.max(0, sampled);
            tile.touch(tick);
            lastTilesProcessedThisTick++;
        }
        lastTileUpdateMs = (System.nanoTime() - startNanos) / 1_000_000L;
    }

    /**
     * Fills the tile's pixels column by column and marks it ready; it stays dirty, with a retry
     * tick, when any column lay in an unloaded chunk. Returns the number of columns sampled from
     * the world.
     */
    private int sampleTile(ClientLevel level, NanoMinimapWorldSampler sampler, NanoMinimapTile tile, long tick) {
        if (pendingRequest == null) {
            return 0;
        }
        lastSampledTileKey = tile.key().tileX() + "," + tile.key().tileZ();

        int tileSize = pendingRequest.tileSize();
        ensureSampleBuffers(tileSize);
        // The tile's origin in global pixels; pixel (px, py) inside it is global (base + px, base
        // + py).
        int baseGlobalX = tile.key().tileX() * tileSize;
        int baseGlobalZ = tile.key().tileZ() * tileSize;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Height bounds used to clamp each column's surface height.
        int minY = level.m_141937_();
        int maxY = level.m_151558_() - 1;
        boolean wasDirty = tile.dirty();
        boolean missingChunks = false;
        int sampledColumns = 0;
        int attemptedColumns = 0;
        int fallbackColumns = 0;
        int validPixelCount = 0;

        // World and chunk coordinates are computed once per column and once per row, then reused
        // across the whole tile.
        for (int px = 0; px < tileSize; px++) {
            int globalPixelX = baseGlobalX + px;
            int worldX = globalToWorldBlock(globalPixelX);
            worldXByPixel[px] = worldX;
            chunkXByPixel[px] = Math.floorDiv(worldX, 16);
        }
        for (int py = 0; py < tileSize; py++) {
            int globalPixelZ = baseGlobalZ + py;
            int worldZ = globalToWorldBlock(globalPixelZ);
            worldZByPixel[py] = worldZ;
            chunkZByPixel[py] = Math.floorDiv(worldZ, 16);
        }

        // Chunk bounds of the tile, so loaded state is looked up once per chunk rather than per
        // pixel; with 1 block per pixel, tileSize 32 and base 0 the tile spans chunks 0..1, a span
        // of 2.
        int chunkMinX = Integer.MAX_VALUE;
        int chunkMaxX = Integer.MIN_VALUE;
        int chunkMinZ = Integer.MAX_VALUE;
        int chunkMaxZ = Integer.MIN_VALUE;
        for (int i = 0; i < tileSize; i++) {
            int cx = chunkXByPixel[i];
            int cz = chunkZByPixel[i];
            if (cx < chunkMinX) {
                chunkMinX = cx;
            }
            if (cx > chunkMaxX) {
                chunkMaxX = cx;
            }
            if (cz < chunkMinZ) {
                chunkMinZ = cz;
            }
            if (cz > chunkMaxZ) {
                chunkMaxZ = cz;
            }
        }

        int chunkSpanX = Math.max(1, chunkMaxX - chunkMinX + 1);
        int chunkSpanZ = Math.max(1, chunkMaxZ - chunkMinZ + 1);
        int chunkFlagCount = chunkSpanX * chunkSpanZ;
        ensureLoadedChunkFlagCapacity(chunkFlagCount);
        // The flag grid is row-major by chunk Z, indexed (chunkZ - chunkMinZ) * chunkSpanX +
        // (chunkX - chunkMinX).
        for (int z = 0; z < chunkSpanZ; z++) {
            int chunkZ = chunkMinZ + z;
            int rowOffset = z * chunkSpanX;
            for (int x = 0; x < chunkSpanX; x++) {
                int chunkX = chunkMinX + x;
                loadedChunkFlags[rowOffset + x] = isChunkLoaded(level, chunkX, chunkZ);
            }
        }

        int[] pixels = tile.pixels();
        // Two height rows alternate: prevHeights holds the row above and currHeights the row being
        // filled, and they swap after each row.
        int[] prevHeights = heightRowA;
        int[] currHeights = heightRowB;
        for (int py = 0; py < tileSize; py++) {
            int row = py * tileSize;
            int worldZ = worldZByPixel[py];
            int chunkZ = chunkZByPixel[py];
            int chunkZIndex = chunkZ - chunkMinZ;
            int loadedChunkRowOffset = chunkZIndex * chunkSpanX;
            for (int px = 0; px < tileSize; px++) {
                attemptedColumns++;
                int worldX = worldXByPixel[px];
                int chunkX = chunkXByPixel[px];
                int chunkXIndex = chunkX - chunkMinX;
                boolean chunkLoaded = loadedChunkFlags[loadedChunkRowOffset + chunkXIndex];
                int idx = row + px;
                int prev = pixels[idx];
                int next;
                // In an unloaded chunk, a ready tile keeps its earlier non-zero pixel, otherwise
                // the fallback colour is used. The height copies the row above, or minY on the
                // first row, so neighbour heights stay defined.
                if (pendingRequest.loadedChunksOnly() && !chunkLoaded) {
                    next = tile.ready() && prev != 0 ? prev : FALLBACK_PIXEL;
                    currHeights[px] = py > 0 ? prevHeights[px] : minY;
                    missingChunks = true;
                    fallbackColumns++;
                    lastMissingChunkSamplesThisTick++;
                } else {
                    // The WORLD_SURFACE heightmap value minus one is taken as the top block and
                    // clamped into minY..maxY.
                    int topY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, worldX, worldZ) - 1;
                    if (topY < minY) {
                        topY = minY;
                    }
                    if (topY > maxY) {
                        topY = maxY;
                    }

                    pos.m_122178_(worldX, topY, worldZ);
                    BlockState state = level.m_8055_(pos);
                    // At the tile's first column or row no neighbour exists, so the column's own
                    // height stands in; neighbour heights never reach across tiles.
                    int leftHeight = px > 0 ? currHeights[px - 1] : topY;
                    int upHeight = py > 0 ? prevHeights[px] : topY;
                    next = sampler.sampleArgb(level, pos, state, topY, leftHeight, upHeight);
                    currHeights[px] = topY;
                    lastSamplesProcessedThisTick++;
                    sampledColumns++;
                }
                pixels[idx] = next;
                // Zero and the fallback colour do not count as valid pixels.
                if (next != 0 && next != FALLBACK_PIXEL) {
                    validPixelCount++;
                }
                // Any tile pixel change marks the compose as changed, so the finished frame is
                // swapped in even where composed pixels match the old ones.
                if (prev != next) {
                    composeChangedAnyPixel = true;
                }
            }

            int[] swap = prevHeights;
            prevHeights = currHeights;
            currHeights = swap;
        }

        lastSamplesAttemptedThisTick += attemptedColumns;
        lastSamplesSucceededThisTick += sampledColumns;
        lastSamplesFallbackThisTick += fallbackColumns;
        lastSampledTileValidPixelCount = validPixelCount;
        // The tile counts as ready even with missing chunks; being dirty alone schedules its
        // retry.
        tile.setReady(true);
        tile.setDirty(missingChunks);
        long cooldown = Math.max(1L, pendingRequest.missingTileRetryCooldownTicks());
        tile.setNextRetryTick(missingChunks ? tick + cooldown : tick);
        if (!missingChunks && wasDirty) {
            lastResampledAfterChunkLoadedThisTick++;
        }
        if (missingChunks) {
            lastMissingTilesThisTick++;
        }
        return sampledColumns;
    }

    /**
     * Writes staging rows composeRow up to toRow. Each row is walked in spans that end at a tile
     * edge or at the viewport edge. Each span is copied from its tile, or filled from the front
     * frame or the fallback colour.
     */
    private void composeViewportRows(int rowsPerTick) {
        if (pendingRequest == null) {
            return;
        }

        int resolution = pendingRequest.resolution();
        // The front frame is reused only when it has the same size as the frame being composed.
        boolean hasData = this.hasData && frontPixels.length == stagingPixels.length;
        // For resolution 128, composeRow 96 and 64 rows per tick, toRow is 128 and the pass
        // finishes.
        int toRow = Math.min(resolution, composeRow + rowsPerTick);
        int tileSize = pendingRequest.tileSize();
        ResourceKey<Level> dimensionKey = pendingRequest.dimension();
        int readyUsed = 0;
        int missingUsed = 0;
        for (int py = composeRow; py < toRow; py++) {
            int globalPixelZ = viewportStartGlobalPixelZ + py;
            // floorDiv and floorMod keep negative coordinates in the right tile: global -1 with
            // tileSize 32 is tile -1, local 31.
            int tileZ = Math.floorDiv(globalPixelZ, tileSize);
            int localZ = Math.floorMod(globalPixelZ, tileSize);
            int outRow = py * resolution;

            int px = 0;
            int globalPixelX = viewportStartGlobalPixelX;
            while (px < resolution) {
                int tileX = Math.floorDiv(globalPixelX, tileSize);
                int localX = Math.floorMod(globalPixelX, tileSize);
                // A span ends at the tile edge or the viewport edge: localX 20 in a 32-wide tile
                // with 100 pixels left gives 12.
                int span = Math.min(tileSize - localX, resolution - px);
                NanoMinimapTileKey key = new NanoMinimapTileKey(dimensionKey, tileX, tileZ);
                NanoMinimapTile tile = regionCache.getTileNoStats(key);
                // With no tile cached, the front frame's pixel is kept if a same-size front
                // exists, else the fallback colour.
                if (tile == null) {
                    for (int s = 0; s < span; s++) {
                        int outIdx = outRow + px + s;
                        int next = hasData ? frontPixels[outIdx] : FALLBACK_PIXEL;
                        stagingPixels[outIdx] = next;
                        if (!hasData || frontPixels[outIdx] != next) {
                            composeChangedAnyPixel = true;
                        }
                    }
                    missingUsed += span;
                } else if (tile.ready()) {
                    int[] tilePixels = tile.pixels();
                    int tileRowOffset = localZ * tileSize + localX;
                    int outOffset = outRow + px;
                    System.arraycopy(tilePixels, tileRowOffset, stagingPixels, outOffset, span);
                    if (hasData) {
                        for (int s = 0; s < span; s++) {
                            int outIdx = outOffset + s;
                            if (frontPixels[outIdx] != stagingPixels[outIdx]) {
                                composeChangedAnyPixel = true;
                                break;
                            }
                        }
                    } else {
                        composeChangedAnyPixel = true;
                    }
                    readyUsed += span;
                } else {
                    int[] tilePixels = tile.pixels();
                    int tileRowOffset = localZ * tileSize;
                    for (int s = 0; s < span; s++) {
                        int outIdx = outRow + px + s;
                        int tilePixel = tilePixels[tileRowOffset + localX + s];
                        int next = tilePixel != 0 ? tilePixel : (hasData ? frontPixels[outIdx] : FALLBACK_PIXEL);
                        stagingPixels[outIdx] = next;
                        if (!hasData || frontPixels[outIdx] != next) {
                            composeChangedAnyPixel = true;
                        }
                    }
                    missingUsed += span;
                }

                px += span;
                globalPixelX += span;
            }
        }
        // Both values count pixels over the rows composed in this call.
        lastReadyTilesUsedInLastCompose = readyUsed;
        lastMissingTilesUsedInLastCompose = missingUsed;
        composeRow = toRow;
    }

    /**
     * Maps the tile's first and last global pixels to world blocks, then to chunks, and requires
     * every chunk in that rectangle to be loaded; tile 1 with size 32 at 2 blocks per pixel covers
     * global 32..63, world 64..126 and chunks 4..7.
     */
    private boolean isTileFullyLoaded(ClientLevel level, NanoMinimapTileKey key, int tileSize) {
        int startGlobalX = key.tileX() * tileSize;
        int startGlobalZ = key.tileZ() * tileSize;
        int endGlobalX = startGlobalX + tileSize - 1;
        int endGlobalZ = startGlobalZ + tileSize - 1;
        int worldMinX = globalToWorldBlock(startGlobalX);
        int worldMinZ = globalToWorldBlock(startGlobalZ);
        int worldMaxX = globalToWorldBlock(endGlobalX);
        int worldMaxZ = globalToWorldBlock(endGlobalZ);
        int chunkMinX = Math.floorDiv(worldMinX, 16);
        int chunkMinZ = Math.floorDiv(worldMinZ, 16);
        int chunkMaxX = Math.floorDiv(worldMaxX, 16);
        int chunkMaxZ = Math.floorDiv(worldMaxZ, 16);
        for (int chunkZ = chunkMinZ; chunkZ <= chunkMaxZ; chunkZ++) {
            for (int chunkX = chunkMinX; chunkX <= chunkMaxX; chunkX++) {
                if (!isChunkLoaded(level, chunkX, chunkZ)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A chunk counts as loaded when the level's chunk source lookup returns non-null.
     */
    private boolean isChunkLoaded(ClientLevel level, int chunkX, int chunkZ) {
        return level.m_7726_().m_7131_(chunkX, chunkZ) != null;
    }

    /**
     * All six arrays are reallocated together when any one is too small; old contents are not
     * kept, since sampleTile rewrites them for each tile.
     */
    private void ensureSampleBuffers(int tileSize) {
        if (worldXByPixel.length >= tileSize
                && worldZByPixel.length >= tileSize
                && chunkXByPixel.length >= tileSize
                && chunkZByPixel.length >= tileSize
                && heightRowA.length >= tileSize
                && heightRowB.length >= tileSize) {
            return;
        }
        worldXByPixel = new int[tileSize];
        worldZByPixel = new int[tileSize];
        chunkXByPixel = new int[tileSize];
        chunkZByPixel = new int[tileSize];
        heightRowA = new int[tileSize];
        heightRowB = new int[tileSize];
    }

    /**
     * Grows only; entries past the current tile's count are left as they are and never read.
     */
    private void ensureLoadedChunkFlagCapacity(int count) {
        if (loadedChunkFlags.length >= count) {
            return;
        }
        loadedChunkFlags = new boolean[count];
    }

    /**
     * Floors rather than truncates, so world -3 at 2 blocks per pixel gives -1.5 and pixel -2.
     */
    private int worldToGlobalPixel(int worldBlock) {
        return (int) Math.floor(worldBlock / blocksPerPixel);
    }

    private int worldToGlobalPixel(double worldBlock) {
        return (int) Math.floor(worldBlock / blocksPerPixel);
    }

    /**
     * Inverse mapping with floor: pixel -2 at 2 blocks per pixel gives block -4; at 0.5 blocks per
     * pixel pixels 2 and 3 both give block 1.
     */
    private int globalToWorldBlock(int globalPixel) {
        return (int) Math.floor(globalPixel * blocksPerPixel);
    }

    /**
     * Centre of the viewport on the pixel grid: start plus half the resolution, times blocks per
     * pixel.
     */
    private static double requestSnappedCenterWorldX(NanoMinimapViewRequest request) {
        if (request == null) {
            return 0.0D;
        }
        int centerGlobalPixelX = request.viewportStartGlobalPixelX() + request.resolution() / 2;
        return centerGlobalPixelX * request.blocksPerPixel();
    }

    private static double requestSnappedCenterWorldZ(NanoMinimapViewRequest request) {
        if (request == null) {
            return 0.0D;
        }
        int centerGlobalPixelZ = request.viewportStartGlobalPixelZ() + request.resolution() / 2;
        return centerGlobalPixelZ * request.blocksPerPixel();
    }

    /**
     * The pending request while a rebuild runs, otherwise the request whose frame is shown.
     */
    private NanoMinimapViewRequest activeRequest() {
        if (rebuilding && pendingRequest != null) {
            return pendingRequest;
        }
        return currentRequest;
    }

    public boolean hasFrontData() {
        return hasData;
    }

    public boolean hasValidFrontTexture() {
        return hasData;
    }

    public boolean isUploadReady() {
        return uploadReady;
    }

    /**
     * Returns true once per swapped frame, so each new frame is uploaded once.
     */
    public boolean consumeUploadReady() {
        if (!uploadReady) {
            return false;
        }

        uploadReady = false;
        return true;
    }

    public boolean isRebuilding() {
        return rebuilding;
    }

    /**
     * A frame waiting for upload takes precedence over a running rebuild.
     */
    public NanoMinimapUpdateState updateState() {
        if (uploadReady) {
            return NanoMinimapUpdateState.UPLOAD_READY;
        }
        if (rebuilding) {
            return NanoMinimapUpdateState.REBUILDING;
        }
        return NanoMinimapUpdateState.IDLE;
    }

    public int rebuildRow() {
        return composeRow;
    }

    public int totalRows() {
        return pendingRequest != null ? pendingRequest.resolution() : 0;
    }

    public int lastSamplesProcessedThisTick() {
        return lastSamplesProcessedThisTick;
    }

    public long lastRebuildTimeMs() {
        return lastRebuildTimeMs;
    }

    /**
     * The array itself is returned; after the next swap the same array becomes the staging buffer
     * and is overwritten.
     */
    public int[] frontPixels() {
        return frontPixels;
    }

    public int resolution() {
        return resolution;
    }

    public int centerBlockX() {
        return centerBlockX;
    }

    public int centerBlockZ() {
        return centerBlockZ;
    }

    public double centerWorldX() {
        return centerWorldX;
    }

    public double centerWorldZ() {
        return centerWorldZ;
    }

    public double activeBlocksPerPixel() {
        NanoMinimapViewRequest request = activeRequest();
        if (request != null) {
            return Math.max(0.000001D, request.blocksPerPixel());
        }
        return Math.max(0.000001D, blocksPerPixel);
    }

    /**
     * True when tiles are queued, or when a cooling dirty tile in view has reached its retry tick.
     */
    public boolean hasPendingTileUpdates(long currentTick) {
        if (updateQueue.size() > 0) {
            return true;
        }
        return pendingDirtyRetryTilesInView > 0 && currentTick >= nextDirtyRetryTickInView;
    }

    public int loadedRegionCount() {
        return regionCache.regionCount();
    }

    public int loadedTileCount() {
        return regionCache.tileCount();
    }

    public int dirtyTileCount() {
        return lastDirtyTilesCount + pendingDirtyRetryTilesInView;
    }

    public int queuedTileUpdates() {
        return updateQueue.size();
    }

    public int tilesProcessedThisTick() {
        return lastTilesProcessedThisTick;
    }

    public int cacheHits() {
        return regionCache.cacheHits();
    }

    public int cacheMisses() {
        return regionCache.cacheMisses();
    }

    public int lruEvictions() {
        return regionCache.lruEvictions();
    }

    public long viewportComposeCount() {
        return viewportComposeCount;
    }

    public String viewportComposeReason() {
        return viewportComposeReason;
    }

    public long lastComposeTimeMs() {
        return lastComposeTimeMs;
    }

    public String cacheMode() {
        return cacheMode;
    }

    /**
     * Tile of the active request's centre, formatted "x,z", or "n/a" with no request.
     */
    public String playerTileKey() {
        NanoMinimapViewRequest request = activeRequest();
        if (request == null) {
            return "n/a";
        }
        int tileX = Math.floorDiv(worldToGlobalPixel(request.centerWorldX()), Math.max(1, request.tileSize()));
        int tileZ = Math.floorDiv(worldToGlobalPixel(request.centerWorldZ()), Math.max(1, request.tileSize()));
        return tileX + "," + tileZ;
    }

    /**
     * Region holding the centre tile, as mapped by NanoMinimapRegionCache.regionKey.
     */
    public String playerRegionKey() {
        NanoMinimapViewRequest request = activeRequest();
        if (request == null || request.dimension() == null) {
            return "n/a";
        }
        int tileX = Math.floorDiv(worldToGlobalPixel(request.centerWorldX()), Math.max(1, request.tileSize()));
        int tileZ = Math.floorDiv(worldToGlobalPixel(request.centerWorldZ()), Math.max(1, request.tileSize()));
        NanoMinimapRegionKey key = NanoMinimapRegionCache.regionKey(request.dimension(), tileX, tileZ);
        return key.regionX() + "," + key.regionZ();
    }

    public int missingChunkSamplesThisTick() {
        return lastMissingChunkSamplesThisTick;
    }

    public int missingTilesThisTick() {
        return lastMissingTilesThisTick;
    }

    public long lastTileUpdateMs() {
        return lastTileUpdateMs;
    }

    public int readyTilesInViewport() {
        return lastReadyTilesInViewport;
    }

    public int missingTilesInViewport() {
        return lastMissingTilesInViewport;
    }

    public String composeSkippedReason() {
        return composeSkippedReason;
    }

    public int neededTilesThisTick() {
        return lastNeededTilesThisTick;
    }

    public int newlyEnqueuedTilesThisTick() {
        return lastNewlyEnqueuedTilesThisTick;
    }

    public int enqueueSkippedDuplicateThisTick() {
        return lastEnqueueSkippedDuplicateThisTick;
    }

    public int enqueueSkippedQueueFullThisTick() {
        return lastEnqueueSkippedQueueFullThisTick;
    }

    public int enqueueSkippedCooldownThisTick() {
        return lastEnqueueSkippedCooldownThisTick;
    }

    public int visibleTilesDroppedThisTick() {
        return lastVisibleTilesDroppedThisTick;
    }

    public int priorityCenterTileCountThisTick() {
        return lastPriorityCenterTileCountThisTick;
    }

    public int unloadedTilesInViewportThisTick() {
        return lastUnloadedTilesInViewportThisTick;
    }

    public int retryCooldownTilesThisTick() {
        return lastRetryCooldownTilesThisTick;
    }

    public int retryReadyTilesThisTick() {
        return lastRetryReadyTilesThisTick;
    }

    public int resampledAfterChunkLoadedThisTick() {
        return lastResampledAfterChunkLoadedThisTick;
    }

    public String lastSampledTileKey() {
        return lastSampledTileKey;
    }

    public int samplesAttemptedThisTick() {
        return lastSamplesAttemptedThisTick;
    }

    public int samplesSucceededThisTick() {
        return lastSamplesSucceededThisTick;
    }

    public int samplesFallbackThisTick() {
        return lastSamplesFallbackThisTick;
    }

    public int sampledTileValidPixelCount() {
        return lastSampledTileValidPixelCount;
    }

    public int readyTilesUsedInLastCompose() {
        return lastReadyTilesUsedInLastCompose;
    }

    public int missingTilesUsedInLastCompose() {
        return lastMissingTilesUsedInLastCompose;
    }

    public int composeTriggeredByTileReady() {
        return composeTriggeredByTileReady;
    }

    public int composeTriggeredByPlayerMove() {
        return composeTriggeredByPlayerMove;
    }

    public int composeSkippedNoReadyTiles() {
        return composeSkippedNoReadyTiles;
    }

    public int composeSkippedNoChange() {
        return composeSkippedNoChange;
    }

    /**
     * A tile key paired with its Manhattan distance, in tiles, from the view's centre tile.
     */
    private record TileCandidate(NanoMinimapTileKey key, int distance) {
    }
}
