/*
 * Chooses how the first-person arm is drawn for a RenderArmEvent and returns whether it was drawn.
 * Only a nanosuit chestplate of the NANOGEO variant, with its config toggles on, reaches
 * NanoGeoFirstPersonArmRenderer. Every other case returns false, so the caller keeps the vanilla
 * hand. While debugging is on, the debug log records at most one line for the NANOGEO_FPV outcome
 * and one for all others. Transient state is reset through that same renderer.
 */
package io.github.zenritor.crysismod.nanosuit.client.render;

import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientConfig;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitClientConfig;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorVariant;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderArmEvent;

import org.slf4j.Logger;

public final class NanosuitFirstPersonArmRenderDispatcher {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Once-only flags for the debug log: one for NANOGEO_FPV and one shared by every other
     * outcome. Both are cleared whenever debug is off.
     */
    private static boolean loggedNanoGeoPath;
    private static boolean loggedNonePath;

    private NanosuitFirstPersonArmRenderDispatcher() {
    }

    public static boolean renderArm(RenderArmEvent event) {
        if (!NanosuitClientConfig.nanosuitFirstPersonArmsEnabled()) {
            return false;
        }

        AbstractClientPlayer player = event.getPlayer();
        if (player == null) {
            return false;
        }

        // Only the chest slot is checked, and the variant is read from that same stack.
        ItemStack chestStack = player.m_6844_(EquipmentSlot.CHEST);
        if (!NanosuitArmorUtil.isNanosuitChestplate(chestStack)) {
            return false;
        }
        NanosuitArmorVariant variant = NanosuitArmorUtil.getVariant(chestStack);
        if (variant == NanosuitArmorVariant.NANOGEO) {
            if (!NanosuitClientConfig.nanosuitFirstPersonArmsUseNanoGeo() || !NanoGeoClientConfig.nanoGeoFpvArmsEnabled()) {
                logSelectionIfNeeded("NONE", variant, event.getArm(), "nanogeo path disabled by config");
                return false;
            }
            // Unless both hands are enabled, only the arm that m_5737_ reports for the player is
            // drawn. The other arm falls back to vanilla.
            if (!NanoGeoClientConfig.nanoGeoFpvArmsRenderBothHands() && !isMainArm(player, event.getArm())) {
                logSelectionIfNeeded("NONE", variant, event.getArm(), "offhand fpv arm disabled");
                return false;
            }
            // A false return from the renderer also leaves the event uncancelled, so vanilla draws
            // the hand.
            boolean rendered = NanoGeoFirstPersonArmRenderer.renderArmFromArmorModel(event);
            logSelectionIfNeeded(rendered ? "NANOGEO_FPV" : "NONE", variant, event.getArm(),
                rendered ? "selected" : "nanogeo renderer returned false");
            return rendered;
        }
        // Any variant other than NANOGEO ends here. Passing null makes the log print the variant
        // as "none".
        logSelectionIfNeeded("NONE", null, event.getArm(), "unknown armor variant");
        return false;
    }

    public static void resetTransientRenderState() {
        NanoGeoFirstPersonArmRenderer.resetTransientRenderState();
    }

    private static boolean isMainArm(AbstractClientPlayer player, HumanoidArm renderArm) {
        return player.m_5737_() == renderArm;
    }

    private static void logSelectionIfNeeded(String selectedRenderer, NanosuitArmorVariant variant, HumanoidArm arm, String reason) {
        // Turning debug off clears both flags, so switching it back on logs the next selection
        // again.
        if (!NanoGeoClientConfig.nanoGeoFpvArmsDebug()) {
            loggedNanoGeoPath = false;
            loggedNonePath = false;
            return;
        }

        // Log each renderer choice once while debugging is on
        switch (selectedRenderer) {
            // Every reason except "selected" shares the default branch. After one NONE line, later
            // NONE lines with different reasons are suppressed.
            case "NANOGEO_FPV" -> {
                if (loggedNanoGeoPath) {
                    return;
                }
                loggedNanoGeoPath = true;
            }
            default -> {
                if (loggedNonePath) {
                    return;
                }
                loggedNonePath = true;
            }
        }

        LOGGER.info("[CrysisMod][FPV Arms] variant={} arm={} renderer={} reason={} (TaCZ/held-item render path untouched)",
            variant == null ? "none" : variant.name(), arm, selectedRenderer, reason);
    }
}
