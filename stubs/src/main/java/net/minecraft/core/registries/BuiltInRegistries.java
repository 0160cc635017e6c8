// Stand-in for Minecraft's BuiltInRegistries: the block and entity-type registries, by id.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    /**
     * Null gets a null id here; the game's defaulted registries answer their default id.
     */
    public static final DefaultedRegistry<Block> f_256975_ = new DefaultedRegistry<>(Block::id);
    public static final DefaultedRegistry<EntityType<?>> f_256780_ = new DefaultedRegistry<>(EntityType::id);

    public static final DefaultedRegistry<net.minecraft.world.entity.npc.VillagerType> f_256934_ =
            new DefaultedRegistry<>(net.minecraft.world.entity.npc.VillagerType::id);
    public static final DefaultedRegistry<net.minecraft.world.entity.npc.VillagerProfession> f_256735_ =
            new DefaultedRegistry<>(net.minecraft.world.entity.npc.VillagerProfession::id);

    private BuiltInRegistries() {
    }
}
