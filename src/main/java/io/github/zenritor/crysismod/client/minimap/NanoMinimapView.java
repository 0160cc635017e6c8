/*
 * Describes a requested minimap view: centre, range, output resolution, tile and cache budgets.
 * blocksPerPixel derives the world scale. toRequest turns the centre into a viewport origin on a
 * global pixel grid anchored at world zero, and into the inclusive tile range that viewport
 * touches. It then copies every field into a NanoMinimapViewRequest.
 */
package io.github.zenritor.crysismod.client.minimap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record NanoMinimapView(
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
        int maxSamplesPerTick) {

    /**
     * The full span is twice the range, spread over resolution pixels: range 128 at resolution 256
     * gives 1.0. A resolution of 0 or less counts as 1. The 1e-6 floor keeps the divisions in
     * toRequest finite when the range is 0 or negative.
     */
    public double blocksPerPixel() {
        return Math.max(1e-6D, (rangeBlocks * 2.0D) / Math.max(1, resolution));
    }

    public NanoMinimapViewRequest toRequest() {
        double bpp = blocksPerPixel();
        // Floor rounds negative positions down, so world -0.5 at 1.0 blocks per pixel lands on
        // pixel -1. For example, centre 100.7 at 0.5 gives pixel 201. Resolution 256 then starts
        // at 73 and ends at 328 inclusive, and tile size 64 covers tiles 1 to 5.
        int centerGlobalPixelX = (int) Math.floor(centerWorldX / bpp);
        int centerGlobalPixelZ = (int) Math.floor(centerWorldZ / bpp);
        int viewportStartGlobalPixelX = centerGlobalPixelX - (resolution / 2);
        int viewportStartGlobalPixelZ = centerGlobalPixelZ - (resolution / 2);
        int viewportEndGlobalPixelX = viewportStartGlobalPixelX + resolution - 1;
        int viewportEndGlobalPixelZ = viewportStartGlobalPixelZ + resolution - 1;
        // floorDiv puts negative pixels in the tile below, so pixel -1 falls in tile -1 with size
        // 64; a tileSize of 0 throws ArithmeticException.
        int startTileX = Math.floorDiv(viewportStartGlobalPixelX, tileSize);
        int endTileX = Math.floorDiv(viewportEndGlobalPixelX, tileSize);
        int startTileZ = Math.floorDiv(viewportStartGlobalPixelZ, tileSize);
        int endTileZ = Math.floorDiv(viewportEndGlobalPixelZ, tileSize);
        return new NanoMinimapViewRequest(
                dimension,
                centerBlockX,
                centerBlockZ,
                centerWorldX,
                centerWorldZ,
                rangeBlocks,
                resolution,
                loadedChunksOnly,
                useRegionCache,
                tileSize,
                maxCachedRegions,
                tileUpdatesPerTick,
                maxQueuedTileUpdates,
                missingTileRetryCooldownTicks,
                prioritizeCenterTiles,
                maxSamplesPerTick,
                bpp,
                viewportStartGlobalPixelX,
                viewportStartGlobalPixelZ,
                new NanoMinimapTileRange(startTileX, endTileX, startTileZ, endTileZ));
    }
}
