/*
 * Draws a column of minimap pipeline statistics just above the minimap viewport. The single render
 * method takes every value as a parameter and rebuilds its text lines only every few ticks,
 * keeping the built list in cachedLines between rebuilds. It can also print the render trace's
 * brief lines to standard output on a separate tick throttle. One instance holds its own refresh
 * and log timestamps, so each overlay instance throttles on its own.
 */
package io.github.zenritor.crysismod.client.minimap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Lightweight on-screen debug panel for minimap update pipeline state.
 */
public final class NanoMinimapDebugOverlay {
    /**
     * With a refresh at tick 100, calls at ticks 101 to 104 reuse the cached lines and tick 105
     * rebuilds them.
     */
    private static final int REFRESH_INTERVAL_TICKS = 5;

    /**
     * Long.MIN_VALUE marks that nothing has happened yet. The render method tests for it before
     * subtracting, because currentTick - Long.MIN_VALUE overflows to a negative number for any
     * non-negative tick and would never reach the interval.
     */
    private long lastRefreshTick = Long.MIN_VALUE;
    private long lastTraceLogTick = Long.MIN_VALUE;
    private List<String> cachedLines = List.of();

    public void render(
            GuiGraphics guiGraphics,
            NanoMinimapViewport viewport,
            long currentTick,
            String lastUpdateReason,
            NanoMinimapUpdateState updateState,
            int rebuildRow,
            int rebuildTotalRows,
            int samplesProcessedThisTick,
            long totalRebuildTimeMs,
            long lastUpdateTick,
            int textureUploadCount,
            int textureRecreatedCount,
            long lastUploadTimeMs,
            int lastTextureResolution,
            int currentRangeBlocks,
            int cacheCenterX,
            int cacheCenterZ,
            String dimensionKey,
            double playerExactX,
            double playerExactZ,
            double fractionalOffsetX,
            double fractionalOffsetZ,
            double visualOffsetPixelsX,
            double visualOffsetPixelsY,
            float renderMs,
            int markerCountTotal,
            boolean playerMarkerVisible,
            boolean targetMarkerVisible,
            int markedEntityCount,
            int nearbyEntityCount,
            int nearbyScanIntervalTicks,
            long lastMarkerUpdateMs,
            int lastNearbyScanCount,
            boolean rotateWithPlayerMarkers,
            String sampleTransformedMarker,
            String cacheMode,
            int loadedRegionsCount,
            int loadedTilesCount,
            int dirtyTilesCount,
            int queuedTileUpdates,
            int tilesProcessedThisTick,
            int cacheHits,
            int cacheMisses,
            int lruEvictions,
            long viewportComposeCount,
            String viewportComposeReason,
            long lastComposeTimeMs,
            String lastUploadReason,
            int missingChunkSamplesThisTick,
            int missingTilesThisTick,
            long lastTileUpdateMs,
            String playerTileKey,
            String playerRegionKey,
            int viewportWidth,
            int viewportHeight,
            int baseViewportX,
            int baseViewportY,
            int finalViewportX,
            int finalViewportY,
            float inertiaOffsetX,
            float inertiaOffsetY,
            float inertiaRollDeg,
            int terrainCoverageSize,
            int overscanPadding,
            double blocksPerPixel,
            int readyTilesInViewport,
            int missingTilesInViewport,
            String composeSkippedReason,
            int framesSinceLastUpload,
            int ticksSinceLastUpload,
            int neededTilesThisTick,
            int newlyEnqueuedTilesThisTick,
            int enqueueSkippedDuplicateThisTick,
            int enqueueSkippedQueueFullThisTick,
            int enqueueSkippedCooldownThisTick,
            int visibleTilesDroppedThisTick,
            int priorityCenterTileCountThisTick,
            int unloadedTilesInViewportThisTick,
            int retryCooldownTilesThisTick,
            int retryReadyTilesThisTick,
            int resampledAfterChunkLoadedThisTick,
            String lastSampledTileKey,
            int samplesAttemptedThisTick,
            int samplesSucceededThisTick,
            int samplesFallbackThisTick,
            int sampledTileValidPixelCount,
            int readyTilesUsedInLastCompose,
            int missingTilesUsedInLastCompose,
            int composeTriggeredByTileReady,
            int composeTriggeredByPlayerMove,
            int composeSkippedNoReadyTiles,
            int composeSkippedNoChange,
            double renderMsAvg,
            double composeMsAvg,
            double tileUpdateMsAvg,
            double markerUpdateMsAvg,
            double uploadsPerSecond,
            double composesPerSecond,
            double tilesProcessedPerSecond,
            NanoMinimapRenderTrace renderTrace,
            boolean showRenderTrace,
            boolean logRenderTraceOncePerSecond,
            int mapColorCount,
            int fallbackColorCount,
            int specialCaseColorCount,
            int waterColorCount,
            int lavaColorCount,
            int heightShadingAppliedCount,
            int biomeTintAppliedCount,
            String terrainColorMode,
            boolean showColorDebug
    ) {
        // The arguments are read only when the lines are rebuilt. Between refreshes, newly passed
        // values, including showColorDebug and showRenderTrace, do not show until the next
        // rebuild, up to five ticks later.
        Minecraft minecraft = Minecraft.m_91087_();
        // After the first rebuild the list holds at least the 33 unconditional lines, so the
        // isEmpty test only matters on the first call and the tick checks handle the rest.
        if (cachedLines.isEmpty()
                || lastRefreshTick == Long.MIN_VALUE
                || currentTick - lastRefreshTick >= REFRESH_INTERVAL_TICKS) {
            ArrayList<String> lines = new ArrayList<>();
            lines.add("MM state: " + updateState + " rows " + rebuildRow + "/" + rebuildTotalRows);
            lines.add("MM samples/tick: " + samplesProcessedThisTick + " rebuildMs: " + totalRebuildTimeMs);
            lines.add("MM last reason: " + lastUpdateReason + " lastTick: " + lastUpdateTick);
            lines.add("MM tex uploads: " + textureUploadCount + " recreates: " + textureRecreatedCount);
            lines.add("MM tex res: " + lastTextureResolution + " lastUploadMs: " + lastUploadTimeMs);
            lines.add("MM range: " + currentRangeBlocks + " center: " + cacheCenterX + ", " + cacheCenterZ);
            lines.add("MM dim: " + dimensionKey);
            // Locale.ROOT keeps a dot as the decimal separator whatever the default locale is, so
            // the columns read the same on every machine.
            lines.add(String.format(Locale.ROOT, "MM player: %.3f, %.3f frac: %.3f, %.3f", playerExactX, playerExactZ, fractionalOffsetX, fractionalOffsetZ));
            lines.add(String.format(Locale.ROOT, "MM visual px: %.3f, %.3f renderMs: %.3f", visualOffsetPixelsX, visualOffsetPixelsY, renderMs));
            lines.add("MM markers total: " + markerCountTotal + " player: " + playerMarkerVisible + " target: " + targetMarkerVisible);
            lines.add("MM marked: " + markedEntityCount + " nearby: " + nearbyEntityCount + " nearbyInt: " + nearbyScanIntervalTicks);
            lines.add("MM markerUpdateMs: " + lastMarkerUpdateMs + " lastNearbyScan: " + lastNearbyScanCount);
            lines.add("MM markerRotate: " + rotateWithPlayerMarkers + " sample: " + sampleTransformedMarker);
            lines.add("MM cache mode: " + cacheMode + " regions: " + loadedRegionsCount + " tiles: " + loadedTilesCount);
            lines.add("MM dirty/queue: " + dirtyTilesCount + "/" + queuedTileUpdates + " tilesTick: " + tilesProcessedThisTick);
            lines.add("MM hits/miss/evict: " + cacheHits + "/" + cacheMisses + "/" + lruEvictions);
            lines.add("MM compose: " + viewportComposeCount + " reason: " + viewportComposeReason + " composeMs: " + lastComposeTimeMs);
            lines.add("MM compose skip: " + composeSkippedReason + " framesSinceUpload: " + framesSinceLastUpload + " ticksSinceUpload: " + ticksSinceLastUpload);
            lines.add("MM upload reason: " + lastUploadReason + " missing samples/tiles: " + missingChunkSamplesThisTick + "/" + missingTilesThisTick);
            lines.add(String.format(Locale.ROOT, "MM viewport: %dx%d coverage: %d pad: %d bpp: %.4f", viewportWidth, viewportHeight, terrainCoverageSize, overscanPadding, blocksPerPixel));
            lines.add(String.format(Locale.ROOT, "MM base/final vp: %d,%d -> %d,%d inertia: %.2f,%.2f roll: %.2f", baseViewportX, baseViewportY, finalViewportX, finalViewportY, inertiaOffsetX, inertiaOffsetY, inertiaRollDeg));
            lines.add("MM viewport tiles ready/missing: " + readyTilesInViewport + "/" + missingTilesInViewport);
            lines.add("MM tileUpdateMs: " + lastTileUpdateMs + " key T:" + playerTileKey + " R:" + playerRegionKey);
            lines.add("MM needed/enq: " + neededTilesThisTick + "/" + newlyEnqueuedTilesThisTick + " drop:" + visibleTilesDroppedThisTick + " prioC:" + priorityCenterTileCountThisTick);
            lines.add("MM enq skip dup/full/cool: " + enqueueSkippedDuplicateThisTick + "/" + enqueueSkippedQueueFullThisTick + "/" + enqueueSkippedCooldownThisTick);
            lines.add("MM unloaded/retryCd/retryReady: " + unloadedTilesInViewportThisTick + "/" + retryCooldownTilesThisTick + "/" + retryReadyTilesThisTick);
            lines.add("MM retry->resample loaded: " + resampledAfterChunkLoadedThisTick);
            lines.add("MM sampled tile: " + lastSampledTileKey + " att/succ/fallback: " + samplesAttemptedThisTick + "/" + samplesSucceededThisTick + "/" + samplesFallbackThisTick + " validPx:" + sampledTileValidPixelCount);
            lines.add("MM compose tiles ready/missing: " + readyTilesUsedInLastCompose + "/" + missingTilesUsedInLastCompose);
            lines.add("MM compose triggers tileReady/playerMove: " + composeTriggeredByTileReady + "/" + composeTriggeredByPlayerMove);
            lines.add("MM compose skips noReady/noChange: " + composeSkippedNoReadyTiles + "/" + composeSkippedNoChange);
            lines.add(String.format(Locale.ROOT, "MM avg render/compose/tile/marker ms: %.3f/%.3f/%.3f/%.3f", renderMsAvg, composeMsAvg, tileUpdateMsAvg, markerUpdateMsAvg));
            lines.add(String.format(Locale.ROOT, "MM rate up/s comp/s tiles/s: %.2f/%.2f/%.2f", uploadsPerSecond, composesPerSecond, tilesProcessedPerSecond));
            // The color lines are added only when showColorDebug is set, so the list grows by four
            // lines and the block's start moves up by 40 pixels.
            if (showColorDebug) {
                lines.add("MM colors mode: " + terrainColorMode);
                lines.add("MM colors map/fallback/special: " + mapColorCount + "/" + fallbackColorCount + "/" + specialCaseColorCount);
                lines.add("MM colors water/lava: " + waterColorCount + "/" + lavaColorCount);
                lines.add("MM colors shade/biomeTint: " + heightShadingAppliedCount + "/" + biomeTintAppliedCount);
            }
            // The trace lines come from a briefLines call made at rebuild time, so the shown trace
            // can be up to five ticks older than the one being logged below.
            if (showRenderTrace && renderTrace != null) {
                lines.addAll(renderTrace.briefLines());
            }
            cachedLines = lines;
            lastRefreshTick = currentTick;
        }

        // This throttle is kept apart from the text refresh and allows one print at most every 20
        // ticks. It calls briefLines again instead of reusing the cached copy.
        if (showRenderTrace && logRenderTraceOncePerSecond && renderTrace != null && (lastTraceLogTick == Long.MIN_VALUE || currentTick - lastTraceLogTick >= 20L)) {
            lastTraceLogTick = currentTick;
            for (String line : renderTrace.briefLines()) {
                System.out.println(line);
            }
        }

        List<String> lines = cachedLines;
        int x = viewport.x();
        int y = viewport.y();
        // Font line height (9) plus one pixel spacing
        int lineHeight = 9 + 1;
        // The block is placed so its bottom ends 4 pixels above the viewport's top edge. With 33
        // lines and viewport y 400, textY starts at 400 - 330 - 4 = 66, and the last line starts
        // at 386. With a small y the start becomes negative and the top lines are drawn off
        // screen.
        int textY = y - (lines.size() * lineHeight) - 4;
        for (String line : lines) {
            // Every line uses the same x as the viewport's left edge and the same color, so the
            // lines are left-aligned with the minimap.
            guiGraphics.m_280056_(minecraft.f_91062_, line, x, textY, 0xFF9AFBFF, false);
            textY += lineHeight;
        }
    }
}
