/*
 * Carries a view's settings together with the values derived from them: blocks per pixel, the
 * global pixel origin of the viewport and its tile range. sameCoverage decides whether two
 * requests map the same pixels.
 */
package io.github.zenritor.crysismod.client.minimap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record NanoMinimapViewRequest(
        ResourceKey<Level> dimension,
        int centerBlockX,
        int centerBlockZ,
        double centerWorldX,
        double centerWorldZ,
        int rangeBlocks,
        int resolution,
        boolean loadedChunksOnly,
        boolean useRegionCache,
        int tileSize,
        int maxCachedRegions,
        int tileUpdatesPerTick,
        int maxQueuedTileUpdates,
        int missingTileRetryCooldownTicks,
        boolean prioritizeCenterTiles,
        int maxSamplesPerTick,
        double blocksPerPixel,
        int viewportStartGlobalPixelX,
        int viewportStartGlobalPixelZ,
        NanoMinimapTileRange tileRange) {

    /**
     * Compares only dimension, resolution and pixel origin. Requests that differ in centre
     * fraction, range, tile size or budgets but share these count as the same coverage. A null
     * argument gives false, and this request's dimension must be non-null.
     */
    public boolean sameCoverage(NanoMinimapViewRequest other) {
        return other != null
                && dimension.equals(other.dimension)
                && resolution == other.resolution
                && viewportStartGlobalPixelX == other.viewportStartGlobalPixelX
                && viewportStartGlobalPixelZ == other.viewportStartGlobalPixelZ;
    }
}
