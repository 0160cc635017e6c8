/*
 * Holds the client-side visor flag and updates it from the toggle key each tick, following the
 * configured toggle mode. NanoVisorKeyMappings calls updateFromInput and uses its result to decide
 * when to tell the server. Other handlers read isVisorActive, which also requires the visor to be
 * enabled in settings, so a disabled visor reads as off even while the flag is set.
 */
package io.github.zenritor.crysismod.nanovisor.client;

import io.github.zenritor.crysismod.nanovisor.config.NanoVisorSettings;
import io.github.zenritor.crysismod.nanovisor.config.NanoVisorToggleMode;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class NanoVisorState {
    private static boolean visorActive;

    private NanoVisorState() {
    }

    /**
     * Returns true only when the flag differs from its value on entry; in toggle mode, an even
     * number of queued presses leaves it unchanged and returns false.
     */
    public static boolean updateFromInput(Minecraft minecraft, KeyMapping visorKey) {
        boolean previous = visorActive;
        if (minecraft.f_91074_ == null || !NanoVisorSettings.General.visorEnabled()) {
            while (visorKey.m_90859_()) {
                // Drain queued keybind presses so disabled visor does not toggle instantly after re-enable.
            }
            visorActive = false;
            return previous != visorActive;
        }

        NanoVisorToggleMode toggleMode = NanoVisorSettings.General.visorToggleMode();
        if (toggleMode == NanoVisorToggleMode.HOLD) {
            while (visorKey.m_90859_()) {
                // Drain queued key presses so hold mode relies on current key state only.
            }
            visorActive = visorKey.m_90857_();
            return previous != visorActive;
        }

        // Each queued press flips the flag; for example, three presses in one tick end on the
        // opposite state.
        while (visorKey.m_90859_()) {
            visorActive = !visorActive;
        }
        return previous != visorActive;
    }

    public static boolean isVisorActive() {
        return visorActive && NanoVisorSettings.General.visorEnabled();
    }

    public static boolean shouldRenderOverlay() {
        return isVisorActive() && NanoVisorSettings.General.visorOverlayEnabled();
    }

    public static void setVisorActive(boolean active) {
        visorActive = active && NanoVisorSettings.General.visorEnabled();
    }
}
