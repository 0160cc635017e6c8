/*
 * Decides whether the local player may use nanovision and whether it is currently in effect. It
 * also keeps a client-side night vision effect in step with that state. Use requires suit energy
 * above zero and, depending on the config, a full set or a nanosuit helmet. The active check also
 * needs the config switch and an active controller mode. tickClientEffects runs each client tick;
 * the appliedNightVision flag makes sure only night vision this class added is ever removed.
 */
package io.github.zenritor.crysismod.client.nanovision;

import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;

public final class NanovisionState {
    /**
     * Effects are added with this duration; a current effect with any other duration is treated as
     * one to replace, but only when this class added the earlier one.
     */
    private static final int INFINITE_NIGHT_VISION_DURATION_TICKS = -1;

    /**
     * True only while the current night vision effect was added by this class; it is cleared
     * whenever that effect is removed or the player is gone.
     */
    private static boolean appliedNightVision;

    private NanovisionState() {
    }

    public static boolean isActive() {
        return isActive(Minecraft.m_91087_().f_91074_);
    }

    public static boolean isActive(LocalPlayer player) {
        return player != null
                && NanovisionConfig.nanovisionEnabled()
                && NanovisionController.isActive()
                && canUseNanovision(player);
    }

    public static boolean canUseNanovision(LocalPlayer player) {
        if (player == null) {
            return false;
        }

        // A player with no energy capability counts as having no energy.
        boolean hasEnergy = player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY)
                .map(energy -> energy.getEnergy() > 0.0F)
                .orElse(false);
        if (!hasEnergy) {
            return false;
        }

        // A full-set requirement takes precedence over the helmet setting; when neither is
        // required, energy alone is enough.
        if (NanovisionConfig.nanovisionRequiresFullSet()) {
            return NanosuitArmorUtil.hasFullSet(player);
        }
        if (NanovisionConfig.nanovisionRequiresHelmet()) {
            return NanosuitArmorUtil.isNanosuitHelmet(player.m_6844_(EquipmentSlot.HEAD));
        }
        return true;
    }

    public static void tickClientEffects(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            appliedNightVision = false;
            return;
        }

        if (isActive(player) && NanovisionConfig.nanovisionUseNightVision()) {
            MobEffectInstance current = player.m_21124_(MobEffects.f_19611_);
            // Adds the effect when none exists. It also adds it again when this class added one
            // earlier and its duration is no longer -1. A night vision effect from another source
            // is left alone.
            if (current == null || (appliedNightVision && current.m_19557_() != INFINITE_NIGHT_VISION_DURATION_TICKS)) {
                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19611_,
                        INFINITE_NIGHT_VISION_DURATION_TICKS,
                        0,
                        false,
                        false,
                        false));
                appliedNightVision = true;
            }
        } else {
            removeNightVision(player);
        }
    }

    public static void clearClientEffects(LocalPlayer player) {
        removeNightVision(player);
    }

    private static void removeNightVision(LocalPlayer player) {
        if (player == null) {
            appliedNightVision = false;
            return;
        }

        MobEffectInstance current = player.m_21124_(MobEffects.f_19611_);
        // Removes the effect only when this class added it, so night vision from elsewhere
        // survives nanovision being turned off.
        if (appliedNightVision && current != null) {
            player.m_21195_(MobEffects.f_19611_);
        }
        appliedNightVision = false;
    }
}
