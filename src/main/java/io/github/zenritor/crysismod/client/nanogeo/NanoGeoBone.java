package io.github.zenritor.crysismod.client.nanogeo;

import java.util.List;

/**
 * One bone of a parsed geometry, in the model file's own units and degrees; the baked model cache
 * converts it for rendering.
 */
public record NanoGeoBone(
    String name,
    String parentName,
    float pivotX,
    float pivotY,
    float pivotZ,
    float rotationX,
    float rotationY,
    float rotationZ,
    List<NanoGeoCube> cubes,
    List<NanoGeoBone> children
) {
}
