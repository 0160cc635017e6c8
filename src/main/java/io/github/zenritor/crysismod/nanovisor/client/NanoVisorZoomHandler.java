/*
 * Drives the visor zoom by scaling the field-of-view modifier each time the game computes it.
 * updateZoomInput, called by NanoVisorKeyMappings each client tick, turns the zoom key into
 * zoomInputActive according to hold or toggle mode. onComputeFovModifier then eases
 * currentZoomMultiplier toward the base or boosted multiplier and applies it. The getters expose
 * that same multiplier to the sensitivity handler and to callers that need a 0..1 zoom amount.
 */
package io.github.zenritor.crysismod.nanovisor.client;

import io.github.zenritor.crysismod.nanovisor.config.NanoVisorSettings;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanoVisorZoomHandler {
    /**
     * The min and max FOV settings are clamped to 0.05..2.0 before use, and smoothness to 0..1.
     */
    private static final float MIN_ZOOM_MULTIPLIER = 0.05F;
    private static final float MAX_ZOOM_MULTIPLIER = 2.0F;
    private static final float MIN_SMOOTHNESS = 0.0F;
    private static final float MAX_SMOOTHNESS = 1.0F;
    private static final float EPSILON = 0.0001F;

    /**
     * Shared eased multiplier, where 1.0 leaves the FOV unchanged; only onComputeFovModifier
     * changes it, and the getters below read it.
     */
    private static float currentZoomMultiplier = 1.0F;
    private static boolean zoomInputActive;
    /**
     * Null until the first updateZoomInput call, which makes the mode-switch branch run once at
     * start.
     */
    private static Boolean lastHoldMode;

    private NanoVisorZoomHandler() {
    }

    @SubscribeEvent
    public static void onComputeFovModifier(ComputeFovModifierEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // With no player, the zoom snaps back to 1.0 and input clears, so joining a world starts
        // unzoomed; the event's modifier is left untouched.
        if (minecraft.f_91074_ == null) {
            currentZoomMultiplier = 1.0F;
            zoomInputActive = false;
            return;
        }

        float targetMultiplier = resolveTargetZoomMultiplier();
        float smoothness = (float) Mth.m_14008_(
                NanoVisorSettings.Zoom.smoothness(),
                MIN_SMOOTHNESS,
                MAX_SMOOTHNESS
        );

        // A smoothness of zero jumps straight to the target multiplier.
        float interpolation = smoothness <= EPSILON ? 1.0F : smoothness;
        // Moves a fraction of the remaining gap on each call; for example, current 1.0, target 0.5
        // and smoothness 0.3 give 0.85, then 0.745, with no overshoot. A larger value converges
        // faster, and 1.0 jumps just like 0.
        currentZoomMultiplier += (targetMultiplier - currentZoomMultiplier) * interpolation;

        // Snaps once within EPSILON, so the value settles exactly on the target instead of
        // approaching it forever.
        if (Math.abs(currentZoomMultiplier - targetMultiplier) <= EPSILON) {
            currentZoomMultiplier = targetMultiplier;
        }

        // Multiplies into the modifier the event already carries, so changes made before this
        // handler are kept.
        event.setNewFovModifier(event.getNewFovModifier() * currentZoomMultiplier);
    }

    public static void updateZoomInput(KeyMapping zoomKey) {
        boolean holdToUse = NanoVisorSettings.Zoom.holdToUse();
        // On the first call, or whenever the hold setting flips, pending presses are discarded and
        // the state resets to the held key in hold mode or to off in toggle mode.
        if (lastHoldMode == null || lastHoldMode != holdToUse) {
            while (zoomKey.m_90859_()) {
                // Drain queued key presses on mode switch to avoid mixed input state.
            }
            zoomInputActive = holdToUse && zoomKey.m_90857_();
            lastHoldMode = holdToUse;
        }

        // With the visor off or zoom disabled, input is forced off, so enabling again does not
        // resume an earlier toggle.
        if (!NanoVisorState.isVisorActive() || !NanoVisorSettings.Zoom.enabled()) {
            while (zoomKey.m_90859_()) {
                // Drain queued key presses while feature is disabled.
            }
            zoomInputActive = false;
            return;
        }

        if (holdToUse) {
            while (zoomKey.m_90859_()) {
                // Drain queued key presses in hold mode because state is taken from the held key.
            }
            zoomInputActive = zoomKey.m_90857_();
            return;
        }

        // Each queued press flips the toggle; two presses in one tick cancel out.
        while (zoomKey.m_90859_()) {
            zoomInputActive = !zoomInputActive;
        }
    }

    /**
     * Maps the current multiplier to 0 at the base and 1 at the boosted value; for example, base
     * 1.0, boosted 0.4 and current 0.7 give 0.5. Returns 0 when both settings are equal.
     */
    public static float getNormalizedZoom() {
        float baseMultiplier = getBaseZoomMultiplier();
        float boostedMultiplier = getBoostedZoomMultiplier();
        float denominator = baseMultiplier - boostedMultiplier;
        if (Math.abs(denominator) <= EPSILON) {
            return 0.0F;
        }

        float normalized = (baseMultiplier - currentZoomMultiplier) / denominator;
        return Mth.m_14036_(normalized, 0.0F, 1.0F);
    }

    public static boolean isZoomInputActive() {
        return zoomInputActive;
    }

    public static float getCurrentZoomMultiplier() {
        return currentZoomMultiplier;
    }

    /**
     * Ratio of the current multiplier to the base, kept within 0.05..1; for example, 0.4 over a
     * base of 1.0 gives 0.4. NanoVisorLookSensitivityHandler multiplies sensitivity by this value.
     */
    public static float getSensitivityZoomFactor() {
        if (!NanoVisorState.isVisorActive() || !NanoVisorSettings.Zoom.enabled()) {
            return 1.0F;
        }

        float baseMultiplier = getBaseZoomMultiplier();
        if (baseMultiplier <= EPSILON) {
            return 1.0F;
        }

        float ratio = currentZoomMultiplier / baseMultiplier;
        return Mth.m_14036_(ratio, MIN_ZOOM_MULTIPLIER, 1.0F);
    }

    /**
     * The larger of the two clamped settings, so swapping min and max in the settings still gives
     * the same base; getBoostedZoomMultiplier takes the smaller.
     */
    private static float getBaseZoomMultiplier() {
        float configuredMin = (float) Mth.m_14008_(
                NanoVisorSettings.Zoom.minFovMultiplier(),
                MIN_ZOOM_MULTIPLIER,
                MAX_ZOOM_MULTIPLIER
        );
        float configuredMax = (float) Mth.m_14008_(
                NanoVisorSettings.Zoom.maxFovMultiplier(),
                MIN_ZOOM_MULTIPLIER,
                MAX_ZOOM_MULTIPLIER
        );
        return Math.max(configuredMin, configuredMax);
    }

    private static float getBoostedZoomMultiplier() {
        float configuredMin = (float) Mth.m_14008_(
                NanoVisorSettings.Zoom.minFovMultiplier(),
                MIN_ZOOM_MULTIPLIER,
                MAX_ZOOM_MULTIPLIER
        );
        float configuredMax = (float) Mth.m_14008_(
                NanoVisorSettings.Zoom.maxFovMultiplier(),
                MIN_ZOOM_MULTIPLIER,
                MAX_ZOOM_MULTIPLIER
        );
        return Math.min(configuredMin, configuredMax);
    }

    /**
     * The target is 1.0 when the visor is off or zoom is disabled, the base when zoom input is
     * off, and the boosted value when it is on.
     */
    private static float resolveTargetZoomMultiplier() {
        if (!NanoVisorState.isVisorActive() || !NanoVisorSettings.Zoom.enabled()) {
            return 1.0F;
        }

        if (!zoomInputActive) {
            return getBaseZoomMultiplier();
        }

        return getBoostedZoomMultiplier();
    }
}
