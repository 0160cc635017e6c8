// Stand-in for Minecraft's Heightmap: the kinds of column height a level answers.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        WORLD_SURFACE_WG,
        WORLD_SURFACE,
        OCEAN_FLOOR_WG,
        OCEAN_FLOOR,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES
    }
}
