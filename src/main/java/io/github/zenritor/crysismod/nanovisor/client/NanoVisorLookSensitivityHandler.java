/*
 * Scales the game's mouse sensitivity while the visor is active and zoom is enabled, and restores
 * the player's own value otherwise. Each end-of-tick pass multiplies a remembered base sensitivity
 * by the configured look multiplier and by NanoVisorZoomHandler's zoom factor, then writes the
 * result into the option. It records what it wrote, so a change the player makes during the
 * override can be told apart and folded back into the base.
 */
package io.github.zenritor.crysismod.nanovisor.client;

import io.github.zenritor.crysismod.nanovisor.config.NanoVisorSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanoVisorLookSensitivityHandler {
    private static final double MIN_MULTIPLIER = 0.05D;
    private static final double MAX_MULTIPLIER = 1.0D;
    private static final double EPSILON = 1.0E-6D;

    /**
     * These three fields move together: the base is captured when the override starts, and
     * clearOverride writes it back and resets lastAppliedSensitivity to NaN.
     */
    private static boolean overrideActive;
    private static double baseSensitivity = 0.5D;
    private static double lastAppliedSensitivity = Double.NaN;

    private NanoVisorLookSensitivityHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            clearOverride(minecraft);
            return;
        }

        if (!shouldApply()) {
            clearOverride(minecraft);
            return;
        }

        double baseMultiplier = Mth.m_14008_(NanoVisorSettings.Zoom.lookSensitivityMultiplier(), MIN_MULTIPLIER, MAX_MULTIPLIER);
        double zoomFactor = NanoVisorZoomHandler.getSensitivityZoomFactor();
        // Clamped again after multiplying; for example, 0.5 times a zoom factor of 0.05 gives
        // 0.025, which is raised to 0.05, so sensitivity never falls below five percent of the
        // base.
        double effectiveMultiplier = Mth.m_14008_(baseMultiplier * zoomFactor, MIN_MULTIPLIER, MAX_MULTIPLIER);
        OptionInstance<Double> sensitivityOption = minecraft.f_91066_.m_231964_();
        double currentSensitivity = sensitivityOption.m_231551_();

        // On the first applied tick the live value is still the player's own, so it becomes the
        // base; for example, a changed value of 0.3 under a 0.5 multiplier later yields a base of
        // 0.6.
        if (!overrideActive) {
            baseSensitivity = currentSensitivity;
            overrideActive = true;
        } else if (!Double.isNaN(lastAppliedSensitivity) && Math.abs(currentSensitivity - lastAppliedSensitivity) > EPSILON) {
            // The player changed the sensitivity while the override was active; derive the new base from it.
            baseSensitivity = currentSensitivity / Math.max(effectiveMultiplier, MIN_MULTIPLIER);
        }

        double targetSensitivity = Mth.m_14008_(baseSensitivity * effectiveMultiplier, 0.0D, 1.0D);
        // Writing only on a real difference avoids setting the option again every tick.
        if (Math.abs(currentSensitivity - targetSensitivity) > EPSILON) {
            sensitivityOption.m_231514_(targetSensitivity);
        }
        // Recorded even when nothing was written, so the next tick compares against the value this
        // tick intended.
        lastAppliedSensitivity = targetSensitivity;
    }

    private static boolean shouldApply() {
        return NanoVisorState.isVisorActive() && NanoVisorSettings.Zoom.enabled();
    }

    private static void clearOverride(Minecraft minecraft) {
        if (!overrideActive) {
            return;
        }

        OptionInstance<Double> sensitivityOption = minecraft.f_91066_.m_231964_();
        // Puts back the captured or derived base; without this the scaled value would remain after
        // the visor or zoom turns off.
        sensitivityOption.m_231514_(Mth.m_14008_(baseSensitivity, 0.0D, 1.0D));
        overrideActive = false;
        lastAppliedSensitivity = Double.NaN;
    }
}
