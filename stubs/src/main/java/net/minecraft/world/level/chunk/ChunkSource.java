// Stand-in for Minecraft's ChunkSource: which chunks are loaded (the flat level's chunks within 32 of the origin).
package net.minecraft.world.level.chunk;

public class ChunkSource {
    private static final int LOADED_RADIUS = 32;

    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        // Returns a new chunk object on every call; Minecraft hands back the one loaded chunk.
        return Math.abs(chunkX) <= LOADED_RADIUS && Math.abs(chunkZ) <= LOADED_RADIUS ? new LevelChunk(chunkX, chunkZ) : null;
    }
}
