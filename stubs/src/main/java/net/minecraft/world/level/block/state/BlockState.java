// Stand-in for Minecraft's BlockState: a block's state, answering for its block, map colour, tags and fluid.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block m_60734_() {
        return block;
    }

    /**
     * Level and pos go unused, and the block alone sets the colour; Minecraft can give each state
     * of a block its own colour.
     */
    public MapColor m_284242_(BlockGetter level, BlockPos pos) {
        return block.mapColor();
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return block.hasTag(tag);
    }

    public FluidState m_60819_() {
        return block.fluid();
    }

    public boolean m_60795_() {
        return block.isAir();
    }

    @Override
    public String toString() {
        return "Block{" + block.id() + "}";
    }
}
