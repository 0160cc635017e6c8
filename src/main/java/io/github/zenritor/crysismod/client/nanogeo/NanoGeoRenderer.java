/*
 * Draws a baked bone-and-cube model into a VertexConsumer by walking bones recursively from the
 * roots. For each bone it combines the bone's own rotation with an optional external translation
 * and rotation, then emits four vertices for each baked quad of every cube that is drawn. Three
 * traversal families share the per-bone steps: a general path driven by filter callbacks and debug
 * options read from NanoGeoClientConfig, an indexed fast path driven by per-bone-id flag and
 * transform arrays, and a planned path that follows child arrays built by the caller. Each
 * m_85836_ call is matched by an m_85849_ call after the bone's children or the cube's quads. An
 * optional overlay wave, set by beginOverlayWave and cleared by endOverlayWave, scales every
 * vertex alpha by a UV-driven band, and the shared perfMetrics object and NanoGeoProfiler counters
 * record each pass.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Instances carry the overlay wave state and one metrics object reused by every pass. A wave begun
 * on an instance therefore affects every later render call on that same instance until
 * endOverlayWave or a disabling beginOverlayWave call clears it.
 */
public final class NanoGeoRenderer {
    /**
     * Looks up an external transform by bone name. The name-predicate renderStatic overload wraps
     * it into the indexed form, and a null result is treated as IDENTITY.
     */
    @FunctionalInterface
    public interface BoneTransformProvider {
        NanoGeoBoneTransform transformFor(String boneName);
    }

    /**
     * Decides only whether a bone's own cubes are drawn. The bone's transform is still applied and
     * its children are still visited when this returns false.
     */
    @FunctionalInterface
    public interface BoneVisibilityFilter {
        boolean isVisible(NanoGeoBakedModel.NanoGeoBakedBone bone);
    }

    /**
     * Returning false skips the bone completely: no transform, no cubes and no descendants. A
     * SKIPPED_BONES count is recorded when profiling.
     */
    @FunctionalInterface
    public interface BoneTraversalFilter {
        boolean shouldTraverse(NanoGeoBakedModel.NanoGeoBakedBone bone);
    }

    /**
     * Receives the baked bone itself, so implementations can key on its name or boneId. renderBone
     * passes any null result through safeTransform, which turns it into IDENTITY.
     */
    @FunctionalInterface
    public interface IndexedBoneTransformProvider {
        NanoGeoBoneTransform transformFor(NanoGeoBakedModel.NanoGeoBakedBone bone);
    }

    /**
     * Neutral multiplier used for bones whose name contains neither "Left" nor "Right".
     */
    private static final float[] WHITE_TINT = new float[]{1.0F, 1.0F, 1.0F};
    /**
     * Per-direction multipliers for the debug UV face colouring. resolveFaceTint returns these
     * shared arrays by reference, and callers only read them.
     */
    private static final float[] NORTH_TINT = new float[]{1.0F, 0.35F, 0.35F};
    private static final float[] SOUTH_TINT = new float[]{0.35F, 1.0F, 0.35F};
    private static final float[] EAST_TINT = new float[]{0.35F, 0.35F, 1.0F};
    private static final float[] WEST_TINT = new float[]{1.0F, 1.0F, 0.35F};
    private static final float[] UP_TINT = new float[]{1.0F, 0.35F, 1.0F};
    private static final float[] DOWN_TINT = new float[]{0.35F, 1.0F, 1.0F};
    /**
     * Per-corner multipliers for the debug vertex colouring, indexed by the quad corner 0 to 3.
     */
    private static final float[] VERTEX0_TINT = new float[]{1.0F, 0.5F, 0.5F};
    private static final float[] VERTEX1_TINT = new float[]{0.5F, 1.0F, 0.5F};
    private static final float[] VERTEX2_TINT = new float[]{0.5F, 0.5F, 1.0F};
    private static final float[] VERTEX3_TINT = new float[]{1.0F, 1.0F, 0.5F};
    /**
     * Fallback child list for a bone whose id falls outside the planned children table, so
     * renderBonePlanned can iterate it without a special case.
     */
    private static final NanoGeoBakedModel.NanoGeoBakedBone[] EMPTY_BONES = new NanoGeoBakedModel.NanoGeoBakedBone[0];

    /**
     * Debug tints applied to a bone's whole cube colour when side tinting is on, chosen from the
     * bone name by resolveSideTint.
     */
    private static final float[] LEFT_TINT = new float[]{0.8F, 0.92F, 1.0F};
    private static final float[] RIGHT_TINT = new float[]{1.0F, 0.85F, 0.85F};
    /**
     * Marker sizes are in the same units that NanoGeoCoordinateSystem.modelUnits returns for the
     * pivot. Axis lines run 0.15 from the pivot, and each pivot-cross arm spans 0.03 either side.
     */
    private static final float AXIS_MARKER_LENGTH = 0.15F;
    private static final float PIVOT_MARKER_SIZE = 0.03F;

    /**
     * One metrics object is reused by every pass. Each entry point resets it only when perf
     * debugging is on, and always passes it to NanoGeoRenderProfiler.endPass.
     */
    private final NanoGeoRenderProfiler.NanoGeoRenderMetrics perfMetrics =
            new NanoGeoRenderProfiler.NanoGeoRenderMetrics();

    /**
     * External per-bone offset. The rotations are added to the bone's baked rotation, and the
     * translation is passed to the pose stack as given, without the modelUnits conversion that
     * pivots receive.
     */
    public record NanoGeoBoneTransform(float translateX,
                                       float translateY,
                                       float translateZ,
                                       float rotationX,
                                       float rotationY,
                                       float rotationZ) {
        /**
         * Zero transform. For a bone whose own rotation is also zero, this means no pose scope is
         * opened at all.
         */
        public static final NanoGeoBoneTransform IDENTITY =
                new NanoGeoBoneTransform(0F, 0F, 0F, 0F, 0F, 0F);
    }

    /**
     * Wave parameters as already clamped by beginOverlayWave; waveAlphaForUv reads them for every
     * emitted quad vertex.
     */
    private record OverlayWaveState(float intensity, float width, float speed, float frequency, float time) {
    }

    /**
     * Null means no wave, in which case waveAlphaForUv returns 1 and vertex alpha is left
     * unchanged.
     */
    private OverlayWaveState overlayWaveState;

    /**
     * Sets the wave used by every later render call on this instance. Callers bracket their render
     * calls with this method and endOverlayWave, or the wave leaks into unrelated draws.
     */
    public void beginOverlayWave(boolean enabled,
                                 float intensity,
                                 float width,
                                 float speed,
                                 float frequency,
                                 float time) {
        // A disabled or non-positive wave clears any earlier state, exactly as endOverlayWave
        // does.
        if (!enabled || intensity <= 0.0F) {
            this.overlayWaveState = null;
            return;
        }
        // Intensity is clamped to 0..1, and width to 0.01..1 so the band's lower edge stays at
        // most 0.99 and smoothstep keeps a real ramp. Speed is floored at 0 and frequency at 0.2,
        // while time is kept as given. For example, intensity 1.5, width 0 and frequency 0.05 are
        // stored as 1, 0.01 and 0.2.
        this.overlayWaveState = new OverlayWaveState(
                clamp01(intensity),
                clamp(width, 0.01F, 1.0F),
                Math.max(0.0F, speed),
                Math.max(0.2F, frequency),
                time
        );
    }

    /**
     * Drops the wave so that later passes on this renderer emit their base alpha.
     */
    public void endOverlayWave() {
        this.overlayWaveState = null;
    }

