// Stand-in for Minecraft's LevelChunk: a loaded 16x16 column of the level.
package net.minecraft.world.level.chunk;

/**
 * Holds only its coordinates; Minecraft's chunk also holds blocks.
 */
public final class LevelChunk {
    private final int x;
    private final int z;

    public LevelChunk(int x, int z) {
        this.x = x;
        this.z = z;
    }

    @Override
    public String toString() {
        return "LevelChunk[" + x + ", " + z + "]";
    }
}
