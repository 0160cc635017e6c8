// Stand-in for Minecraft's DamageSource: a damage type and the entities behind it.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> typeKey;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> typeKey, Entity directEntity, Entity causingEntity) {
        this.typeKey = typeKey;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> typeKey) {
        this(typeKey, null, null);
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return typeKey.equals(key);
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return DamageTypeTags.contains(tag, typeKey);
    }

    public Holder<DamageType> m_269150_() {
        return Holder.direct(new DamageType(typeKey.m_135782_().m_135815_()), typeKey);
    }

    public Entity m_7639_() {
        return causingEntity;
    }

    public Entity m_7640_() {
        return directEntity;
    }

    public String m_19385_() {
        // Gives the key's path, e.g. "on_fire", whereas Minecraft gives the damage type's message
        // id from data, which differs for some types, e.g. "onFire".
        return typeKey.m_135782_().m_135815_();
    }
}
