/*
 * Decides whether the armor-mode base composite is drawn in place of a player's normal NanoGeo
 * armor. Eligibility needs the BASE_COMPOSITE_FAST preset, the dynamic-texture backend, pulse-only
 * debug output switched off and no shaderpack fallback. The Player overload also requires a full
 * NanoGeo set and then defers to the overlay-state overload. The armor extension uses the answer
 * to suppress its renderer, and the overlay layer uses it to draw the composite, so the two sides
 * agree.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmorModeOverlayState;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorVariant;

import net.minecraft.world.entity.player.Player;

final class NanoGeoArmorModeBaseCompositeCompat {
    private static final float VISIBLE_TRANSITION_PROGRESS = 0.0001F;

    private NanoGeoArmorModeBaseCompositeCompat() {
    }

    static boolean shouldReplaceBaseArmor(Player player) {
        if (player == null || !replacementEligible()) {
            return false;
        }
        if (!NanosuitArmorUtil.hasFullSet(player)) {
            return false;
        }
        if (NanosuitArmorUtil.getEquippedVariant(player) != NanosuitArmorVariant.NANOGEO) {
            return false;
        }
        return shouldReplaceBaseArmor(NanosuitArmorModeOverlayState.resolveForThirdPerson(player));
    }

    /**
     * True while armor mode is active or a transition is still visible; e.g. with the mode
     * inactive, a progress of 0.00005 gives false and 0.01 gives true.
     */
    static boolean shouldReplaceBaseArmor(NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        return replacementEligible()
                && overlayState != null
                && overlayState.enabled()
                && (overlayState.armorModeActive()
                || overlayState.transitionProgress() > VISIBLE_TRANSITION_PROGRESS);
    }

    static boolean replacementEligible() {
        return presetEligible()
                && !NanoGeoShaderpackCompatibility.shouldUseArmorModeCompatibilityFallback();
    }

    private static boolean presetEligible() {
        return NanoGeoClientConfig.armorModeCompatPerformancePreset()
                == NanoGeoClientConfig.ArmorModeCompatPerformancePreset.BASE_COMPOSITE_FAST
                && NanoGeoShaderpackCompatibility.resolveArmorModeOverlayBackend()
                == NanoGeoClientConfig.ArmorModeOverlayBackend.DYNAMIC_TEXTURE_COMPAT
                && !NanoGeoClientConfig.armorModePulseDebugOutputOnlyPulse();
    }
}
