/*
 * Tracks the playing animation and a looping playback time. Setting or clearing the animation
 * resets the time to zero, and tick advances the time and, for non-negative steps, wraps it into
 * [0, length).
 */
package io.github.zenritor.crysismod.client.nanogeo;

import java.util.Optional;

public final class NanoGeoAnimator {
    private NanoGeoAnimation activeAnimation;
    private double localTimeSeconds;

    public void setAnimation(NanoGeoAnimation animation) {
        this.activeAnimation = animation;
        this.localTimeSeconds = 0.0D;
    }

    public void clearAnimation() {
        this.activeAnimation = null;
        this.localTimeSeconds = 0.0D;
    }

    public Optional<NanoGeoAnimation> activeAnimation() {
        return Optional.ofNullable(this.activeAnimation);
    }

    public double localTimeSeconds() {
        return this.localTimeSeconds;
    }

    public void tick(double deltaSeconds) {
        if (this.activeAnimation == null) {
            return;
        }
        this.localTimeSeconds += deltaSeconds;
        // The 0.0001 floor keeps a zero or negative length from making the loop below run forever;
        // e.g. length 2.0, time 1.5, delta 1.0 gives 2.5, and one subtraction leaves 0.5.
        double len = Math.max(0.0001D, this.activeAnimation.lengthSeconds());
        while (this.localTimeSeconds >= len) {
            this.localTimeSeconds -= len;
        }
    }
}
