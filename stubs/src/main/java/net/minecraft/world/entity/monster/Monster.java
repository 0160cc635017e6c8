// Stand-in for Minecraft's Monster.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Does not implement Enemy, unlike Minecraft's Monster.
 */
public abstract class Monster extends Mob {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }
}
