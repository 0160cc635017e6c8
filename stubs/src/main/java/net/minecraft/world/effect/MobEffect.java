// Stand-in for Minecraft's MobEffect: an effect kind; some change an attribute or absorption while active.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import java.util.UUID;

public class MobEffect {
    private final String name;
    private final Attribute attribute;
    private final double amountPerLevel;
    private final UUID modifierId;

    MobEffect(String name, Attribute attribute, double amountPerLevel) {
        this.name = name;
        this.attribute = attribute;
        this.amountPerLevel = amountPerLevel;
        // Derives the modifier id from the name's bytes, whereas Minecraft gives each
        // attribute-changing effect its own fixed UUID.
        this.modifierId = UUID.nameUUIDFromBytes(name.getBytes());
    }

    public String m_19481_() {
        return "effect.minecraft." + name;
    }

    /** Applied when the effect starts. */
    public void m_6385_(LivingEntity entity, int amplifier) {
        if (this == MobEffects.f_19617_) {
            entity.m_7911_(Math.max(entity.m_6103_(), 4 * (amplifier + 1)));
        }
        if (attribute != null && entity.m_21051_(attribute) != null) {
            AttributeInstance instance = entity.m_21051_(attribute);
            instance.m_22130_(modifierId);
            instance.m_22125_(new AttributeModifier(modifierId, name, amountPerLevel * (amplifier + 1), AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /** Undone when the effect ends. */
    public void m_6386_(LivingEntity entity, int amplifier) {
        if (this == MobEffects.f_19617_) {
            entity.m_7911_(Math.max(0.0F, entity.m_6103_() - 4 * (amplifier + 1)));
        }
        if (attribute != null && entity.m_21051_(attribute) != null) {
            entity.m_21051_(attribute).m_22130_(modifierId);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
