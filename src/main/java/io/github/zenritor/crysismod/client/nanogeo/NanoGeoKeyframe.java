/*
 * Immutable keyframe: a time in seconds, three float values and an easing string.
 */
package io.github.zenritor.crysismod.client.nanogeo;

public record NanoGeoKeyframe(double timeSeconds, float x, float y, float z, String easing) {
}
