// Stand-in for Minecraft's Villager.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Villager data never changes here, unlike Minecraft's.
 */
public class Villager extends AbstractVillager {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    private final VillagerData villagerData = new VillagerData(VillagerType.f_35821_, VillagerProfession.f_35585_, 1);

    public VillagerData m_7141_() {
        return villagerData;
    }

}
