// Stand-in for Minecraft's Attribute.
package net.minecraft.world.entity.ai.attributes;

/**
 * Carries no range to clamp values to, unlike Minecraft's ranged attributes.
 */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    public Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double m_22082_() {
        return defaultValue;
    }

    public String m_22087_() {
        return descriptionId;
    }
}
