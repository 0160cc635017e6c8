// Stand-in for Minecraft's BlockHitResult: a ray pick that hit a block (or missed).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, BlockPos blockPos, boolean miss) {
        super(location);
        this.blockPos = blockPos;
        this.miss = miss;
    }

    /**
     * Takes no face direction, unlike Minecraft's miss.
     */
    public static BlockHitResult m_82426_(Vec3 location, BlockPos pos) {
        return new BlockHitResult(location, pos, true);
    }

    @Override
    public Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
