/*
 * Groups the keyframe lists for one bone, one list each for rotation, position and scale, and
 * returns the same list objects from its accessors.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import java.util.List;

public final class NanoGeoAnimationChannel {
    /**
     * Each list is stored by reference, so any later change by whoever built the channel shows
     * through the accessor.
     */
    private final List<NanoGeoKeyframe> rotationKeyframes;
    private final List<NanoGeoKeyframe> positionKeyframes;
    private final List<NanoGeoKeyframe> scaleKeyframes;

    public NanoGeoAnimationChannel(
            List<NanoGeoKeyframe> rotationKeyframes,
            List<NanoGeoKeyframe> positionKeyframes,
            List<NanoGeoKeyframe> scaleKeyframes
    ) {
        this.rotationKeyframes = rotationKeyframes;
        this.positionKeyframes = positionKeyframes;
        this.scaleKeyframes = scaleKeyframes;
    }

    public List<NanoGeoKeyframe> rotationKeyframes() {
        return this.rotationKeyframes;
    }

    public List<NanoGeoKeyframe> positionKeyframes() {
        return this.positionKeyframes;
    }

    public List<NanoGeoKeyframe> scaleKeyframes() {
        return this.scaleKeyframes;
    }
}
