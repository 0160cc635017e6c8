// Stand-in for Minecraft's SnowGolem.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Minecraft's SnowGolem extends AbstractGolem, not Mob.
 */
public class SnowGolem extends Mob {
    public SnowGolem(EntityType<? extends SnowGolem> type, Level level) {
        super(type, level);
    }
}