    /**
     * Simplest entry point: every bone is traversed and visible, and no external transforms are
     * applied.
     */
    public void renderStatic(NanoGeoBakedModel bakedModel,
                             NanoGeoRenderContext context,
                             VertexConsumer vertexConsumer,
                             float red,
                             float green,
                             float blue,
                             float alpha) {
        renderStatic(bakedModel, context, vertexConsumer, red, green, blue, alpha, bone -> true, bone -> true, null);
    }

    /**
     * Adapts a bone-name predicate to the bone filter used by the full overload. The predicate is
     * called for every traversed bone that passes the debug selection, so it must be non-null.
     */
    public void renderStatic(NanoGeoBakedModel bakedModel,
                             NanoGeoRenderContext context,
                             VertexConsumer vertexConsumer,
                             float red,
                             float green,
                             float blue,
                             float alpha,
                             Predicate<String> visibleBoneFilter) {
        // The adapter lambda below captures the predicate. When allocation tracking is on, it is
        // counted as a suspected allocation for this call.
        if (NanoGeoClientConfig.nanoGeoPerfTrackAllocations()) {
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.ALLOCATIONS_SUSPECTED);
        }
        BoneVisibilityFilter indexedVisibilityFilter = bone -> visibleBoneFilter.test(bone.name());
        renderStatic(bakedModel, context, vertexConsumer, red, green, blue, alpha, indexedVisibilityFilter, bone -> true, null);
    }

    public void renderStatic(NanoGeoBakedModel bakedModel,
                             NanoGeoRenderContext context,
                             VertexConsumer vertexConsumer,
                             float red,
                             float green,
                             float blue,
                             float alpha,
                             Predicate<String> visibleBoneFilter,
                             BoneTransformProvider boneTransformProvider) {
        // Counts the visibility adapter here, and the transform adapter again below. One call can
        // therefore add up to two suspected allocations.
        if (NanoGeoClientConfig.nanoGeoPerfTrackAllocations()) {
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.ALLOCATIONS_SUSPECTED);
        }
        BoneVisibilityFilter indexedVisibilityFilter = bone -> visibleBoneFilter.test(bone.name());
        // A null name provider stays null, so renderBone falls back to IDENTITY without calling
        // any provider.
        IndexedBoneTransformProvider indexedTransformProvider = null;
        if (boneTransformProvider != null) {
            if (NanoGeoClientConfig.nanoGeoPerfTrackAllocations()) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.ALLOCATIONS_SUSPECTED);
            }
            indexedTransformProvider = bone -> boneTransformProvider.transformFor(bone.name());
        }
        renderStatic(bakedModel, context, vertexConsumer, red, green, blue, alpha, indexedVisibilityFilter, bone -> true, indexedTransformProvider);
    }

    /**
     * Unpacks the context into the explicit-argument fast path.
     */
    public void renderStaticIndexedFast(NanoGeoBakedModel bakedModel,
                                        NanoGeoRenderContext context,
                                        VertexConsumer vertexConsumer,
                                        float red,
                                        float green,
                                        float blue,
                                        float alpha,
                                        boolean[] visibleBonesById,
                                        boolean[] subtreeVisibleById,
                                        NanoGeoBoneTransform[] transformsById) {
        renderStaticIndexedFast(
                bakedModel,
                context.poseStack(),
                context.bufferSource(),
                context.packedLight(),
                context.packedOverlay(),
                vertexConsumer,
                red,
                green,
                blue,
                alpha,
                visibleBonesById,
                subtreeVisibleById,
                transformsById
        );
    }

    /**
     * Fast indexed path that reads no debug options. Bone visibility and pruning come from boolean
     * arrays indexed by boneId, and transforms come from an array indexed the same way.
     */
    public void renderStaticIndexedFast(NanoGeoBakedModel bakedModel,
                                        PoseStack poseStack,
                                        MultiBufferSource bufferSource,
                                        int packedLight,
                                        int packedOverlay,
                                        VertexConsumer vertexConsumer,
                                        float red,
                                        float green,
                                        float blue,
                                        float alpha,
                                        boolean[] visibleBonesById,
                                        boolean[] subtreeVisibleById,
                                        NanoGeoBoneTransform[] transformsById) {
        // Opens a profiler frame only if none is active, and records whether this call owns it so
        // that only the owner ends it. A null bufferSource marks the pass as ARMOR and any other
        // value as STATIC, and the same rule picks the perf pass below.
        boolean ownedProfilerFrame = NanoGeoProfiler.INSTANCE.beginFrameIfNeeded(
                bufferSource == null ? NanoGeoProfiler.PassType.ARMOR : NanoGeoProfiler.PassType.STATIC
        );
        // Profiling also runs inside a frame that an outer caller already opened.
        boolean profileEnabled = ownedProfilerFrame || NanoGeoProfiler.INSTANCE.isActive();
        boolean perfEnabled = NanoGeoClientConfig.nanoGeoDebugPerfEnabled();
        NanoGeoRenderProfiler.RenderPass perfPass = bufferSource == null
                ? NanoGeoRenderProfiler.beginArmorPass()
                : NanoGeoRenderProfiler.beginStaticPass();
        // When perf debugging is off, the metrics keep their old values, but no bone or cube
        // increments them during this pass.
        if (perfEnabled) {
            this.perfMetrics.reset();
        }
        // The section token stays 0 when profiling is off, and in that case it is never passed to
        // endSection.
        long traversalSection = profileEnabled
                ? NanoGeoProfiler.INSTANCE.beginSection(NanoGeoProfilerSection.BONE_TRAVERSAL)
                : 0L;
        // The finally block closes the section, the perf pass and any owned frame even if a bone
        // throws.
        try {
            // Every root is entered. Pruning happens inside renderBoneFast through the subtree
            // flags.
            for (NanoGeoBakedModel.NanoGeoBakedBone rootBone : bakedModel.rootBones()) {
                renderBoneFast(
                        rootBone,
                        poseStack,
                        vertexConsumer,
                        packedLight,
                        packedOverlay,
                        red,
                        green,
                        blue,
                        alpha,
                        visibleBonesById,
                        subtreeVisibleById,
                        transformsById,
                        profileEnabled,
                        perfEnabled,
                        this.perfMetrics
                );
            }
        } finally {
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.BONE_TRAVERSAL, traversalSection);
            }
            NanoGeoRenderProfiler.endPass(perfPass, this.perfMetrics);
            NanoGeoProfiler.INSTANCE.endFrameIfOwned(ownedProfilerFrame);
        }
    }

    /**
     * Planned path. The caller supplies the roots to visit and, for each boneId, the children to
     * descend into, so no per-bone traversal check is made here. The bakedModel argument is not
     * read by this method.
     */
    public void renderStaticIndexedPlanned(NanoGeoBakedModel bakedModel,
                                           PoseStack poseStack,
                                           MultiBufferSource bufferSource,
                                           int packedLight,
                                           int packedOverlay,
                                           VertexConsumer vertexConsumer,
                                           float red,
                                           float green,
                                           float blue,
                                           float alpha,
                                           boolean[] visibleBonesById,
                                           NanoGeoBakedModel.NanoGeoBakedBone[] traversableRoots,
                                           NanoGeoBakedModel.NanoGeoBakedBone[][] traversableChildrenByBoneId,
                                           NanoGeoBoneTransform[] transformsById) {
        boolean ownedProfilerFrame = NanoGeoProfiler.INSTANCE.beginFrameIfNeeded(
                bufferSource == null ? NanoGeoProfiler.PassType.ARMOR : NanoGeoProfiler.PassType.STATIC
        );
        boolean profileEnabled = ownedProfilerFrame || NanoGeoProfiler.INSTANCE.isActive();
        boolean perfEnabled = NanoGeoClientConfig.nanoGeoDebugPerfEnabled();
        NanoGeoRenderProfiler.RenderPass perfPass = bufferSource == null
                ? NanoGeoRenderProfiler.beginArmorPass()
                : NanoGeoRenderProfiler.beginStaticPass();
        if (perfEnabled) {
            this.perfMetrics.reset();
        }
        long traversalSection = profileEnabled
                ? NanoGeoProfiler.INSTANCE.beginSection(NanoGeoProfilerSection.BONE_TRAVERSAL)
                : 0L;
        try {
            // Iterates only the caller's traversableRoots, not bakedModel.rootBones().
            for (NanoGeoBakedModel.NanoGeoBakedBone rootBone : traversableRoots) {
                renderBonePlanned(
                        rootBone,
                        poseStack,
                        vertexConsumer,
                        packedLight,
                        packedOverlay,
                        red,
                        green,
                        blue,
                        alpha,
                        visibleBonesById,
                        traversableChildrenByBoneId,
                        transformsById,
                        profileEnabled,
                        perfEnabled,
                        this.perfMetrics
                );
            }
        } finally {
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.BONE_TRAVERSAL, traversalSection);
            }
            NanoGeoRenderProfiler.endPass(perfPass, this.perfMetrics);
            NanoGeoProfiler.INSTANCE.endFrameIfOwned(ownedProfilerFrame);
        }
    }

    /**
     * Full path. It reads every debug option once per call and threads the values down the
     * recursion, so a config change takes effect on the next call rather than partway through a
     * model.
     */
    public void renderStatic(NanoGeoBakedModel bakedModel,
                             NanoGeoRenderContext context,
                             VertexConsumer vertexConsumer,
                             float red,
                             float green,
                             float blue,
                             float alpha,
                             BoneVisibilityFilter visibleBoneFilter,
                             BoneTraversalFilter traversalFilter,
                             IndexedBoneTransformProvider boneTransformProvider) {
        boolean ownedProfilerFrame = NanoGeoProfiler.INSTANCE.beginFrameIfNeeded(
                context.bufferSource() == null ? NanoGeoProfiler.PassType.ARMOR : NanoGeoProfiler.PassType.STATIC
        );
        boolean profileEnabled = ownedProfilerFrame || NanoGeoProfiler.INSTANCE.isActive();
        // A blank name means no bone is selected, so every bone passes the selection test.
        String selectedBone = NanoGeoClientConfig.nanoGeoDebugRenderOnlyBone();
        boolean hasSelection = !selectedBone.isBlank();
        // Null means all faces are drawn, including when the configured text is not a recognised
        // direction.
        Direction faceFilter = resolveFaceFilter();
        // A negative index renders every cube, and a non-negative one renders only the cube at
        // that position in each drawn bone.
        int cubeIndexFilter = NanoGeoClientConfig.nanoGeoDebugRenderOnlyCubeIndex();
        // Hiding children only applies when a bone is selected.
        boolean hideChildrenForSelectedBone = hasSelection && NanoGeoClientConfig.nanoGeoDebugHideChildren();
        boolean debugUvEnabled = NanoGeoClientConfig.nanoGeoDebugUv();
        // Face and vertex tints both require the debug UV master switch, while the left/right side
        // tint does not.
        boolean faceTintEnabled = debugUvEnabled && NanoGeoClientConfig.nanoGeoDebugUvFaceColors();
        boolean vertexTintEnabled = debugUvEnabled && NanoGeoClientConfig.nanoGeoDebugVertexColors();
        boolean sideTintEnabled = NanoGeoClientConfig.nanoGeoDebugTintLeftRight();
        boolean pivotMarkersEnabled = NanoGeoClientConfig.nanoGeoDebugShowBonePivots();
        boolean axesMarkersEnabled = NanoGeoClientConfig.nanoGeoDebugShowBoneAxes();
        // Markers need a bufferSource to obtain a line consumer, so passes without one, reported
        // as ARMOR, never draw them.
        boolean boneMarkersEnabled = context.bufferSource() != null
                && (pivotMarkersEnabled || axesMarkersEnabled);
        // Read only when markers are on. Blank means every traversed bone gets markers.
        String markerFocusBone = boneMarkersEnabled ? NanoGeoClientConfig.nanoGeoDebugBoneName() : "";
        boolean perfEnabled = NanoGeoClientConfig.nanoGeoDebugPerfEnabled();
        NanoGeoRenderProfiler.RenderPass perfPass = context.bufferSource() == null
                ? NanoGeoRenderProfiler.beginArmorPass()
                : NanoGeoRenderProfiler.beginStaticPass();
        if (perfEnabled) {
            this.perfMetrics.reset();
        }
        long traversalSection = profileEnabled
                ? NanoGeoProfiler.INSTANCE.beginSection(NanoGeoProfilerSection.BONE_TRAVERSAL)
                : 0L;
        try {
            // Roots start with selectedAncestor false, so only the selected bone and its
            // descendants are marked as under the selection.
            for (NanoGeoBakedModel.NanoGeoBakedBone rootBone : bakedModel.rootBones()) {
                renderBone(
                        rootBone,
                        context,
                        context.poseStack(),
                        vertexConsumer,
                        context.packedLight(),
                        context.packedOverlay(),
                        red,
                        green,
                        blue,
                        alpha,
                        visibleBoneFilter,
                        traversalFilter,
                        boneTransformProvider,
                        hasSelection,
                        selectedBone,
                        false,
                        cubeIndexFilter,
                        hideChildrenForSelectedBone,
                        faceFilter,
                        faceTintEnabled,
                        vertexTintEnabled,
                        sideTintEnabled,
                        boneMarkersEnabled,
                        pivotMarkersEnabled,
                        axesMarkersEnabled,
                        markerFocusBone,
                        profileEnabled,
                        perfEnabled,
                        this.perfMetrics
                );
            }
        } finally {
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.BONE_TRAVERSAL, traversalSection);
            }
            NanoGeoRenderProfiler.endPass(perfPass, this.perfMetrics);
            NanoGeoProfiler.INSTANCE.endFrameIfOwned(ownedProfilerFrame);
        }
    }

    /**
     * Per-bone step of the full path: traversal check, pose scope, external translation, pivoted
     * rotation, debug markers, cube emission, then children inside the same scope.
     */
    private void renderBone(NanoGeoBakedModel.NanoGeoBakedBone bone,
                            NanoGeoRenderContext context,
                            PoseStack poseStack,
                            VertexConsumer vertexConsumer,
                            int packedLight,
                            int packedOverlay,
                            float red,
                            float green,
                            float blue,
                            float alpha,
                            BoneVisibilityFilter visibleBoneFilter,
                            BoneTraversalFilter traversalFilter,
                            IndexedBoneTransformProvider boneTransformProvider,
                            boolean hasSelection,
                            String selectedBone,
                            boolean selectedAncestor,
                            int cubeIndexFilter,
                            boolean hideChildrenForSelectedBone,
                            Direction faceFilter,
                            boolean faceTintEnabled,
                            boolean vertexTintEnabled,
                            boolean sideTintEnabled,
                            boolean boneMarkersEnabled,
                            boolean pivotMarkersEnabled,
                            boolean axesMarkersEnabled,
                            String markerFocusBone,
                            boolean profileEnabled,
                            boolean perfEnabled,
                            NanoGeoRenderProfiler.NanoGeoRenderMetrics metrics) {
        // A rejected bone contributes nothing, and its descendants are not visited either.
        if (!traversalFilter.shouldTraverse(bone)) {
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.SKIPPED_BONES);
            }
            return;
        }
        if (profileEnabled) {
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.RENDERED_BONES);
        }
        if (perfEnabled) {
            metrics.visitedBones++;
        }
        // Uses the provider's transform for this bone, or IDENTITY when there is no provider or it
        // returns null.
        NanoGeoBoneTransform externalTransform = boneTransformProvider == null
                ? NanoGeoBoneTransform.IDENTITY
                : safeTransform(boneTransformProvider.transformFor(bone));
        // The baked and external rotations are summed per axis. For example, bone X 0.5 plus
        // external 0.25 gives 0.75, while external -0.5 gives 0; with zero translation and zero Y
        // and Z, no scope is then opened.
        float combinedRotX = bone.rotationX() + externalTransform.rotationX();
        float combinedRotY = bone.rotationY() + externalTransform.rotationY();
        float combinedRotZ = bone.rotationZ() + externalTransform.rotationZ();
        // Exact float comparisons, so any non-zero offset, however small, opens a pose scope.
        boolean hasExternalTranslation = externalTransform.translateX != 0F
                || externalTransform.translateY != 0F
                || externalTransform.translateZ != 0F;
        boolean hasCombinedRotation = combinedRotX != 0F || combinedRotY != 0F || combinedRotZ != 0F;
        // A scope opens only when the pose will change, and this condition must stay identical to
        // the one at the closing step. Otherwise the bone and its children draw in the parent pose
        // with no push or pop.
        boolean needsPoseScope = hasExternalTranslation || hasCombinedRotation;
        if (needsPoseScope) {
            poseStack.m_85836_();
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.POSESTACK_PUSH);
            }
        }

        // Translation is applied before the pivoted rotation, so the rotation pivot moves with the
        // translation.
        if (hasExternalTranslation) {
            poseStack.m_252880_(externalTransform.translateX, externalTransform.translateY, externalTransform.translateZ);
        }
        // Counts three matrix multiplies, one for each axis rotation in applyPivotedRotation.
        if (hasCombinedRotation) {
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MATRIX_MULTIPLY, 3L);
            }
            applyPivotedRotation(
                    poseStack,
                    bone.pivotX(),
                    bone.pivotY(),
                    bone.pivotZ(),
                    combinedRotX,
                    combinedRotY,
                    combinedRotZ
            );
        }

        // Markers are drawn after this bone's transforms. The axis lines therefore show the
        // rotated axes, while the pivot cross stays on the pivot because the rotation is about
        // that point.
        if (boneMarkersEnabled) {
            renderBoneDebugMarkers(
                    context,
                    poseStack,
                    bone,
                    packedLight,
                    pivotMarkersEnabled,
                    axesMarkersEnabled,
                    markerFocusBone
            );
        }

        // White by default, so with side tint off the colour passes through unchanged.
        float sideTintR = 1.0F;
        float sideTintG = 1.0F;
        float sideTintB = 1.0F;
        if (sideTintEnabled) {
            float[] sideTint = resolveSideTint(bone.name());
            sideTintR = sideTint[0];
            sideTintG = sideTint[1];
            sideTintB = sideTint[2];
        }

        // Exact, case-sensitive name match against the configured selection.
        boolean boneMatchesSelection = hasSelection && bone.name().equals(selectedBone);
        // With "arm" selected: "arm" draws, its descendants draw unless children are hidden, and
        // other bones skip their cubes. Those other bones are still traversed, so a deeply nested
        // "arm" still receives its parents' transforms.
        boolean renderBySelection = !hasSelection || boneMatchesSelection || (selectedAncestor && !hideChildrenForSelectedBone);

        // The visibility filter is consulted only when the selection test passes.
        if (renderBySelection && visibleBoneFilter.isVisible(bone)) {
            if (perfEnabled) {
                metrics.renderedBones++;
            }
            // The cube filter is matched against the cube's position in bone.cubes(). For example,
            // a filter of 2 draws only the third cube of each drawn bone.
            for (int cubeIndex = 0; cubeIndex < bone.cubes().size(); cubeIndex++) {
                if (cubeIndexFilter >= 0 && cubeIndex != cubeIndexFilter) {
                    if (profileEnabled) {
                        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.SKIPPED_CUBES);
                    }
                    continue;
                }
                NanoGeoBakedModel.NanoGeoBakedCube cube = bone.cubes().get(cubeIndex);
                // The side tint scales only this bone's cubes. Children receive the untinted red,
                // green and blue and resolve their own tint.
                renderCube(
                        cube,
                        poseStack,
                        vertexConsumer,
                        packedLight,
                        packedOverlay,
                        red * sideTintR,
                        green * sideTintG,
                        blue * sideTintB,
                        alpha,
                        faceFilter,
                        faceTintEnabled,
                        vertexTintEnabled,
                        profileEnabled,
                        perfEnabled,
                        metrics
                );
            }
        } else {
            // A hidden bone counts all of its cubes as skipped, and its children are still visited
            // below.
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.SKIPPED_CUBES, bone.cubes().size());
            }
        }

        // Once the selected bone has been passed, every descendant is treated as under the
        // selection.
        boolean childSelectedAncestor = selectedAncestor || boneMatchesSelection;
        // Breaking before the first child means hidden descendants are neither transformed, drawn
        // nor counted.
        boolean hideChildren = hideChildrenForSelectedBone && boneMatchesSelection;
        for (NanoGeoBakedModel.NanoGeoBakedBone child : bone.children()) {
            if (hideChildren) {
                break;
            }
            renderBone(
                    child,
                    context,
                    poseStack,
                    vertexConsumer,
                    packedLight,
                    packedOverlay,
                    red,
                    green,
                    blue,
                    alpha,
                    visibleBoneFilter,
                    traversalFilter,
                    boneTransformProvider,
                    hasSelection,
                    selectedBone,
                    childSelectedAncestor,
                    cubeIndexFilter,
                    hideChildrenForSelectedBone,
                    faceFilter,
                    faceTintEnabled,
                    vertexTintEnabled,
                    sideTintEnabled,
                    boneMarkersEnabled,
                    pivotMarkersEnabled,
                    axesMarkersEnabled,
                    markerFocusBone,
                    profileEnabled,
                    perfEnabled,
                    metrics
            );
        }

        // Closed after the children so they inherit this bone's pose, which the stack then loses
        // before the next sibling.
        if (needsPoseScope) {
            poseStack.m_85849_();
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.POSESTACK_POP);
            }
        }
    }

    /**
     * Per-bone step of the fast indexed path. It has the same transform and scope rules as
     * renderBone, but takes visibility from the arrays and skips the debug options.
     */
    private void renderBoneFast(NanoGeoBakedModel.NanoGeoBakedBone bone,
                                PoseStack poseStack,
                                VertexConsumer vertexConsumer,
                                int packedLight,
                                int packedOverlay,
                                float red,
                                float green,
                                float blue,
                                float alpha,
                                boolean[] visibleBonesById,
                                boolean[] subtreeVisibleById,
                                NanoGeoBoneTransform[] transformsById,
                                boolean profileEnabled,
                                boolean perfEnabled,
                                NanoGeoRenderProfiler.NanoGeoRenderMetrics metrics) {
        int boneId = bone.boneId();
        // A false subtree flag prunes the bone and every descendant before any pose change. A null
        // array allows every bone, but an id outside a non-null array is pruned.
        if (!isFlagEnabled(subtreeVisibleById, boneId, true)) {
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.SKIPPED_BONES);
            }
            return;
        }
        if (profileEnabled) {
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.RENDERED_BONES);
        }
        if (perfEnabled) {
            metrics.visitedBones++;
        }

        // A missing array, an out-of-range id or a null entry all give IDENTITY.
        NanoGeoBoneTransform externalTransform = transformById(transformsById, boneId);
        float combinedRotX = bone.rotationX() + externalTransform.rotationX();
        float combinedRotY = bone.rotationY() + externalTransform.rotationY();
        float combinedRotZ = bone.rotationZ() + externalTransform.rotationZ();
        boolean hasExternalTranslation = externalTransform.translateX != 0F
                || externalTransform.translateY != 0F
                || externalTransform.translateZ != 0F;
        boolean hasCombinedRotation = combinedRotX != 0F || combinedRotY != 0F || combinedRotZ != 0F;
        boolean needsPoseScope = hasExternalTranslation || hasCombinedRotation;
        if (needsPoseScope) {
            poseStack.m_85836_();
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.POSESTACK_PUSH);
            }
        }
        if (hasExternalTranslation) {
            poseStack.m_252880_(externalTransform.translateX, externalTransform.translateY, externalTransform.translateZ);
        }
        if (hasCombinedRotation) {
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MATRIX_MULTIPLY, 3L);
            }
            applyPivotedRotation(
                    poseStack,
                    bone.pivotX(),
                    bone.pivotY(),
                    bone.pivotZ(),
                    combinedRotX,
                    combinedRotY,
                    combinedRotZ
            );
        }

        // A null array shows every bone. A false entry hides only this bone's cubes, and its
        // children are still visited.
        if (isFlagEnabled(visibleBonesById, boneId, true)) {
            if (perfEnabled) {
                metrics.renderedBones++;
            }
            for (int cubeIndex = 0; cubeIndex < bone.cubes().size(); cubeIndex++) {
                NanoGeoBakedModel.NanoGeoBakedCube cube = bone.cubes().get(cubeIndex);
                // The counter-free emitter is used only when neither profiling nor perf metrics
                // would record anything.
                if (!profileEnabled && !perfEnabled) {
                    renderCubeUltraFast(cube, poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
                } else {
                    renderCubeFast(
                            cube,
                            poseStack,
                            vertexConsumer,
                            packedLight,
                            packedOverlay,
                            red,
                            green,
                            blue,
                            alpha,
                            profileEnabled,
                            perfEnabled,
                            metrics
                    );
                }
            }
        } else if (profileEnabled) {
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.SKIPPED_CUBES, bone.cubes().size());
        }

        // Each child repeats the subtree check itself, so a hidden subtree costs one array lookup.
        for (NanoGeoBakedModel.NanoGeoBakedBone child : bone.children()) {
            renderBoneFast(
                    child,
                    poseStack,
                    vertexConsumer,
                    packedLight,
                    packedOverlay,
                    red,
                    green,
                    blue,
                    alpha,
                    visibleBonesById,
                    subtreeVisibleById,
                    transformsById,
                    profileEnabled,
                    perfEnabled,
                    metrics
            );
        }

        if (needsPoseScope) {
            poseStack.m_85849_();
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.POSESTACK_POP);
            }
        }
    }

    /**
     * Per-bone step of the planned path. Every bone reached is counted as rendered, because
     * pruning already happened when the caller built the child arrays.
     */
    private void renderBonePlanned(NanoGeoBakedModel.NanoGeoBakedBone bone,
                                   PoseStack poseStack,
                                   VertexConsumer vertexConsumer,
                                   int packedLight,
                                   int packedOverlay,
                                   float red,
                                   float green,
                                   float blue,
                                   float alpha,
                                   boolean[] visibleBonesById,
                                   NanoGeoBakedModel.NanoGeoBakedBone[][] traversableChildrenByBoneId,
                                   NanoGeoBoneTransform[] transformsById,
                                   boolean profileEnabled,
                                   boolean perfEnabled,
                                   NanoGeoRenderProfiler.NanoGeoRenderMetrics metrics) {
        if (profileEnabled) {
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.RENDERED_BONES);
        }
        if (perfEnabled) {
            metrics.visitedBones++;
        }

        int boneId = bone.boneId();
        NanoGeoBoneTransform externalTransform = transformById(transformsById, boneId);
        float combinedRotX = bone.rotationX() + externalTransform.rotationX();
        float combinedRotY = bone.rotationY() + externalTransform.rotationY();
        float combinedRotZ = bone.rotationZ() + externalTransform.rotationZ();
        boolean hasExternalTranslation = externalTransform.translateX != 0F
                || externalTransform.translateY != 0F
                || externalTransform.translateZ != 0F;
        boolean hasCombinedRotation = combinedRotX != 0F || combinedRotY != 0F || combinedRotZ != 0F;
        boolean needsPoseScope = hasExternalTranslation || hasCombinedRotation;
        if (needsPoseScope) {
            poseStack.m_85836_();
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.POSESTACK_PUSH);
            }
        }
        if (hasExternalTranslation) {
            poseStack.m_252880_(externalTransform.translateX, externalTransform.translateY, externalTransform.translateZ);
        }
        if (hasCombinedRotation) {
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MATRIX_MULTIPLY, 3L);
            }
            applyPivotedRotation(
                    poseStack,
                    bone.pivotX(),
                    bone.pivotY(),
                    bone.pivotZ(),
                    combinedRotX,
                    combinedRotY,
                    combinedRotZ
            );
        }

        if (isFlagEnabled(visibleBonesById, boneId, true)) {
            if (perfEnabled) {
                metrics.renderedBones++;
            }
            for (int cubeIndex = 0; cubeIndex < bone.cubes().size(); cubeIndex++) {
                NanoGeoBakedModel.NanoGeoBakedCube cube = bone.cubes().get(cubeIndex);
                if (!profileEnabled && !perfEnabled) {
                    renderCubeUltraFast(cube, poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
                } else {
                    renderCubeFast(
                            cube,
                            poseStack,
                            vertexConsumer,
                            packedLight,
                            packedOverlay,
                            red,
                            green,
                            blue,
                            alpha,
                            profileEnabled,
                            perfEnabled,
                            metrics
                    );
                }
            }
        } else if (profileEnabled) {
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.SKIPPED_CUBES, bone.cubes().size());
        }

        // An id outside the table yields no children, and a null entry inside it is caught by the
        // null check below.
        NanoGeoBakedModel.NanoGeoBakedBone[] children = (boneId >= 0 && boneId < traversableChildrenByBoneId.length)
                ? traversableChildrenByBoneId[boneId]
                : EMPTY_BONES;
        if (children != null) {
            for (NanoGeoBakedModel.NanoGeoBakedBone child : children) {
                renderBonePlanned(
                        child,
                        poseStack,
                        vertexConsumer,
                        packedLight,
                        packedOverlay,
                        red,
                        green,
                        blue,
                        alpha,
                        visibleBonesById,
                        traversableChildrenByBoneId,
                        transformsById,
                        profileEnabled,
                        perfEnabled,
                        metrics
                );
            }
        }

        if (needsPoseScope) {
            poseStack.m_85849_();
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.POSESTACK_POP);
            }
        }
    }

    /**
     * Debug-capable cube emission. It applies the cube's own rotation, then for each quad it
     * applies the face filter, transforms the normal, applies tints and emits four vertices.
     */
    private void renderCube(NanoGeoBakedModel.NanoGeoBakedCube cube,
                            PoseStack poseStack,
                            VertexConsumer vertexConsumer,
                            int packedLight,
                            int packedOverlay,
                            float red,
                            float green,
                            float blue,
                            float alpha,
                            Direction faceFilter,
                            boolean faceTintEnabled,
                            boolean vertexTintEnabled,
                            boolean profileEnabled,
                            boolean perfEnabled,
                            NanoGeoRenderProfiler.NanoGeoRenderMetrics metrics) {
        // The cube section spans the rotation setup as well as vertex emission.
        long cubeSection = profileEnabled
                ? NanoGeoProfiler.INSTANCE.beginSection(NanoGeoProfilerSection.CUBE_RENDER)
                : 0L;
        // A cube's rotation lives in its own scope so it never carries over to the next cube or to
        // child bones.
        boolean hasRotation = cube.hasRotation();
        if (hasRotation) {
            poseStack.m_85836_();
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.POSESTACK_PUSH);
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MATRIX_MULTIPLY, 3L);
            }
            applyPivotedRotation(
                    poseStack,
                    cube.pivotX(),
                    cube.pivotY(),
                    cube.pivotZ(),
                    cube.rotationX(),
                    cube.rotationY(),
                    cube.rotationZ()
            );
        }
        if (profileEnabled) {
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.RENDERED_CUBES);
        }
        if (perfEnabled) {
            metrics.renderedCubes++;
            if (hasRotation) {
                metrics.rotatedCubes++;
            }
        }

        // The matrices are read after the cube rotation, so positions and normals include it.
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f poseMatrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        // The normal matrix is unpacked once per cube instead of once per quad.
        float nm00 = normalMatrix.m00();
        float nm01 = normalMatrix.m01();
        float nm02 = normalMatrix.m02();
        float nm10 = normalMatrix.m10();
        float nm11 = normalMatrix.m11();
        float nm12 = normalMatrix.m12();
        float nm20 = normalMatrix.m20();
        float nm21 = normalMatrix.m21();
        float nm22 = normalMatrix.m22();
        long vertexSection = profileEnabled
                ? NanoGeoProfiler.INSTANCE.beginSection(NanoGeoProfilerSection.VERTEX_EMISSION)
                : 0L;

        for (NanoGeoBakedModel.NanoGeoBakedQuad quad : cube.quads()) {
            // Quads not facing the filtered direction are skipped, each adding one to the
            // SKIPPED_CUBES counter.
            if (faceFilter != null && quad.direction() != faceFilter) {
                if (profileEnabled) {
                    NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.SKIPPED_CUBES);
                }
                continue;
            }
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.RENDERED_QUADS);
            }
            float nx = quad.normalX();
            float ny = quad.normalY();
            float nz = quad.normalZ();
            // Multiplies the normal by the pose's normal matrix. The result is passed on without
            // renormalising.
            float tnx = transformNormalX(nm00, nm10, nm20, nx, ny, nz);
            float tny = transformNormalY(nm01, nm11, nm21, nx, ny, nz);
            float tnz = transformNormalZ(nm02, nm12, nm22, nx, ny, nz);
            float faceRed = red;
            float faceGreen = green;
            float faceBlue = blue;
            // The face tint multiplies the already side-tinted colour.
            if (faceTintEnabled) {
                float[] faceTint = resolveFaceTint(quad.direction());
                faceRed *= faceTint[0];
                faceGreen *= faceTint[1];
                faceBlue *= faceTint[2];
            }
            float[] p = quad.positions();
            float[] uv = quad.uvs();
            if (perfEnabled) {
                metrics.renderedQuads++;
                metrics.renderedVertices += 4;
            }

            // Inlines emission so each corner can take its own tint. Corner i reads positions
            // p[3i] to p[3i+2] and uv[2i] and uv[2i+1], and the wave alpha still applies.
            if (vertexTintEnabled) {
                for (int i = 0; i < 4; i++) {
                    int pIndex = i * 3;
                    int uvIndex = i * 2;
                    float[] vertexTint = resolveVertexTint(i);
                    float uvU = uv[uvIndex];
                    float uvV = uv[uvIndex + 1];
                    float vertexAlpha = alpha * waveAlphaForUv(uvU, uvV);
                    vertexConsumer.m_252986_(poseMatrix, p[pIndex], p[pIndex + 1], p[pIndex + 2])
                            .m_85950_(faceRed * vertexTint[0], faceGreen * vertexTint[1], faceBlue * vertexTint[2], vertexAlpha)
                            .m_7421_(uvU, uvV)
                            .m_86008_(packedOverlay)
                            .m_85969_(packedLight)
                            .m_5601_(tnx, tny, tnz)
                            .m_5752_();
                }
                if (profileEnabled) {
                    NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.EMITTED_VERTICES, 4L);
                }
            } else {
                emitQuad(
                        poseMatrix,
                        vertexConsumer,
                        packedLight,
                        packedOverlay,
                        faceRed,
                        faceGreen,
                        faceBlue,
                        alpha,
                        tnx,
                        tny,
                        tnz,
                        p,
                        uv
                );
                if (profileEnabled) {
                    NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.EMITTED_VERTICES, 4L);
                }
            }
        }
        if (profileEnabled) {
            NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.VERTEX_EMISSION, vertexSection);
        }

        if (hasRotation) {
            poseStack.m_85849_();
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.POSESTACK_POP);
            }
        }
        if (profileEnabled) {
            NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.CUBE_RENDER, cubeSection);
        }
    }

    /**
     * Same as renderCube without the face filter and tints, keeping the profiler and perf counting
     * for the indexed and planned paths.
     */
    private void renderCubeFast(NanoGeoBakedModel.NanoGeoBakedCube cube,
                                PoseStack poseStack,
                                VertexConsumer vertexConsumer,
                                int packedLight,
                                int packedOverlay,
                                float red,
                                float green,
                                float blue,
                                float alpha,
                                boolean profileEnabled,
                                boolean perfEnabled,
                                NanoGeoRenderProfiler.NanoGeoRenderMetrics metrics) {
        long cubeSection = profileEnabled
                ? NanoGeoProfiler.INSTANCE.beginSection(NanoGeoProfilerSection.CUBE_RENDER)
                : 0L;
        boolean hasRotation = cube.hasRotation();
        if (hasRotation) {
            poseStack.m_85836_();
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.POSESTACK_PUSH);
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MATRIX_MULTIPLY, 3L);
            }
            applyPivotedRotation(
                    poseStack,
                    cube.pivotX(),
                    cube.pivotY(),
                    cube.pivotZ(),
                    cube.rotationX(),
                    cube.rotationY(),
                    cube.rotationZ()
            );
        }
        if (profileEnabled) {
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.RENDERED_CUBES);
        }
        if (perfEnabled) {
            metrics.renderedCubes++;
            if (hasRotation) {
                metrics.rotatedCubes++;
            }
        }

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f poseMatrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        float nm00 = normalMatrix.m00();
        float nm01 = normalMatrix.m01();
        float nm02 = normalMatrix.m02();
        float nm10 = normalMatrix.m10();
        float nm11 = normalMatrix.m11();
        float nm12 = normalMatrix.m12();
        float nm20 = normalMatrix.m20();
        float nm21 = normalMatrix.m21();
        float nm22 = normalMatrix.m22();
        long vertexSection = profileEnabled
                ? NanoGeoProfiler.INSTANCE.beginSection(NanoGeoProfilerSection.VERTEX_EMISSION)
                : 0L;

        for (NanoGeoBakedModel.NanoGeoBakedQuad quad : cube.quads()) {
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.RENDERED_QUADS);
            }
            float nx = quad.normalX();
            float ny = quad.normalY();
            float nz = quad.normalZ();
            float tnx = transformNormalX(nm00, nm10, nm20, nx, ny, nz);
            float tny = transformNormalY(nm01, nm11, nm21, nx, ny, nz);
            float tnz = transformNormalZ(nm02, nm12, nm22, nx, ny, nz);
            float[] p = quad.positions();
            float[] uv = quad.uvs();
            if (perfEnabled) {
                metrics.renderedQuads++;
                metrics.renderedVertices += 4;
            }
            emitQuad(
                    poseMatrix,
                    vertexConsumer,
                    packedLight,
                    packedOverlay,
                    red,
                    green,
                    blue,
                    alpha,
                    tnx,
                    tny,
                    tnz,
                    p,
                    uv
            );
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.EMITTED_VERTICES, 4L);
            }
        }
        if (profileEnabled) {
            NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.VERTEX_EMISSION, vertexSection);
        }
        if (hasRotation) {
            poseStack.m_85849_();
            if (profileEnabled) {
                NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.POSESTACK_POP);
            }
        }
        if (profileEnabled) {
            NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.CUBE_RENDER, cubeSection);
        }
    }

    /**
     * Counter-free emission for the indexed and planned paths when nothing is being measured. It
     * performs only the rotation scope and quad emission.
     */
    private void renderCubeUltraFast(NanoGeoBakedModel.NanoGeoBakedCube cube,
                                     PoseStack poseStack,
                                     VertexConsumer vertexConsumer,
                                     int packedLight,
                                     int packedOverlay,
                                     float red,
                                     float green,
                                     float blue,
                                     float alpha) {
        boolean hasRotation = cube.hasRotation();
        if (hasRotation) {
            poseStack.m_85836_();
            applyPivotedRotation(
                    poseStack,
                    cube.pivotX(),
                    cube.pivotY(),
                    cube.pivotZ(),
                    cube.rotationX(),
                    cube.rotationY(),
                    cube.rotationZ()
            );
        }

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f poseMatrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        float nm00 = normalMatrix.m00();
        float nm01 = normalMatrix.m01();
        float nm02 = normalMatrix.m02();
        float nm10 = normalMatrix.m10();
        float nm11 = normalMatrix.m11();
        float nm12 = normalMatrix.m12();
        float nm20 = normalMatrix.m20();
        float nm21 = normalMatrix.m21();
        float nm22 = normalMatrix.m22();

        for (NanoGeoBakedModel.NanoGeoBakedQuad quad : cube.quads()) {
            float nx = quad.normalX();
            float ny = quad.normalY();
            float nz = quad.normalZ();
            float tnx = transformNormalX(nm00, nm10, nm20, nx, ny, nz);
            float tny = transformNormalY(nm01, nm11, nm21, nx, ny, nz);
            float tnz = transformNormalZ(nm02, nm12, nm22, nx, ny, nz);
            float[] p = quad.positions();
            float[] uv = quad.uvs();
            emitQuad(
                    poseMatrix,
                    vertexConsumer,
                    packedLight,
                    packedOverlay,
                    red,
                    green,
                    blue,
                    alpha,
                    tnx,
                    tny,
                    tnz,
                    p,
                    uv
            );
        }

        if (hasRotation) {
            poseStack.m_85849_();
        }
    }

    /**
     * Rotates the stack about a pivot given in model coordinates: translate to the pivot, apply
     * three axis rotations, then translate back.
     */
    private void applyPivotedRotation(PoseStack poseStack,
                              float pivotX,
                              float pivotY,
                              float pivotZ,
                              float rotationX,
                              float rotationY,
                              float rotationZ) {
        // With no rotation, the stack is left untouched and no translate pair is added.
        if (rotationX == 0F && rotationY == 0F && rotationZ == 0F) {
            return;
        }
        // Pivots are converted with modelUnits, so they share units with the quad positions drawn
        // under this pose.
        float px = NanoGeoCoordinateSystem.modelUnits(pivotX);
        float py = NanoGeoCoordinateSystem.modelUnits(pivotY);
        float pz = NanoGeoCoordinateSystem.modelUnits(pivotZ);

        // The calls run rotationZ first, then rotationY, then rotationX. Changing this order
        // changes the resulting orientation whenever more than one angle is non-zero.
        poseStack.m_252880_(px, py, pz);
        poseStack.m_252781_(Axis.f_252403_.m_252961_(rotationZ));
        poseStack.m_252781_(Axis.f_252436_.m_252961_(rotationY));
        poseStack.m_252781_(Axis.f_252529_.m_252961_(rotationX));
        poseStack.m_252880_(-px, -py, -pz);
    }

    /**
     * Emits one quad as four vertices. positions holds 12 floats (x, y, z per corner) and uvs
     * holds 8 floats (u, v per corner); corner 2, for example, reads positions[6..8] and
     * uvs[4..5].
     */
    private void emitQuad(Matrix4f poseMatrix,
                          VertexConsumer vertexConsumer,
                          int packedLight,
                          int packedOverlay,
                          float red,
                          float green,
                          float blue,
                          float alpha,
                          float normalX,
                          float normalY,
                          float normalZ,
                          float[] positions,
                          float[] uvs) {
        for (int i = 0; i < 4; i++) {
            int pIndex = i * 3;
            int uvIndex = i * 2;
            float uvU = uvs[uvIndex];
            float uvV = uvs[uvIndex + 1];
            emitVertex(
                    poseMatrix,
                    vertexConsumer,
                    packedLight,
                    packedOverlay,
                    red,
                    green,
                    blue,
                    alpha * waveAlphaForUv(uvU, uvV),
                    positions[pIndex],
                    positions[pIndex + 1],
                    positions[pIndex + 2],
                    uvU,
                    uvV,
                    normalX,
                    normalY,
                    normalZ
            );
        }
    }

    /**
     * Writes one vertex through the consumer chain: transformed position, colour, UV, overlay,
     * light and normal, then ends the vertex.
     */
    private void emitVertex(Matrix4f poseMatrix,
                            VertexConsumer vertexConsumer,
                            int packedLight,
                            int packedOverlay,
                            float red,
                            float green,
                            float blue,
                            float alpha,
                            float x,
                            float y,
                            float z,
                            float uvU,
                            float uvV,
                            float normalX,
                            float normalY,
                            float normalZ) {
        vertexConsumer.m_252986_(poseMatrix, x, y, z)
                .m_85950_(red, green, blue, alpha)
                .m_7421_(uvU, uvV)
                .m_86008_(packedOverlay)
                .m_85969_(packedLight)
                .m_5601_(normalX, normalY, normalZ)
                .m_5752_();
    }

    /**
     * The switch covers all six Direction constants, so every quad direction maps to a tint.
     */
    private float[] resolveFaceTint(Direction direction) {
        return switch (direction) {
            case NORTH -> NORTH_TINT;
            case SOUTH -> SOUTH_TINT;
            case EAST -> EAST_TINT;
            case WEST -> WEST_TINT;
            case UP -> UP_TINT;
            case DOWN -> DOWN_TINT;
        };
    }

    /**
     * Any index other than 0, 1 or 2 falls to the fourth tint.
     */
    private float[] resolveVertexTint(int vertexIndex) {
        return switch (vertexIndex) {
            case 0 -> VERTEX0_TINT;
            case 1 -> VERTEX1_TINT;
            case 2 -> VERTEX2_TINT;
            default -> VERTEX3_TINT;
        };
    }

    /**
     * Returns an alpha multiplier for a vertex. It is 1 with no wave, and lower where a sine over
     * u+v peaks near 1.
     */
    private float waveAlphaForUv(float u, float v) {
        OverlayWaveState wave = this.overlayWaveState;
        if (wave == null) {
            return 1.0F;
        }
        // The phase grows with u+v along the surface and moves over time at the stored speed.
        float phase = (u + v) * wave.frequency - wave.time * wave.speed;
        // 6.2831855 is about 2π, so each unit of phase is one full sine cycle, and wave01 stays
        // within 0..1.
        float wave01 = 0.5F + 0.5F * (float) Math.sin(phase * 6.2831855F);
        // Only the top width fraction of the wave forms the band. For example, width 0.3 starts
        // the band at 0.7.
        float edgeStart = 1.0F - wave.width;
        float band = smoothstep(edgeStart, 1.0F, wave01);
        // Example with frequency 1, time 0, width 0.3 and intensity 0.8: at u+v 0.25, wave01 is 1,
        // band is 1 and alpha is 0.2. At u+v 0, wave01 is 0.5, band is 0 and alpha is 1.
        return clamp01(1.0F - wave.intensity * band);
    }

    /**
     * Cubic ease between two edges. Equal or reversed edges collapse to a hard step at edge1.
     */
    private float smoothstep(float edge0, float edge1, float value) {
        if (edge0 >= edge1) {
            return value >= edge1 ? 1.0F : 0.0F;
        }
        float t = clamp01((value - edge0) / (edge1 - edge0));
        return t * t * (3.0F - 2.0F * t);
    }

    private float clamp01(float value) {
        return clamp(value, 0.0F, 1.0F);
    }

    /**
     * Bounds a value to min..max. A NaN value fails both comparisons and is returned unchanged.
     */
    private float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Maps the configured face name, after trimming and lower-casing, to a Direction. Blank or
     * unrecognised text gives null, meaning all faces are drawn.
     */
    private Direction resolveFaceFilter() {
        String filter = NanoGeoClientConfig.nanoGeoDebugRenderOnlyFace();
        if (filter.isBlank()) {
            return null;
        }
        return switch (filter.trim().toLowerCase(Locale.ROOT)) {
            case "north" -> Direction.NORTH;
            case "south" -> Direction.SOUTH;
            case "east" -> Direction.EAST;
            case "west" -> Direction.WEST;
            case "up" -> Direction.UP;
            case "down" -> Direction.DOWN;
            default -> null;
        };
    }

    /**
     * Case-sensitive substring test. "Left" is checked first, so a name containing both markers
     * gets the left tint.
     */
    private float[] resolveSideTint(String boneName) {
        if (boneName.contains("Left")) {
            return LEFT_TINT;
        }
        if (boneName.contains("Right")) {
            return RIGHT_TINT;
        }
        return WHITE_TINT;
    }

    /**
     * The three helpers together compute the normal matrix times the normal, one component each,
     * from the entries their callers pass in.
     */
    private float transformNormalX(float m00, float m10, float m20, float x, float y, float z) {
        return m00 * x + m10 * y + m20 * z;
    }

    private float transformNormalY(float m01, float m11, float m21, float x, float y, float z) {
        return m01 * x + m11 * y + m21 * z;
    }

    private float transformNormalZ(float m02, float m12, float m22, float x, float y, float z) {
        return m02 * x + m12 * y + m22 * z;
    }

    /**
     * Draws a pivot cross and/or three axis lines at the bone's pivot in the current pose, using a
     * line render type from the buffer source.
     */
    private void renderBoneDebugMarkers(NanoGeoRenderContext context,
                                        PoseStack poseStack,
                                        NanoGeoBakedModel.NanoGeoBakedBone bone,
                                        int packedLight,
                                        boolean pivotMarkersEnabled,
                                        boolean axesMarkersEnabled,
                                        String focusBone) {
        // Also guarded here, so the method never reaches a null buffer source.
        if (context.bufferSource() == null) {
            return;
        }
        // A non-blank focus name limits markers to the bone with exactly that name.
        if (!focusBone.isBlank() && !focusBone.equals(bone.name())) {
            return;
        }
        MultiBufferSource bufferSource = context.bufferSource();
        // A line consumer is requested from the buffer source for every marked bone.
        VertexConsumer lineConsumer = bufferSource.m_6299_(RenderType.m_110504_());
        // Only the position matrix is used, because line normals are fixed below.
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        float pivotX = NanoGeoCoordinateSystem.modelUnits(bone.pivotX());
        float pivotY = NanoGeoCoordinateSystem.modelUnits(bone.pivotY());
        float pivotZ = NanoGeoCoordinateSystem.modelUnits(bone.pivotZ());
        if (pivotMarkersEnabled) {
            // Three white segments, each 0.06 long and centred on the pivot, along the X, Y and Z
            // offsets.
            drawLine(lineConsumer, pose, pivotX - PIVOT_MARKER_SIZE, pivotY, pivotZ, pivotX + PIVOT_MARKER_SIZE, pivotY, pivotZ, 1.0F, 1.0F, 1.0F, packedLight);
            drawLine(lineConsumer, pose, pivotX, pivotY - PIVOT_MARKER_SIZE, pivotZ, pivotX, pivotY + PIVOT_MARKER_SIZE, pivotZ, 1.0F, 1.0F, 1.0F, packedLight);
            drawLine(lineConsumer, pose, pivotX, pivotY, pivotZ - PIVOT_MARKER_SIZE, pivotX, pivotY, pivotZ + PIVOT_MARKER_SIZE, 1.0F, 1.0F, 1.0F, packedLight);
        }
        if (axesMarkersEnabled) {
            // Positive-direction segments 0.15 long from the pivot, coloured mostly red, mostly
            // green and blue-leaning for the X, Y and Z offsets.
            drawLine(lineConsumer, pose, pivotX, pivotY, pivotZ, pivotX + AXIS_MARKER_LENGTH, pivotY, pivotZ, 1.0F, 0.15F, 0.15F, packedLight);
            drawLine(lineConsumer, pose, pivotX, pivotY, pivotZ, pivotX, pivotY + AXIS_MARKER_LENGTH, pivotZ, 0.15F, 1.0F, 0.15F, packedLight);
            drawLine(lineConsumer, pose, pivotX, pivotY, pivotZ, pivotX, pivotY, pivotZ + AXIS_MARKER_LENGTH, 0.15F, 0.5F, 1.0F, packedLight);
        }
    }

    /**
     * Emits one segment as two vertices with full alpha, the given light and a fixed normal of (0,
     * 1, 0), without UV or overlay data.
     */
    private void drawLine(VertexConsumer consumer,
                          Matrix4f pose,
                          float x1,
                          float y1,
                          float z1,
                          float x2,
                          float y2,
                          float z2,
                          float red,
                          float green,
                          float blue,
                          int packedLight) {
        consumer.m_252986_(pose, x1, y1, z1)
                .m_85950_(red, green, blue, 1.0F)
                .m_85969_(packedLight)
                .m_5601_(0.0f, 1.0f, 0.0f)
                .m_5752_();
        consumer.m_252986_(pose, x2, y2, z2)
                .m_85950_(red, green, blue, 1.0F)
                .m_85969_(packedLight)
                .m_5601_(0.0f, 1.0f, 0.0f)
                .m_5752_();
    }

    /**
     * Turns a null provider result into IDENTITY so the rotation sums never dereference null.
     */
    private NanoGeoBoneTransform safeTransform(NanoGeoBoneTransform transform) {
        return transform == null ? NanoGeoBoneTransform.IDENTITY : transform;
    }

    /**
     * A null array yields the default value, but an id outside a non-null array yields false
     * whatever the default.
     */
    private boolean isFlagEnabled(boolean[] flagsByBoneId, int boneId, boolean defaultValue) {
        if (flagsByBoneId == null) {
            return defaultValue;
        }
        return boneId >= 0 && boneId < flagsByBoneId.length && flagsByBoneId[boneId];
    }

    /**
     * A missing array, an out-of-range id or an empty slot all yield IDENTITY, so a short
     * transform array simply leaves later bones untransformed.
     */
    private NanoGeoBoneTransform transformById(NanoGeoBoneTransform[] transformsByBoneId, int boneId) {
        if (transformsByBoneId == null || boneId < 0 || boneId >= transformsByBoneId.length) {
            return NanoGeoBoneTransform.IDENTITY;
        }
        NanoGeoBoneTransform transform = transformsByBoneId[boneId];
        return transform == null ? NanoGeoBoneTransform.IDENTITY : transform;
    }
}
