// Stand-in for Minecraft's Sheep.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Never sheared here; Minecraft's Sheep tracks shearing.
 */
public class Sheep extends Animal {
    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    private final boolean sheared = false;

    public boolean m_29875_() {
        return sheared;
    }

}
