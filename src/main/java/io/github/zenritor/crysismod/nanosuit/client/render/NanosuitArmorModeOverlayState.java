/*
 * Builds a per-frame description of the armor-mode overlay for a player, in first or third person.
 * Each entry point checks its config toggles. A shared resolver then requires a full nanosuit set,
 * reads energy and mode from the capability, gets a fade progress from the transition state, and
 * packs the config tint, alpha, light and a shimmer time into a record. The overlay texture comes
 * from config and is cached by its string. Debug logging keeps one signature per player UUID and
 * writes a line only when that signature differs.
 */
package io.github.zenritor.crysismod.nanosuit.client.render;

import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoArmorTextures;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientConfig;
import io.github.zenritor.crysismod.nanosuit.NanosuitMode;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

public final class NanosuitArmorModeOverlayState {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation DEFAULT_OVERLAY_TEXTURE = NanoGeoArmorTextures.ARMOR_MODE_OVERLAY;
    private static final String LEGACY_OVERLAY_TEXTURE = "crysismod:textures/armor/armor_mode.png";
    /**
     * Holds the last debug signature logged for each player UUID. Entries are removed whenever
     * debug logging is off.
     */
    private static final Map<UUID, String> DEBUG_SIGNATURE_BY_PLAYER = new ConcurrentHashMap<>();
    /**
     * cachedTexturePath and cachedTexture form a pair: the path is the config string the texture
     * was built from, and both start at the default.
     */
    private static volatile String cachedTexturePath = DEFAULT_OVERLAY_TEXTURE.toString();
    private static volatile ResourceLocation cachedTexture = DEFAULT_OVERLAY_TEXTURE;

    private NanosuitArmorModeOverlayState() {
    }

    public static OverlayRenderState resolveForThirdPerson(LivingEntity entity) {
        if (!NanoGeoClientConfig.armorModeOverlayEnabled() || !NanoGeoClientConfig.armorModeOverlayRenderInThirdPerson()) {
            return OverlayRenderState.DISABLED;
        }
        return resolve(entity, "third_person");
    }

    public static OverlayRenderState resolveForFirstPerson(LivingEntity entity) {
        if (!NanoGeoClientConfig.armorModeOverlayEnabled() || !NanoGeoClientConfig.armorModeOverlayRenderInFirstPerson()) {
            return OverlayRenderState.DISABLED;
        }
        return resolve(entity, "first_person");
    }

    public static ResourceLocation overlayTexture() {
        String configured = NanoGeoClientConfig.armorModeOverlayTexture();
        // A configured value equal to the legacy path is treated as the default texture before the
        // cache comparison.
        if (LEGACY_OVERLAY_TEXTURE.equals(configured)) {
            configured = DEFAULT_OVERLAY_TEXTURE.toString();
        }

        // Only a changed config string rebuilds the texture. A null result from m_135820_ falls
        // back to the default, but the string is still cached, so the same value is not retried
        // every frame.
        if (!configured.equals(cachedTexturePath)) {
            ResourceLocation parsed = ResourceLocation.m_135820_(configured);
            cachedTexture = parsed == null ? DEFAULT_OVERLAY_TEXTURE : parsed;
            cachedTexturePath = configured;
        }

        return cachedTexture;
    }

