// Stand-in for Minecraft's BlockAndTintGetter: blocks plus the biome tints at a position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    /** The biome's grass, foliage and water colours at a position (the flat level is plains everywhere). */
    default int grassColor(BlockPos pos) {
        return 0x91BD59;
    }

    default int foliageColor(BlockPos pos) {
        return 0x77AB2F;
    }

    default int waterColor(BlockPos pos) {
        return 0x3F76E4;
    }
}
