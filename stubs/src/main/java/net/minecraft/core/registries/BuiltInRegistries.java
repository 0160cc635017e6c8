// Stand-in for Minecraft's BuiltInRegistries: the block and entity-type registries, by id.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Block> f_256975_ = new DefaultedRegistry<>(Block::id);
    public static final DefaultedRegistry<EntityType<?>> f_256780_ = new DefaultedRegistry<>(EntityType::id);

    private BuiltInRegistries() {
    }
}
