// Stand-in for Minecraft's BiomeColors: the grass, foliage and water tints at a position.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public final class BiomeColors {
    private BiomeColors() {
    }

    public static int m_108793_(BlockAndTintGetter level, BlockPos pos) {
        return level.grassColor(pos);
    }

    public static int m_108804_(BlockAndTintGetter level, BlockPos pos) {
        return level.foliageColor(pos);
    }

    public static int m_108811_(BlockAndTintGetter level, BlockPos pos) {
        return level.waterColor(pos);
    }
}
