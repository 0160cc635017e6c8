// Stand-in for Minecraft's ChunkSource: which chunks are loaded (the flat level loads those within its radius).
package net.minecraft.world.level.chunk;

public class ChunkSource {
    private int loadedRadius = 32;

    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return Math.abs(chunkX) <= loadedRadius && Math.abs(chunkZ) <= loadedRadius ? new LevelChunk(chunkX, chunkZ) : null;
    }

    /** How many chunks from the origin are loaded on each axis. */
    public void setLoadedRadius(int radius) {
        loadedRadius = radius;
    }
}
