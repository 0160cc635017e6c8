// Stand-in for Minecraft's registry keys.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class Registries {
    public static final ResourceKey<Registry<DamageType>> f_268580_ = ResourceKey.m_135788_(new ResourceLocation("damage_type"));
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = ResourceKey.m_135788_(new ResourceLocation("creative_mode_tab"));
    public static final ResourceKey<Registry<Item>> f_256913_ = ResourceKey.m_135788_(new ResourceLocation("item"));
    public static final ResourceKey<Registry<EntityType<?>>> f_256939_ = ResourceKey.m_135788_(new ResourceLocation("entity_type"));

    public static final ResourceKey<Registry<net.minecraft.world.level.block.Block>> f_256747_ = ResourceKey.m_135788_(new ResourceLocation("block"));
    public static final ResourceKey<Registry<net.minecraft.world.level.material.Fluid>> f_256808_ = ResourceKey.m_135788_(new ResourceLocation("fluid"));

    public static final ResourceKey<Registry<net.minecraft.world.level.Level>> f_256858_ = ResourceKey.m_135788_(new ResourceLocation("dimension"));

    private Registries() {
    }
}
