/*
 * Holds one named animation: its length in seconds and a map from bone name to that bone's
 * keyframe channel, all kept exactly as passed to the constructor.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import java.util.Map;

public final class NanoGeoAnimation {
    private final String name;
    /**
     * NanoGeoAnimator.tick uses this as the loop period and clamps any value below 0.0001 up to
     * 0.0001.
     */
    private final double lengthSeconds;
    private final Map<String, NanoGeoAnimationChannel> channelsByBone;

    public NanoGeoAnimation(String name, double lengthSeconds, Map<String, NanoGeoAnimationChannel> channelsByBone) {
        this.name = name;
        this.lengthSeconds = lengthSeconds;
        this.channelsByBone = channelsByBone;
    }

    public String name() {
        return this.name;
    }

    public double lengthSeconds() {
        return this.lengthSeconds;
    }

    public Map<String, NanoGeoAnimationChannel> channelsByBone() {
        return this.channelsByBone;
    }
}
