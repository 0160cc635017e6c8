// Stand-in for Minecraft's IronGolem.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Minecraft's IronGolem extends AbstractGolem, not Mob.
 */
public class IronGolem extends Mob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }
}
