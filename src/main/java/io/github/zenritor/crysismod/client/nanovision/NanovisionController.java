/*
 * Holds the single client-side nanovision mode and decides which modes are allowed. Every change
 * goes through setMode, which falls back to the configured working mode when a requested mode is
 * unavailable. setMode starts or stops the activation overlay and plays sounds only when the mode
 * switches between on and off. tick() forces OFF whenever the player, the config or the suit state
 * forbids nanovision. Other code reads the mode through the should/isDebug queries.
 */
package io.github.zenritor.crysismod.client.nanovision;

import io.github.zenritor.crysismod.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

public final class NanovisionController {
    private static NanovisionMode mode = NanovisionMode.OFF;

    private NanovisionController() {
    }

    public static void tick(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || !NanovisionConfig.nanovisionEnabled() || !NanovisionState.canUseNanovision(player)) {
            setMode(NanovisionMode.OFF);
            return;
        }

        // If a config change makes the current mode unavailable, for example the marker pipeline
        // being disabled, it swaps to the working mode instead of turning off.
        if (mode != NanovisionMode.OFF && !isModeAvailable(mode)) {
            setMode(NanovisionConfig.workingMode());
        }
    }

    public static void toggle(Minecraft minecraft) {
        if (minecraft.f_91074_ == null || !NanovisionState.canUseNanovision(minecraft.f_91074_)) {
            setMode(NanovisionMode.OFF);
            return;
        }
        // Any active mode turns off; OFF turns on with the configured working mode.
        setMode(mode.isActive() ? NanovisionMode.OFF : NanovisionConfig.workingMode());
    }

    public static void cycleMode(Minecraft minecraft) {
        if (minecraft.f_91074_ == null || !NanovisionState.canUseNanovision(minecraft.f_91074_)) {
            return;
        }
        // Always applies the working mode, so calling this while OFF switches nanovision on, with
        // its activation sounds.
        setMode(NanovisionConfig.workingMode());
    }

    public static boolean isActive() {
        return mode.isActive();
    }

    public static NanovisionMode getMode() {
        return mode;
    }

    public static void setMode(NanovisionMode targetMode) {
        NanovisionMode previous = mode;
        mode = normalizeMode(targetMode);
        // Effects fire only on a switch between off and on; moving between two active modes stays
        // silent and does not restart the overlay.
        if (!previous.isActive() && mode.isActive()) {
            NanovisionActivationOverlay.begin();
            playUiSound(ModSounds.NANOVISION_ACTIVATION.get());
            playUiSound(ModSounds.NANOVISION_ENABLED.get());
        } else if (previous.isActive() && !mode.isActive()) {
            NanovisionActivationOverlay.reset();
            playUiSound(ModSounds.NANOVISION_DEACTIVATION.get());
        }
    }

    /**
     * Unlike setMode(OFF), this clears the mode without playing the deactivation sound.
     */
    public static void reset() {
        mode = NanovisionMode.OFF;
        NanovisionActivationOverlay.reset();
    }

    public static boolean shouldRenderMarkerPass() {
        return mode.usesMarkerPass() && NanovisionConfig.markerPipelineEnabled();
    }

    public static boolean shouldRunPostProcessor() {
        return mode.isActive() && (NanovisionConfig.postShaderEnabled() || shouldRenderMarkerPass());
    }

    public static boolean isDebugMarkerMode() {
        // The config debug flags make these return true even when the mode is OFF.
        return mode == NanovisionMode.DEBUG_MARKER || NanovisionConfig.thermalMarkerDebugShowRawMarker();
    }

    public static boolean isDebugDistanceMode() {
        return mode == NanovisionMode.DEBUG_DISTANCE || NanovisionConfig.thermalMarkerDebugShowDistance();
    }

    private static NanovisionMode normalizeMode(NanovisionMode requested) {
        if (requested == null || requested == NanovisionMode.OFF) {
            return NanovisionMode.OFF;
        }
        // A null or OFF request always gives OFF; an unavailable request is replaced by the
        // working mode, not refused.
        return isModeAvailable(requested) ? requested : NanovisionConfig.workingMode();
    }

    private static boolean isModeAvailable(NanovisionMode candidate) {
        return switch (candidate) {
            case OFF -> true;
            // GRAYSCALE_NIGHT is never available, so requesting it always gives the working mode.
            case GRAYSCALE_NIGHT -> false;
            case THERMAL_MARKER, DEBUG_MARKER, DEBUG_DISTANCE -> NanovisionConfig.markerPipelineEnabled();
        };
    }

    private static void playUiSound(SoundEvent soundEvent) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Skips playback when this lookup returns null.
        if (minecraft.m_91106_() != null) {
            minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(soundEvent, 1.0F));
        }
    }
}
