/*
 * Holds one tile's square pixel buffer along with the state a caller uses to schedule work on it:
 * a ready flag, a dirty flag, a retry tick and a last-touched tick. A new tile starts not ready
 * and dirty, with both ticks at zero. pixels() returns the live array, so writes through it change
 * the tile directly.
 */
package io.github.zenritor.crysismod.client.minimap.cache;

public final class NanoMinimapTile {
    private final NanoMinimapTileKey key;
    private final int[] pixels;
    private boolean ready;
    private boolean dirty;
    private long nextRetryTick;
    private long lastTouchedTick;

    public NanoMinimapTile(NanoMinimapTileKey key, int tileSize) {
        this.key = key;
        // tileSize is squared for the buffer length; for example, 32 gives 1024 ints.
        this.pixels = new int[tileSize * tileSize];
        this.ready = false;
        this.dirty = true;
        this.nextRetryTick = 0L;
        this.lastTouchedTick = 0L;
    }

    public NanoMinimapTileKey key() {
        return key;
    }

    public int[] pixels() {
        return pixels;
    }

    public boolean ready() {
        return ready;
    }

    public void setReady(boolean value) {
        this.ready = value;
    }

    public boolean dirty() {
        return dirty;
    }

    public void setDirty(boolean value) {
        this.dirty = value;
    }

    public long nextRetryTick() {
        return nextRetryTick;
    }

    public void setNextRetryTick(long tick) {
        this.nextRetryTick = tick;
    }

    public long lastTouchedTick() {
        return lastTouchedTick;
    }

    public void touch(long tick) {
        this.lastTouchedTick = tick;
    }
}
