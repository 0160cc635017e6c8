// Stand-in for Minecraft's damage type tags, with the members each holds in the vanilla data.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

import java.util.Map;
import java.util.Set;

public final class DamageTypeTags {
    public static final TagKey<DamageType> f_268738_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("bypasses_armor"));
    public static final TagKey<DamageType> f_268745_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("is_fall"));

    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> MEMBERS = Map.of(
            f_268738_, Set.of(DamageTypes.f_268724_, DamageTypes.f_268722_, DamageTypes.f_268441_, DamageTypes.f_268671_, DamageTypes.f_268468_, DamageTypes.f_268433_),
            f_268745_, Set.of(DamageTypes.f_268671_));

    private DamageTypeTags() {
    }

    /**
     * Any tag other than these two holds nothing here, since membership comes only from this fixed
     * map and not from loaded data.
     */
    public static boolean contains(TagKey<DamageType> tag, ResourceKey<DamageType> key) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(key);
    }
}
