/*
 * Groups one region's tiles in a hash map keyed by tile key. getTile only looks a tile up, while
 * getOrCreateTile builds a missing tile on first request and stores it, so later calls return the
 * same object.
 */
package io.github.zenritor.crysismod.client.minimap.cache;

import java.util.HashMap;
import java.util.Map;

public final class NanoMinimapRegion {
    private final NanoMinimapRegionKey key;
    private final Map<NanoMinimapTileKey, NanoMinimapTile> tiles;

    public NanoMinimapRegion(NanoMinimapRegionKey key) {
        this.key = key;
        this.tiles = new HashMap<>();
    }

    public NanoMinimapRegionKey key() {
        return key;
    }

    public NanoMinimapTile getTile(NanoMinimapTileKey tileKey) {
        return tiles.get(tileKey);
    }

    /**
     * A tile that already exists is returned as it is, even if tileSize differs from the size it
     * was first built with.
     */
    public NanoMinimapTile getOrCreateTile(NanoMinimapTileKey tileKey, int tileSize) {
        NanoMinimapTile tile = tiles.get(tileKey);
        if (tile != null) {
            return tile;
        }
        NanoMinimapTile created = new NanoMinimapTile(tileKey, tileSize);
        tiles.put(tileKey, created);
        return created;
    }

    public int tileCount() {
        return tiles.size();
    }
}
