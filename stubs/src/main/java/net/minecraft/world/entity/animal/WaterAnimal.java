// Stand-in for Minecraft's WaterAnimal.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Minecraft's WaterAnimal extends PathfinderMob.
 */
public abstract class WaterAnimal extends Mob {
    protected WaterAnimal(EntityType<? extends WaterAnimal> type, Level level) {
        super(type, level);
    }
}
