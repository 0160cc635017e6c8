// Stand-in for Minecraft's DamageTypes keys.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    public static final ResourceKey<DamageType> f_268671_ = key("fall");
    public static final ResourceKey<DamageType> f_268724_ = key("out_of_world");
    public static final ResourceKey<DamageType> f_268722_ = key("starve");
    public static final ResourceKey<DamageType> f_268441_ = key("drown");
    public static final ResourceKey<DamageType> f_268566_ = key("mob_attack");
    public static final ResourceKey<DamageType> f_268515_ = key("generic");
    public static final ResourceKey<DamageType> f_268468_ = key("on_fire");
    public static final ResourceKey<DamageType> f_268433_ = key("magic");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(name));
    }
}
