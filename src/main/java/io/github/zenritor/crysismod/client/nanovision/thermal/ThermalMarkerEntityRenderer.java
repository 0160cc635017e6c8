/*
 * Decides for each living entity whether it gets a thermal marker. The marker pass and the
 * viewer's nanovision must both be active, and the entity must be present, alive and within the
 * configured distance. Invisible entities and the viewer itself can each be excluded by their
 * config options. Any entity that passes these checks is then accepted or rejected by the config
 * switch for its category.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.NanovisionController;
import io.github.zenritor.crysismod.client.nanovision.NanovisionState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

public final class ThermalMarkerEntityRenderer {
    private ThermalMarkerEntityRenderer() {
    }

    public static boolean shouldRenderMarker(LocalPlayer viewer, LivingEntity entity) {
        if (!NanovisionController.shouldRenderMarkerPass() || viewer == null || entity == null) return false;
        if (!NanovisionState.isActive(viewer) || entity.m_213877_() || !entity.m_6084_()) return false;
        if (entity.m_20145_() && !NanovisionConfig.thermalMarkerRenderInvisible()) return false;

        double maxDistance = NanovisionConfig.thermalMarkerMaxDistance();
        // Squared distances are compared, so no square root is needed; for example, a maximum of
        // 64 blocks becomes 4096.
        if (viewer.m_20280_(entity) > maxDistance * maxDistance) return false;
        // Only the viewer itself can be skipped here, and only when both the camera check and
        // thermalMarkerSkipFirstPersonPlayer hold.
        if (entity == viewer && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()
                && NanovisionConfig.thermalMarkerSkipFirstPersonPlayer()) {
            return false;
        }

        return isEnabledEntityCategory(entity);
    }

    private static boolean isEnabledEntityCategory(LivingEntity entity) {
        // The order of checks matters: a Player is tested before Enemy, and an entity that is both
        // an Enemy and an Animal uses the monster setting; any entity in none of these groups is
        // shown when either the monster or the animal switch is on.
        if (entity instanceof Player) {
            return NanovisionConfig.thermalMarkerRenderPlayers();
        } else if (entity instanceof Enemy) {
            return NanovisionConfig.thermalMarkerRenderMonsters();
        } else if (entity instanceof Animal
                || entity instanceof WaterAnimal
                || entity instanceof AbstractVillager) {
            return NanovisionConfig.thermalMarkerRenderAnimals();
        } else {
            return NanovisionConfig.thermalMarkerRenderMonsters()
                    || NanovisionConfig.thermalMarkerRenderAnimals();
        }
    }
}
