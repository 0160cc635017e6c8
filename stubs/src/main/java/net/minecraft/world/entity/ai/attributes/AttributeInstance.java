// Stand-in for Minecraft's AttributeInstance: a base value with modifiers, computed as the game does.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new java.util.HashSet<>();

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Attribute m_22099_() {
        return attribute;
    }

    public double m_22115_() {
        return baseValue;
    }

    public void m_22100_(double value) {
        baseValue = value;
    }

    public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    public boolean m_22109_(AttributeModifier modifier) {
        return modifiers.containsKey(modifier.m_22209_());
    }

    private void add(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.m_22209_())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.m_22209_(), modifier);
    }

    public void m_22118_(AttributeModifier modifier) {
        add(modifier);
        permanent.add(modifier.m_22209_());
    }

    public void m_22125_(AttributeModifier modifier) {
        add(modifier);
    }

    public void m_22130_(AttributeModifier modifier) {
        m_22120_(modifier.m_22209_());
    }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
        permanent.remove(id);
    }

    public boolean m_22127_(UUID id) {
        boolean had = modifiers.remove(id) != null;
        permanent.remove(id);
        return had;
    }

    public void m_22130_(UUID id) {
        m_22120_(id);
    }

    /**
     * Computed anew on each call and returned unclamped, unlike Minecraft, which caches the value
     * and keeps it within the attribute's range.
     */
    public double m_22135_() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) {
                value += modifier.m_22218_();
            }
        }
        double result = value;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) {
                result += value * modifier.m_22218_();
            }
        }
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                result *= 1.0D + modifier.m_22218_();
            }
        }
        return result;
    }
}
