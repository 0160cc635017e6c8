/*
 * Keeps minimap tiles grouped into regions of 8 by 8 tiles, held in an access-ordered
 * LinkedHashMap, and evicts whole least-recently-used regions once their count passes a limit.
 * Each lookup first maps the tile key to a region key through regionKey and then asks that region
 * for the tile. getTile counts hits and misses and getTileNoStats does not, but both still refresh
 * the region's recency, because get on an access-ordered map moves the entry to the end. Eviction
 * and hit statistics add up until clear resets them.
 */
package io.github.zenritor.crysismod.client.minimap.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class NanoMinimapRegionCache {
    private static final int REGION_TILES = 8;
    private final LinkedHashMap<NanoMinimapRegionKey, NanoMinimapRegion> regions;
    private int maxCachedRegions;
    private int lruEvictions;
    private int evictedTiles;
    private int cacheHits;
    private int cacheMisses;

    public NanoMinimapRegionCache(int maxCachedRegions) {
        // The third argument true makes iteration follow access order rather than insertion order,
        // which evictOverflow relies on; 64 and 0.75 are the initial capacity and load factor.
        this.regions = new LinkedHashMap<>(64, 0.75F, true);
        // A limit below 1 is raised to 1, so the newest region is always kept.
        this.maxCachedRegions = Math.max(1, maxCachedRegions);
    }

    public void setMaxCachedRegions(int value) {
        this.maxCachedRegions = Math.max(1, value);
        // Lowering the limit evicts at once rather than waiting for the next new region.
        evictOverflow();
    }

    /**
     * Resets the statistics along with the regions, but keeps the current limit.
     */
    public void clear() {
        regions.clear();
        lruEvictions = 0;
        evictedTiles = 0;
        cacheHits = 0;
        cacheMisses = 0;
    }

    public NanoMinimapTile getTile(NanoMinimapTileKey tileKey) {
        NanoMinimapRegionKey regionKey = regionKey(tileKey);
        NanoMinimapRegion region = regions.get(regionKey);
        if (region == null) {
            cacheMisses++;
            return null;
        }
        NanoMinimapTile tile = region.getTile(tileKey);
        // A miss is counted both when the region is absent and when the region exists but lacks
        // this tile.
        if (tile == null) {
            cacheMisses++;
            return null;
        }
        cacheHits++;
        return tile;
    }

    public NanoMinimapTile getTileNoStats(NanoMinimapTileKey tileKey) {
        NanoMinimapRegion region = regions.get(regionKey(tileKey));
        if (region == null) {
            return null;
        }
        return region.getTile(tileKey);
    }

    public NanoMinimapTile getOrCreateTile(NanoMinimapTileKey tileKey, int tileSize) {
        NanoMinimapRegionKey regionKey = regionKey(tileKey);
        NanoMinimapRegion region = regions.get(regionKey);
        if (region == null) {
            region = new NanoMinimapRegion(regionKey);
            regions.put(regionKey, region);
            // Eviction runs after the put, so the new region is the most recent entry and is never
            // the one removed. With a limit of 1, every older region is dropped.
            evictOverflow();
        }
        return region.getOrCreateTile(tileKey, tileSize);
    }

    public int regionCount() {
        return regions.size();
    }

    public int tileCount() {
        int count = 0;
        for (NanoMinimapRegion region : regions.values()) {
            count += region.tileCount();
        }
        return count;
    }

    public int lruEvictions() {
        return lruEvictions;
    }

    public int evictedTiles() {
        return evictedTiles;
    }

    public int cacheHits() {
        return cacheHits;
    }

    public int cacheMisses() {
        return cacheMisses;
    }

    public static NanoMinimapRegionKey regionKey(NanoMinimapTileKey tileKey) {
        // floorDiv rounds toward negative infinity, so tiles -8 to -1 fall in region -1 and tiles
        // 0 to 7 in region 0, rather than -7 to 7 all landing in region 0.
        int regionX = Math.floorDiv(tileKey.tileX(), REGION_TILES);
        int regionZ = Math.floorDiv(tileKey.tileZ(), REGION_TILES);
        return new NanoMinimapRegionKey(tileKey.dimension(), regionX, regionZ);
    }

    public static NanoMinimapRegionKey regionKey(ResourceKey<Level> dimension, int tileX, int tileZ) {
        return new NanoMinimapRegionKey(
            dimension,
            Math.floorDiv(tileX, REGION_TILES),
            Math.floorDiv(tileZ, REGION_TILES)
        );
    }

    // Access-ordered map: the first entry is the least recently used region.
    private void evictOverflow() {
        while (regions.size() > maxCachedRegions) {
            Map.Entry<NanoMinimapRegionKey, NanoMinimapRegion> eldest = regions.entrySet().iterator().next();
            NanoMinimapRegion removed = eldest.getValue();
            // Tiles are counted before the region is removed, so evictedTiles includes every tile
            // lost with it.
            evictedTiles += removed.tileCount();
            regions.remove(eldest.getKey());
            lruEvictions++;
        }
    }
}
