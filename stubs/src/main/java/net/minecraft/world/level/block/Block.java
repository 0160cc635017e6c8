// Stand-in for Minecraft's Block: a block type with its id, map colour, tags and fluid; one default state.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

import java.util.Set;

public class Block {
    private final ResourceLocation id;
    private final MapColor mapColor;
    private final Set<TagKey<Block>> tags;
    private final FluidState fluid;
    private final boolean air;
    private final BlockState defaultState;

    public Block(ResourceLocation id, MapColor mapColor, Set<TagKey<Block>> tags, FluidState fluid, boolean air) {
        this.id = id;
        this.mapColor = mapColor;
        this.tags = Set.copyOf(tags);
        this.fluid = fluid;
        this.air = air;
        // Each block gets exactly one state, built here, in this stub; a Minecraft block can have
        // many states, one for each mix of its property values.
        this.defaultState = new BlockState(this);
    }

    public ResourceLocation id() {
        return id;
    }

    public MapColor mapColor() {
        return mapColor;
    }

    public boolean hasTag(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    public FluidState fluid() {
        return fluid;
    }

    public boolean isAir() {
        return air;
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
