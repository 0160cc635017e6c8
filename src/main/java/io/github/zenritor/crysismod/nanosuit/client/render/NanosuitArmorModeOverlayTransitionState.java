/*
 * Turns armor-mode switches into a 0–1 fade per player, stored by UUID. Each call moves the stored
 * progress toward 1 or 0 by the elapsed time divided by the configured duration. The entry is
 * removed once a fade-out reaches zero. When transitions are disabled in config, the result snaps
 * straight to the target and any stored state is dropped.
 */
package io.github.zenritor.crysismod.nanosuit.client.render;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.world.entity.player.Player;

final class NanosuitArmorModeOverlayTransitionState {
    private static final Map<UUID, VisualState> STATES = new ConcurrentHashMap<>();

    private NanosuitArmorModeOverlayTransitionState() {
    }

    static float resolveProgress(Player player, boolean armorModeActive) {
        if (player == null) {
            // With no player, there is nothing to key state on, so the target is returned
            // directly.
            return armorModeActive ? 1.0F : 0.0F;
        }
        if (!NanoGeoClientConfig.armorModeTransitionEnabled()) {
            UUID playerId = player.m_20148_();
            if (armorModeActive) {
                STATES.remove(playerId);
                return 1.0F;
            }
            STATES.remove(playerId);
            return 0.0F;
        }

        double nowSeconds = Util.m_137550_() / 1000.0D;
        // Duration is floored at 0.1 s, so the rate is at most 10 per second. With 0.5 s
        // configured, a 0.05 s frame moves progress by 0.1.
        float durationSeconds = Math.max(NanoGeoClientConfig.armorModeTransitionDurationSeconds(), 0.1F);
        float target = armorModeActive ? 1.0F : 0.0F;
        // A new entry starts at progress 0, so the first active call fades in from zero.
        VisualState state = STATES.computeIfAbsent(player.m_20148_(), ignored ->
            new VisualState(armorModeActive ? 0.0F : 0.0F, target, nowSeconds));
        float progress = state.advance(nowSeconds, target, durationSeconds);
        // Removing a finished fade-out means a later activation creates a fresh entry starting at
        // 0.
        if (!armorModeActive && progress <= 0.0001F) {
            STATES.remove(player.m_20148_());
            return 0.0F;
        }
        return progress;
    }

    private static final class VisualState {
        private float progress;
        private float target;
        private double lastTimeSeconds;

        private VisualState(float initialProgress, float initialTarget, double nowSeconds) {
            this.progress = initialProgress;
            this.target = initialTarget;
            this.lastTimeSeconds = nowSeconds;
        }

        private float advance(double nowSeconds, float nextTarget, float durationSeconds) {
            // Clamp the step so a long pause does not jump the transition
            double deltaSeconds = Math.max(0.0D, Math.min(nowSeconds - this.lastTimeSeconds, 0.25D));
            // Clamping at 0 also means a clock that reads earlier than the last call moves
            // nothing.
            this.lastTimeSeconds = nowSeconds;
            this.target = nextTarget;
            float rate = 1.0F / durationSeconds;
            // Each step is clamped to the target, so progress never overshoots: at 0.95 with a
            // step of 0.1 it lands on exactly 1.0.
            if (this.progress < this.target) {
                this.progress = Math.min(this.target, this.progress + (float) deltaSeconds * rate);
            } else if (this.progress > this.target) {
                this.progress = Math.max(this.target, this.progress - (float) deltaSeconds * rate);
            }
            return this.progress;
        }
    }
}