    private static OverlayRenderState resolve(LivingEntity entity, String renderPath) {
        if (entity instanceof Player player) {
            if (!NanosuitArmorUtil.hasFullSet(player)) {
                return OverlayRenderState.DISABLED;
            }

            EnergyAndMode state = readEnergyAndMode(player);
            // Progress is resolved even when armor mode is off, so a fade-out keeps the overlay
            // visible. The overlay is disabled only when the mode is off and progress has fallen
            // to 0.0001 or below.
            float transitionProgress = NanosuitArmorModeOverlayTransitionState.resolveProgress(player, state.armorModeActive());
            if (!state.armorModeActive() && transitionProgress <= 0.0001F) {
                maybeDebugLog(player, renderPath, state, OverlayRenderState.DISABLED);
                return OverlayRenderState.DISABLED;
            }

            // Adding the partial tick to f_19797_ makes the shimmer time advance smoothly between
            // ticks.
            float shimmerTime = player.f_19797_ + Minecraft.m_91087_().getPartialTick();
            // Config alpha is on a 0–255 scale: 128 gives 128/255 ≈ 0.502. Values outside that
            // range clamp to 0 or 1.
            float alpha = clamp01(NanoGeoClientConfig.armorModeOverlayAlpha() / 255.0F);

            // pulse and activationBoost are always 0 here. Packed light is 15728880 when
            // fullbright is configured and -1 otherwise.
            OverlayRenderState resolved = new OverlayRenderState(true, state.armorModeActive(),
                overlayTexture(),
                NanoGeoClientConfig.armorModeOverlayTintR(),
                NanoGeoClientConfig.armorModeOverlayTintG(),
                NanoGeoClientConfig.armorModeOverlayTintB(),
                alpha, 0.0F, 0.0F,
                NanoGeoClientConfig.armorModeOverlayFullbright() ? 15728880 : -1,
                shimmerTime, transitionProgress);
            maybeDebugLog(player, renderPath, state, resolved);
            return resolved;
        }

        return OverlayRenderState.DISABLED;
    }

    /**
     * Armor mode counts as active only when the mode is ARMOR and energy is above zero, so a suit
     * in ARMOR mode at 0 energy reads as inactive. A player without the capability gets EMPTY.
     */
    private static EnergyAndMode readEnergyAndMode(Player player) {
        return player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY)
            .map(data -> new EnergyAndMode(
                data.getEnergy(),
                data.getMode() == NanosuitMode.ARMOR && data.getEnergy() > 0.0F
            ))
            .orElse(EnergyAndMode.EMPTY);
    }

    private static void maybeDebugLog(Player player, String renderPath, EnergyAndMode energyState, OverlayRenderState state) {
        if (!NanoGeoClientConfig.debugArmorModeOverlay()) {
            // Turning debug off drops the stored signature, so re-enabling it logs the current
            // state again.
            DEBUG_SIGNATURE_BY_PLAYER.remove(player.m_20148_());
            return;
        }

        // The signature holds every logged field, so during a fade the progress changes each frame
        // and a line is logged each frame. The map is keyed only by UUID while the path is part of
        // the signature, so first- and third-person resolves for one player overwrite each other.
        String signature = "path=" + renderPath
            + " active=" + state.enabled()
            + " fullSet=" + NanosuitArmorUtil.hasFullSet(player)
            + " energy=" + energyState.energy()
            + " modeArmor=" + energyState.armorModeActive()
            + " texture=" + state.texture()
            + " alpha=" + state.alpha()
            + " transitionProgress=" + state.transitionProgress()
            + " fullbright=" + (state.overlayPackedLight() == 15728880);

        // Only log when the state for this player changes
        String previous = DEBUG_SIGNATURE_BY_PLAYER.put(player.m_20148_(), signature);
        if (!signature.equals(previous)) {
            LOGGER.info("[CrysisMod][ArmorModeOverlay] player={} {}", player.m_6302_(), signature);
        }
    }

    private static float clamp01(float value) {
        if (value < 0.0F) return 0.0F;
        if (value > 1.0F) return 1.0F;
        return value;
    }

    /**
     * Snapshot handed to the overlay renderers. The tint components come straight from config, and
     * transitionProgress is the 0–1 fade value.
     */
    public record OverlayRenderState(boolean enabled,
                                     boolean armorModeActive,
                                     ResourceLocation texture,
                                     float red,
                                     float green,
                                     float blue,
                                     float alpha,
                                     float pulse,
                                     float activationBoost,
                                     int overlayPackedLight,
                                     float shimmerTime,
                                     float transitionProgress) {
        /**
         * Shared instance returned for every disabled case: not enabled, default texture, white
         * tint, and zero alpha and progress.
         */
        private static final OverlayRenderState DISABLED = new OverlayRenderState(false, false, DEFAULT_OVERLAY_TEXTURE,
            1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F, -1, 0.0F, 0.0F);
    }

    /**
     * Carries energy and effective mode from a single capability lookup. EMPTY stands for a player
     * without the capability: 0 energy, inactive.
     */
    private static record EnergyAndMode(float energy, boolean armorModeActive) {
        private static final EnergyAndMode EMPTY = new EnergyAndMode(0.0F, false);
    }
}
