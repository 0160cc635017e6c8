/*
 * Holds one parsed geometry: its identifier, its texture size, its top-level bones and a name
 * index over the bones. The constructor stores the given list and map as they are, so whether they
 * can change depends on the caller; the loader passes unmodifiable views.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import java.util.List;
import java.util.Map;

public final class NanoGeoModel {
    private final String identifier;
    private final int textureWidth;
    private final int textureHeight;
    /**
     * Bones without a parent; every other bone hangs under one of them as a child.
     */
    private final List<NanoGeoBone> rootBones;
    private final Map<String, NanoGeoBone> bonesByName;

    public NanoGeoModel(
        String identifier,
        int textureWidth,
        int textureHeight,
        List<NanoGeoBone> rootBones,
        Map<String, NanoGeoBone> bonesByName
    ) {
        this.identifier = identifier;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.rootBones = rootBones;
        this.bonesByName = bonesByName;
    }

    public String identifier() {
        return identifier;
    }

    public int textureWidth() {
        return textureWidth;
    }

    public int textureHeight() {
        return textureHeight;
    }

    public List<NanoGeoBone> rootBones() {
        return rootBones;
    }

    public Map<String, NanoGeoBone> bonesByName() {
        return bonesByName;
    }
}
