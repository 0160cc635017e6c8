// Stand-in for Minecraft's BlockTags: the block tags the code tests.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13029_ = create("sand");
    public static final TagKey<Block> f_13035_ = create("leaves");
    public static final TagKey<Block> f_13061_ = create("base_stone_overworld");
    public static final TagKey<Block> f_13106_ = create("logs");
    public static final TagKey<Block> f_144266_ = create("stone_ore_replaceables");
    public static final TagKey<Block> f_144274_ = create("dirt");
    public static final TagKey<Block> f_144279_ = create("snow");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(name));
    }
}
