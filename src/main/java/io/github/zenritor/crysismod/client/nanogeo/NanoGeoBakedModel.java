/*
 * Holds a baked model as a tree of bones, where each bone carries its pivot, rotation, cubes and
 * child bones, and each cube carries quads with a face direction, a normal, positions and UVs. The
 * outer class keeps the source NanoGeoModel, the root bones, a name lookup over baked bones and a
 * bone count. All of these are stored exactly as passed in, with no copying or checks.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;

/**
 * Baked cube-level representation for the custom NanoSuit renderer.
 */
public final class NanoGeoBakedModel {
    private final NanoGeoModel sourceModel;
    private final List<NanoGeoBakedBone> rootBones;
    private final Map<String, NanoGeoBakedBone> bakedBonesByName;
    /**
     * This value is taken from the caller, not computed from rootBones or bakedBonesByName.
     */
    private final int boneCount;

    public NanoGeoBakedModel(
            NanoGeoModel sourceModel,
            List<NanoGeoBakedBone> rootBones,
            Map<String, NanoGeoBakedBone> bakedBonesByName,
            int boneCount
    ) {
        this.sourceModel = sourceModel;
        this.rootBones = rootBones;
        this.bakedBonesByName = bakedBonesByName;
        this.boneCount = boneCount;
    }

    public NanoGeoModel sourceModel() {
        return this.sourceModel;
    }

    public List<NanoGeoBakedBone> rootBones() {
        return this.rootBones;
    }

    public Map<String, NanoGeoBakedBone> bakedBonesByName() {
        return this.bakedBonesByName;
    }

    public int boneCount() {
        return this.boneCount;
    }

    public record NanoGeoBakedBone(
            int boneId,
            String name,
            String parentName,
            float pivotX,
            float pivotY,
            float pivotZ,
            float rotationX,
            float rotationY,
            float rotationZ,
            List<NanoGeoBakedCube> cubes,
            List<NanoGeoBakedBone> children
    ) {
    }

    public record NanoGeoBakedCube(
            float pivotX,
            float pivotY,
            float pivotZ,
            float rotationX,
            float rotationY,
            float rotationZ,
            List<NanoGeoBakedQuad> quads
    ) {
        /**
         * Returns true when any angle differs from zero. Because -0.0F compares equal to 0.0F, it
         * counts as no rotation, while a NaN angle counts as rotated.
         */
        public boolean hasRotation() {
            return this.rotationX != 0.0F || this.rotationY != 0.0F || this.rotationZ != 0.0F;
        }
    }

    /**
     * The float arrays are held by reference, so the record's equals compares them by identity
     * rather than by contents.
     */
    public record NanoGeoBakedQuad(
            Direction direction,
            float normalX,
            float normalY,
            float normalZ,
            float[] positions,
            float[] uvs
    ) {
    }
}
