// Stand-in for Minecraft's AbstractVillager.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Minecraft's AbstractVillager extends AgeableMob, not Mob.
 */
public abstract class AbstractVillager extends Mob {
    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }
}
