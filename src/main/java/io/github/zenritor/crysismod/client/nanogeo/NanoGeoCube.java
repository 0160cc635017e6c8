package io.github.zenritor.crysismod.client.nanogeo;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;

/**
 * One cube of a parsed bone. Box UV uses boxUvU/boxUvV and leaves faceUvs empty; per-face UV fills
 * faceUvs with only the faces the file gives.
 */
public record NanoGeoCube(
    float originX,
    float originY,
    float originZ,
    float sizeX,
    float sizeY,
    float sizeZ,
    float pivotX,
    float pivotY,
    float pivotZ,
    float rotationX,
    float rotationY,
    float rotationZ,
    float inflate,
    boolean mirror,
    NanoGeoUvMode uvMode,
    float boxUvU,
    float boxUvV,
    Map<Direction, NanoGeoFaceUv> faceUvs
) {
    /**
     * Returns a new map on every call, so each cube fills its own and none is shared. EnumMap
     * iterates in Direction's declaration order whichever faces are present.
     */
    public static EnumMap<Direction, NanoGeoFaceUv> emptyFaceUvMap() {
        return new EnumMap<>(Direction.class);
    }

    public enum NanoGeoUvMode {
        BOX,
        PER_FACE
    }

    /**
     * A face's rectangle in texture pixels; uvRotation is in whole degrees, a multiple of 90.
     */
    public record NanoGeoFaceUv(float u, float v, float uSize, float vSize, int uvRotation) {
    }
}
