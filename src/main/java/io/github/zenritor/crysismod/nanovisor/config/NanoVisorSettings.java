/*
 * Exposes the client's NanoVisor configuration as static getters grouped by feature: General,
 * Zoom, Targeting, Hud and Debug. Every getter forwards straight to a matching
 * NanoVisorClientConfig method and keeps no copy, so each call returns whatever that config holds
 * at that moment. Callers that read through here every frame, such as NanoVisorDebugOverlay,
 * therefore see the current values.
 */
package io.github.zenritor.crysismod.nanovisor.config;

/**
 * The class and each nested group are final with a private constructor, so they act only as
 * namespaces of static methods.
 */
public final class NanoVisorSettings {
    private NanoVisorSettings() {
    }

    /**
     * General covers whether the visor and its overlay are enabled, and the toggle mode as a
     * NanoVisorToggleMode value.
     */
    public static final class General {
        private General() {
        }

        public static boolean visorEnabled() {
            return NanoVisorClientConfig.visorEnabled();
        }

        public static NanoVisorToggleMode visorToggleMode() {
            return NanoVisorClientConfig.visorToggleMode();
        }

        public static boolean visorOverlayEnabled() {
            return NanoVisorClientConfig.visorOverlayEnabled();
        }
    }

    /**
     * minFovMultiplier and maxFovMultiplier are returned as stored; nothing in this class orders
     * them or checks their ranges.
     */
    public static final class Zoom {
        private Zoom() {
        }

        public static boolean enabled() {
            return NanoVisorClientConfig.zoomEnabled();
        }

        public static double minFovMultiplier() {
            return NanoVisorClientConfig.zoomMinFovMultiplier();
        }

        public static double maxFovMultiplier() {
            return NanoVisorClientConfig.zoomMaxFovMultiplier();
        }

        public static double smoothness() {
            return NanoVisorClientConfig.zoomSmoothness();
        }

        public static boolean holdToUse() {
            return NanoVisorClientConfig.zoomHoldToUse();
        }

        public static double lookSensitivityMultiplier() {
            return NanoVisorClientConfig.zoomLookSensitivityMultiplier();
        }
    }

    /**
     * RequestNanoVisorMarkTargetPacket carries values of these same kinds and clamps them on the
     * server to a range of 1 to 256, 1 to 12000 glow ticks and 1 to 64 targets. A setting outside
     * those bounds is limited there if it is sent in that packet.
     */
    public static final class Targeting {
        private Targeting() {
        }

        public static boolean markTargetEnabled() {
            return NanoVisorClientConfig.markTargetEnabled();
        }

        public static double markRange() {
            return NanoVisorClientConfig.markRange();
        }

        public static int markGlowDurationTicks() {
            return NanoVisorClientConfig.markGlowDurationTicks();
        }

        public static boolean markOnlyLivingEntities() {
            return NanoVisorClientConfig.markOnlyLivingEntities();
        }

        public static boolean markRequireLineOfSight() {
            return NanoVisorClientConfig.markRequireLineOfSight();
        }

        public static int maxMarkedTargets() {
            return NanoVisorClientConfig.maxMarkedTargets();
        }
    }

    /**
     * Hud has the most getters. Opacity, scale and the vignette values are doubles passed through
     * unchanged, with no clamping here.
     */
    public static final class Hud {
        private Hud() {
        }

        public static boolean showDistanceToTarget() {
            return NanoVisorClientConfig.showDistanceToTarget();
        }

        public static boolean showDistanceToBlock() {
            return NanoVisorClientConfig.showDistanceToBlock();
        }

        public static boolean showTargetName() {
            return NanoVisorClientConfig.showTargetName();
        }

        public static double maxDistanceToTarget() {
            return NanoVisorClientConfig.maxDistanceToTarget();
        }

        public static double maxDistanceToBlock() {
            return NanoVisorClientConfig.maxDistanceToBlock();
        }

        public static boolean showEnergyPercent() {
            return NanoVisorClientConfig.showEnergyPercent();
        }

        public static double opacity() {
            return NanoVisorClientConfig.hudOpacity();
        }

        public static double scale() {
            return NanoVisorClientConfig.hudScale();
        }

        /**
         * offsetX and offsetY are whole-pixel shifts that NanoVisorDebugOverlay adds to the screen
         * centre to place its HUD anchor cross. The Y offset is added after a fixed 22 pixels
         * down.
         */
        public static int offsetX() {
            return NanoVisorClientConfig.hudOffsetX();
        }

        public static int offsetY() {
            return NanoVisorClientConfig.hudOffsetY();
        }

        public static double visorZoomArrowStartX() {
            return NanoVisorClientConfig.visorZoomArrowStartX();
        }

        public static double visorZoomArrowStartY() {
            return NanoVisorClientConfig.visorZoomArrowStartY();
        }

        public static double visorZoomArrowEndX() {
            return NanoVisorClientConfig.visorZoomArrowEndX();
        }

        public static double visorZoomArrowEndY() {
            return NanoVisorClientConfig.visorZoomArrowEndY();
        }

        public static boolean vignetteEnabled() {
            return NanoVisorClientConfig.hudVignetteEnabled();
        }

        public static double vignetteIntensity() {
            return NanoVisorClientConfig.hudVignetteIntensity();
        }

        public static double vignetteStrength() {
            return NanoVisorClientConfig.hudVignetteStrength();
        }

        public static double vignetteSizeToCenter() {
            return NanoVisorClientConfig.hudVignetteSizeToCenter();
        }
    }

    /**
     * The first three Debug flags each enable one block of NanoVisorDebugOverlay. When all three
     * are false, the overlay returns before drawing.
     */
    public static final class Debug {
        private Debug() {
        }

        public static boolean visorInfo() {
            return NanoVisorClientConfig.debugVisorInfo();
        }

        public static boolean targetingInfo() {
            return NanoVisorClientConfig.debugTargetingInfo();
        }

        public static boolean hudAnchors() {
            return NanoVisorClientConfig.debugHudAnchors();
        }

        /**
         * Unlike the other Debug getters, this one returns a double rather than a flag.
         */
        public static double configScreenBackgroundOpacity() {
            return NanoVisorClientConfig.configScreenBackgroundOpacity();
        }
    }
}
