// Stand-in for Minecraft's Blocks: the few block types the flat level and the tests place.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

import java.util.Set;

public final class Blocks {
    /**
     * Each block here carries at most one block tag, while most Minecraft blocks carry several.
     */
    public static final Block AIR = new Block(new ResourceLocation("air"), MapColor.f_283808_, Set.of(), FluidState.EMPTY, true);
    public static final Block STONE = new Block(new ResourceLocation("stone"), MapColor.STONE, Set.of(BlockTags.f_13061_), FluidState.EMPTY, false);
    public static final Block DIRT = new Block(new ResourceLocation("dirt"), MapColor.DIRT, Set.of(BlockTags.f_144274_), FluidState.EMPTY, false);
    public static final Block GRASS_BLOCK = new Block(new ResourceLocation("grass_block"), MapColor.GRASS, Set.of(BlockTags.f_144274_), FluidState.EMPTY, false);
    public static final Block SAND = new Block(new ResourceLocation("sand"), MapColor.SAND, Set.of(BlockTags.f_13029_), FluidState.EMPTY, false);
    public static final Block OAK_LEAVES = new Block(new ResourceLocation("oak_leaves"), MapColor.PLANT, Set.of(BlockTags.f_13035_), FluidState.EMPTY, false);
    public static final Block SNOW_BLOCK = new Block(new ResourceLocation("snow_block"), MapColor.SNOW, Set.of(BlockTags.f_144279_), FluidState.EMPTY, false);
    public static final Block WATER = new Block(new ResourceLocation("water"), MapColor.WATER, Set.of(), new FluidState(Set.of(FluidTags.f_13131_)), false);
    /**
     * Lava shares air's map colour in this stub, whereas Minecraft gives lava a colour of its own.
     */
    public static final Block LAVA = new Block(new ResourceLocation("lava"), MapColor.f_283808_, Set.of(), new FluidState(Set.of(FluidTags.f_13132_)), false);

    private Blocks() {
    }
}
