// Stand-in for Minecraft's Attributes.
package net.minecraft.world.entity.ai.attributes;

/**
 * Minecraft has many more attributes than these.
 */
public final class Attributes {
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 20.0D);
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0.7D);
    public static final Attribute f_22284_ = new Attribute("attribute.name.generic.armor", 0.0D);

    private Attributes() {
    }
}
