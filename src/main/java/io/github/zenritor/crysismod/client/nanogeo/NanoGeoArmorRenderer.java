/*
 * Draws the nanosuit armor from a baked Geo-style model in place of the vanilla humanoid armor
 * parts. A caller first runs prepForRender to set the slot and copy the base model's part poses.
 * It can also switch on first-person arm mode, the full-model override, render suppression or the
 * overlay wave. The overridden render entry then fetches the baked model from a shared cache,
 * resolves bone bindings once per model, picks the bones visible for the slot or arm, turns part
 * poses into per-bone transforms and passes everything to NanoGeoRenderer. Visibility tables and
 * bindings are cached per baked model instance and rebuilt when the cache returns a different
 * instance.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoHumanoidBoneMapper.BonePoseBinding;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoHumanoidBoneMapper.HumanoidPart;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoRenderer.NanoGeoBoneTransform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Keeps mutable per-render state between calls: the slot and poses from prepForRender and the mode
 * flags from the begin/end pairs stay in effect until changed. Callers should therefore pair each
 * begin with its end.
 */
public final class NanoGeoArmorRenderer extends HumanoidModel<LivingEntity> {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Cache key looked up on every render. While the cache returns null for it, nothing is drawn.
     */
    private static final ResourceLocation MODEL_RESOURCE = new ResourceLocation("crysismod", "nanogeo/nanosuit_armor.json");
    /**
     * Fallback used only in log output, both on its own and when the armor item reports no
     * texture.
     */
    private static final ResourceLocation TEXTURE_RESOURCE = NanoGeoArmorTextures.BASE_ARMOR;

    /**
     * Owned per instance, so overlay wave settings passed through begin/end apply only to this
     * armor renderer.
     */
    private final NanoGeoRenderer renderer = new NanoGeoRenderer();

    private EquipmentSlot currentSlot = EquipmentSlot.CHEST;
    private String currentArmorTexture = TEXTURE_RESOURCE.toString();
    /**
     * One-shot flags: each message below is logged at most once for the lifetime of this instance.
     */
    private boolean loggedCacheHit;
    private boolean loggedCacheMiss;
    private boolean loggedChestOnlyDebugMode;
    private boolean loggedGeoArmorTransform;
    private boolean loggedResourceSelection;
    private boolean loggedFastPathEnabled;
    private boolean loggedGenericPathEnabled;
    /**
     * Mode flags read by the render entry. Arm-only mode takes precedence over the full-model
     * override, because the override branch requires arm-only mode to be off.
     */
    private boolean fpvArmOnlyMode;
    private boolean fullModelRenderOverride;
    private boolean suppressRender;
    /**
     * Selects the first-person visibility table; it is reset to RIGHT whenever arm-only mode ends.
     */
    private HumanoidArm fpvArm = HumanoidArm.RIGHT;

    /**
     * Never cleared, so each slot's visible-bone list is logged once per instance. The arm map, by
     * contrast, is cleared when the model changes or when the first-person debug option is off.
     */
    private final Map<EquipmentSlot, Boolean> slotLogDone = new EnumMap<>(EquipmentSlot.class);
    private final Map<HumanoidArm, Boolean> fpvArmLogDone = new EnumMap<>(HumanoidArm.class);
    /**
     * Visibility tables keyed by slot or arm. Both are valid only for visibilityCacheModel and are
     * cleared together when it changes.
     */
    private final Map<EquipmentSlot, SlotVisibility> slotVisibilityCache = new EnumMap<>(EquipmentSlot.class);
    private final Map<HumanoidArm, SlotVisibility> fpvArmVisibilityCache = new EnumMap<>(HumanoidArm.class);
    /**
     * Filled for every HumanoidPart in the constructor, so lookups by part never return null.
     * Entries are reset and refilled in place rather than replaced.
     */
    private final Map<HumanoidPart, BonePose> partPoses = new EnumMap<>(HumanoidPart.class);
    /**
     * Indexed by bone id and rebuilt on each render; a null entry means the bone gets the identity
     * transform.
     */
    private NanoGeoBoneTransform[] frameBoneTransformsById = new NanoGeoBoneTransform[0];
    /**
     * Bindings resolved against bindingCacheModel. Entries with missing bones or negative ids were
     * dropped when resolving, so every boneId here is non-negative.
     */
    private ResolvedBoneBinding[] resolvedBoneBindings = new ResolvedBoneBinding[0];
    /**
     * Copied from the chosen SlotVisibility on each non-override render and read by the predicates
     * and the indexed render call. The arrays are shared with the cache, not copied.
     */
    private boolean[] activeVisibilityByBoneId = new boolean[0];
    private boolean[] activeSubtreeByBoneId = new boolean[0];
    private NanoGeoBakedModel.NanoGeoBakedBone[] activeTraversableRoots = new NanoGeoBakedModel.NanoGeoBakedBone[0];
    private NanoGeoBakedModel.NanoGeoBakedBone[][] activeTraversableChildrenByBoneId = new NanoGeoBakedModel.NanoGeoBakedBone[0][];
    /**
     * Bone names already logged by the transform debug output. The set is never cleared, so each
     * name logs once per instance.
     */
    private final Set<String> loggedBoneTransformNames = new HashSet<>();

    /**
     * Latest model returned by the cache; prepareBoneTransformCache sizes its array from it.
     */
    private NanoGeoBakedModel currentBakedModel;
    /**
     * Identity markers: each cache is rebuilt when the cache hands back a different model object,
     * even one with equal content.
     */
    private NanoGeoBakedModel visibilityCacheModel;
    private NanoGeoBakedModel bindingCacheModel;

    public NanoGeoArmorRenderer() {
        // Builds the inherited humanoid parts from a vanilla model layer. The render override
        // below draws the baked Geo model and never calls the inherited rendering.
        super(Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171164_));
        this.f_102610_ = false;
        // Creating every pose up front lets updateBasePoses and computeBoneTransform use the map
        // without null checks on known parts.
        for (HumanoidPart part : HumanoidPart.values()) {
            this.partPoses.put(part, new BonePose());
        }
    }

    /**
     * Must run before each render for the slot being drawn, because the render reads currentSlot
     * and the poses copied here. The texture step only affects log text.
     */
    public void prepForRender(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> baseModel) {
        this.currentSlot = slot;
        updateBasePoses(baseModel);
        resolveArmorTextureForLogs(entity, stack, slot);
    }

    public void setSuppressRender(boolean suppressRender) {
        this.suppressRender = suppressRender;
    }

    /**
     * Arm-only mode turns on only when all three arguments are non-null. A null arm still stores
     * RIGHT, so the visibility lookup always has a key.
     */
    public void beginFirstPersonArmOnly(HumanoidModel<?> baseModel, ModelPart armPart, HumanoidArm arm) {
        this.fpvArmOnlyMode = baseModel != null && armPart != null && arm != null;
        this.fpvArm = arm == null ? HumanoidArm.RIGHT : arm;
    }

    public void endFirstPersonArmOnly() {
        this.fpvArmOnlyMode = false;
        this.fpvArm = HumanoidArm.RIGHT;
    }

    /**
     * While set, and not in arm-only mode, the render draws every bone of the model posed,
     * skipping slot visibility entirely.
     */
    public void beginFullModelRenderOverride() {
        this.fullModelRenderOverride = true;
    }

    public void endFullModelRenderOverride() {
        this.fullModelRenderOverride = false;
    }

    /**
     * Forwards the wave settings to the owned renderer; they stay active until
     * endArmorModeOverlayWave.
     */
    public void beginArmorModeOverlayWave(boolean enabled, float intensity, float width, float speed, float frequency, float time) {
        this.renderer.beginOverlayWave(enabled, intensity, width, speed, frequency, time);
    }

    public void endArmorModeOverlayWave() {
        this.renderer.endOverlayWave();
    }

    /**
     * Order matters: profiler frame, model fetch, binding resolution, visibility selection,
     * pose-to-transform mapping, global transform, draw. Every exit after the profiler starts
     * closes the entry section and the frame it may own.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Returns before any profiler call, so there is nothing to close.
        if (suppressRender) {
            return;
        }

        // The returned flag goes back to endFrameIfOwned on every exit, so a frame started here is
        // also ended here.
        boolean ownedProfilerFrame = NanoGeoProfiler.INSTANCE.beginFrameIfNeeded(NanoGeoProfiler.PassType.ARMOR);
        long renderSection = NanoGeoProfiler.INSTANCE.beginSection(NanoGeoProfilerSection.ARMOR_RENDERER_ENTRY);
        // Null means the model is not available yet. The render draws nothing and retries on the
        // next call, logging the miss at most once.
        NanoGeoBakedModel bakedModel = NanoGeoBakedModelCache.INSTANCE.getBakedModelOrNull(MODEL_RESOURCE);
        if (bakedModel == null) {
            if (NanoGeoClientConfig.nanoGeoLogModelLoad() && !loggedCacheMiss) {
                loggedCacheMiss = true;
                LOGGER.warn("[CrysisMod][NanoGeo] Armor model cache miss for {} (renderer=NanoGeo experimental)",
                        MODEL_RESOURCE);
            }
            NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.ARMOR_RENDERER_ENTRY, renderSection);
            NanoGeoProfiler.INSTANCE.endFrameIfOwned(ownedProfilerFrame);
            return;
        }
        // Must precede the transform step: prepareBoneTransformCache reads currentBakedModel and
        // the bindings resolved here.
        currentBakedModel = bakedModel;
        ensureResolvedBoneBindings(bakedModel);

        if (NanoGeoClientConfig.nanoGeoLogModelLoad() && !loggedCacheHit) {
            loggedCacheHit = true;
            LOGGER.info("[CrysisMod][NanoGeo] Armor model cache hit for {} texture={} (renderer=NanoGeo experimental)",
                    MODEL_RESOURCE,
                    TEXTURE_RESOURCE);
        }

        if ((NanoGeoClientConfig.nanoGeoLogModelLoad() || NanoGeoClientConfig.nanoGeoDebugLogResources()) && !loggedResourceSelection) {
            loggedResourceSelection = true;
            LOGGER.info("[CrysisMod][NanoGeo] Experimental armor resources model={} texture(item)={} texture(rendererFallback)={}",
                    MODEL_RESOURCE,
                    currentArmorTexture,
                    TEXTURE_RESOURCE);
        }

        // Read once per render so that the filter step and the draw step below agree.
        boolean chestOnlyDebug = NanoGeoClientConfig.nanoGeoDebugArmorChestOnlyFullModel();

        // Override branch: no visibility tables are consulted. Both predicates accept every bone,
        // and only the pose transforms vary.
        if (!fpvArmOnlyMode && fullModelRenderOverride) {
            long poseSection = NanoGeoProfiler.INSTANCE.beginSection(NanoGeoProfilerSection.POSE_MAPPING);
            // Transforms are recomputed on every render from the poses copied in prepForRender.
            prepareBoneTransformCache();
            NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.POSE_MAPPING, poseSection);
            // The global transform is applied inside this stack pair, so it does not leak into
            // whatever the caller draws next.
            poseStack.m_85836_();
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.POSESTACK_PUSH);
            applyGeoGlobalArmorTransform(poseStack);

            renderer.renderStatic(
                    bakedModel,
                    new NanoGeoRenderContext(poseStack, null, packedLight, packedOverlay),
                    buffer,
                    red,
                    green,
                    blue,
                    alpha,
                    bone -> true,
                    bone -> true,
                    this::boneTransformForArmorPose
            );

            poseStack.m_85849_();
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.POSESTACK_POP);
            NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.ARMOR_RENDERER_ENTRY, renderSection);
            NanoGeoProfiler.INSTANCE.endFrameIfOwned(ownedProfilerFrame);
            return;
        }

        // Arm mode uses the per-arm table, otherwise the per-slot table. Both are built once per
        // model and reused afterwards.
        long slotVisibilitySection = NanoGeoProfiler.INSTANCE.beginSection(NanoGeoProfilerSection.SLOT_VISIBILITY);
        SlotVisibility slotVisibility = fpvArmOnlyMode
                ? visibilityForFirstPersonArm(this.fpvArm, bakedModel)
                : visibilityForSlot(this.currentSlot, bakedModel);
        NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.SLOT_VISIBILITY, slotVisibilitySection);
        // Publishes the chosen table to the instance fields that the predicates and the indexed
        // call read.
        activeVisibilityByBoneId = slotVisibility.visibleById;
        activeSubtreeByBoneId = slotVisibility.subtreeById;
        activeTraversableRoots = slotVisibility.traversableRoots;
        activeTraversableChildrenByBoneId = slotVisibility.traversableChildrenByBoneId;
        // In chest-only debug mode, non-chest slots draw nothing. This check runs after the
        // lookup, so their tables are still cached.
        if (!fpvArmOnlyMode && chestOnlyDebug && currentSlot != EquipmentSlot.CHEST) {
            NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.ARMOR_RENDERER_ENTRY, renderSection);
            NanoGeoProfiler.INSTANCE.endFrameIfOwned(ownedProfilerFrame);
            return;
        }
        // shouldLogVisibilityForCurrentMode records the slot or arm as logged even when only one
        // of the two config options is on.
        if ((NanoGeoClientConfig.nanoGeoLogModelLoad() || NanoGeoClientConfig.nanoGeoDebugLogVisibleBones()) && shouldLogVisibilityForCurrentMode()) {
            LOGGER.info("[CrysisMod][NanoGeo] mode={} target={} visibleBones={}",
                    fpvArmOnlyMode ? "FIRST_PERSON_ARMS" : "THIRD_PERSON_ARMOR",
                    fpvArmOnlyMode ? this.fpvArm : currentSlot,
                    visibleBoneNamesForLog(bakedModel, slotVisibility.visibleById));
        }

        long poseSection = NanoGeoProfiler.INSTANCE.beginSection(NanoGeoProfilerSection.POSE_MAPPING);
        prepareBoneTransformCache();
        NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.POSE_MAPPING, poseSection);

        // In chest-only debug mode the chest slot draws the whole model with all bones, as in the
        // override branch.
        if (!fpvArmOnlyMode && chestOnlyDebug) {
            if (NanoGeoClientConfig.nanoGeoLogModelLoad() && !loggedChestOnlyDebugMode) {
                loggedChestOnlyDebugMode = true;
                LOGGER.info("[CrysisMod][NanoGeo] Debug armor mode enabled: CHEST slot renders full model; HEAD/LEGS/FEET skipped");
            }
            poseStack.m_85836_();
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.POSESTACK_PUSH);
            applyGeoGlobalArmorTransform(poseStack);
            renderer.renderStatic(
                    bakedModel,
                    new NanoGeoRenderContext(poseStack, null, packedLight, packedOverlay),
                    buffer,
                    red,
                    green,
                    blue,
                    alpha,
                    bone -> true,
                    bone -> true,
                    this::boneTransformForArmorPose
            );
            poseStack.m_85849_();
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.POSESTACK_POP);
            NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.ARMOR_RENDERER_ENTRY, renderSection);
            NanoGeoProfiler.INSTANCE.endFrameIfOwned(ownedProfilerFrame);
            return;
        }

        // Normal path: only the bones of the active table are drawn.
        poseStack.m_85836_();
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.POSESTACK_PUSH);
        applyGeoGlobalArmorTransform(poseStack);
        // The indexed call takes the precomputed arrays directly. The generic call takes per-bone
        // callbacks and is used whenever any debug render option is on.
        if (shouldUseFastIndexedPath()) {
            if ((NanoGeoClientConfig.nanoGeoLogModelLoad() || NanoGeoClientConfig.nanoGeoDebugPerfEnabled()) && !loggedFastPathEnabled) {
                loggedFastPathEnabled = true;
                LOGGER.info("[CrysisMod][NanoGeo] Armor renderer using fast indexed path");
            }
            renderer.renderStaticIndexedPlanned(
                    bakedModel,
                    poseStack,
                    null,
                    packedLight,
                    packedOverlay,
                    buffer,
                    red,
                    green,
                    blue,
                    alpha,
                    activeVisibilityByBoneId,
                    activeTraversableRoots,
                    activeTraversableChildrenByBoneId,
                    frameBoneTransformsById
            );
        } else {
            if ((NanoGeoClientConfig.nanoGeoLogModelLoad() || NanoGeoClientConfig.nanoGeoDebugPerfEnabled()) && !loggedGenericPathEnabled) {
                loggedGenericPathEnabled = true;
                LOGGER.info("[CrysisMod][NanoGeo] Armor renderer using generic debug-capable path");
            }
            renderer.renderStatic(
                    bakedModel,
                    new NanoGeoRenderContext(poseStack, null, packedLight, packedOverlay),
                    buffer,
                    red,
                    green,
                    blue,
                    alpha,
                    this::isVisibleByActiveSlot,
                    this::shouldTraverseActiveSubtree,
                    this::boneTransformForArmorPose
            );
        }
        poseStack.m_85849_();
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.POSESTACK_POP);
        NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.ARMOR_RENDERER_ENTRY, renderSection);
        NanoGeoProfiler.INSTANCE.endFrameIfOwned(ownedProfilerFrame);
    }

    /**
     * When the cache returns a new model instance, both tables and the arm log marks are cleared,
     * so no stale bone ids survive. For example, after a reload the first chest render rebuilds
     * the chest table from the new model.
     */
    private SlotVisibility visibilityForSlot(EquipmentSlot slot, NanoGeoBakedModel bakedModel) {
        if (bakedModel == null) {
            return SlotVisibility.EMPTY;
        }
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MAP_LOOKUPS);
        if (visibilityCacheModel != bakedModel) {
            visibilityCacheModel = bakedModel;
            slotVisibilityCache.clear();
            fpvArmVisibilityCache.clear();
            fpvArmLogDone.clear();
        }
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MAP_LOOKUPS);
        // Built on the first request for a slot and reused until the model changes.
        return slotVisibilityCache.computeIfAbsent(slot, targetSlot -> buildVisibilityForSlot(targetSlot, bakedModel));
    }

    private SlotVisibility visibilityForFirstPersonArm(HumanoidArm arm, NanoGeoBakedModel bakedModel) {
        if (bakedModel == null) {
            return SlotVisibility.EMPTY;
        }
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MAP_LOOKUPS);
        if (visibilityCacheModel != bakedModel) {
            visibilityCacheModel = bakedModel;
            slotVisibilityCache.clear();
            fpvArmVisibilityCache.clear();
            fpvArmLogDone.clear();
        }
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MAP_LOOKUPS);
        return fpvArmVisibilityCache.computeIfAbsent(arm, targetArm -> buildVisibilityForFirstPersonArm(targetArm, bakedModel));
    }

    private SlotVisibility buildVisibilityForSlot(EquipmentSlot slot, NanoGeoBakedModel bakedModel) {
        Set<String> anchors = NanoGeoHumanoidBoneMapper.visibleBonesForSlot(slot);
        return buildVisibilityForAnchors(anchors, bakedModel, "slot:" + slot);
    }

    /**
     * Any arm other than RIGHT uses the left-arm anchor set.
     */
    private SlotVisibility buildVisibilityForFirstPersonArm(HumanoidArm arm, NanoGeoBakedModel bakedModel) {
        Set<String> anchors = arm == HumanoidArm.RIGHT
                ? NanoGeoHumanoidBoneMapper.visibleBonesForFirstPersonRightArm()
                : NanoGeoHumanoidBoneMapper.visibleBonesForFirstPersonLeftArm();
        return buildVisibilityForAnchors(anchors, bakedModel, "fpv:" + arm);
    }

    /**
     * Three passes. First, each anchor and all its descendants are marked visible. Second, subtree
     * flags are set bottom-up. Third, child arrays are built with branches that have no visible
     * bone pruned. Example: body→arm→hand with anchor "arm" gives visible {arm, hand}, subtree
     * {body, arm, hand}, roots [body], and children body→[arm], arm→[hand], hand→[].
     */
    private SlotVisibility buildVisibilityForAnchors(Set<String> anchors, NanoGeoBakedModel bakedModel, String debugContext) {
        // Clamps a negative count so array allocation cannot fail.
        int boneCount = Math.max(0, bakedModel.boneCount());
        // With no anchors, no bone is drawn or traversed. The same all-false array serves as both
        // the visibility and subtree tables, and there are no roots.
        if (anchors.isEmpty()) {
            boolean[] empty = new boolean[boneCount];
            NanoGeoBakedModel.NanoGeoBakedBone[][] noChildren = new NanoGeoBakedModel.NanoGeoBakedBone[boneCount][];
            for (int i = 0; i < noChildren.length; i++) {
                noChildren[i] = SlotVisibility.EMPTY_CHILDREN;
            }
            return new SlotVisibility(empty, empty, SlotVisibility.EMPTY_CHILDREN, noChildren);
        }

        if (NanoGeoClientConfig.nanoGeoDebugFpvVisibleBones() && fpvArmOnlyMode) {
            LOGGER.info("[CrysisMod][NanoGeo][FPV Arms] visible anchor context={} anchors={}", debugContext, anchors);
        }

        boolean[] visible = new boolean[boneCount];
        for (String anchor : anchors) {
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.STRING_BONE_LOOKUPS);
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MAP_LOOKUPS);
            // Anchor names missing from this model are skipped, so a mapper name the model does
            // not use simply hides nothing.
            NanoGeoBakedModel.NanoGeoBakedBone root = bakedModel.bakedBonesByName().get(anchor);
            if (root == null) {
                continue;
            }
            collectBoneAndDescendants(root, visible);
        }
        boolean[] subtree = new boolean[boneCount];
        for (NanoGeoBakedModel.NanoGeoBakedBone root : bakedModel.rootBones()) {
            markSubtreeVisibility(root, visible, subtree);
        }
        NanoGeoBakedModel.NanoGeoBakedBone[][] traversableChildrenById = new NanoGeoBakedModel.NanoGeoBakedBone[boneCount][];
        List<NanoGeoBakedModel.NanoGeoBakedBone> traversableRoots = new ArrayList<>();
        for (NanoGeoBakedModel.NanoGeoBakedBone root : bakedModel.rootBones()) {
            int rootId = root.boneId();
            // Only roots whose subtree holds a visible bone become traversal starts; ids outside
            // the table are treated as not traversable.
            if (rootId >= 0 && rootId < subtree.length && subtree[rootId]) {
                traversableRoots.add(root);
                buildTraversableChildren(root, subtree, traversableChildrenById);
            }
        }
        // Bones outside any traversable subtree were never filled, so every remaining id gets the
        // shared empty array. Every index then holds a non-null array.
        for (int i = 0; i < traversableChildrenById.length; i++) {
            if (traversableChildrenById[i] == null) {
                traversableChildrenById[i] = SlotVisibility.EMPTY_CHILDREN;
            }
        }
        return new SlotVisibility(
                visible,
                subtree,
                traversableRoots.toArray(new NanoGeoBakedModel.NanoGeoBakedBone[0]),
                traversableChildrenById
        );
    }

    /**
     * Depth-first. It keeps children in model order but only those whose subtree flag is set, and
     * recurses into each kept child before storing the parent's list.
     */
    private void buildTraversableChildren(
            NanoGeoBakedModel.NanoGeoBakedBone parent,
            boolean[] subtreeById,
            NanoGeoBakedModel.NanoGeoBakedBone[][] traversableChildrenById
    ) {
        List<NanoGeoBakedModel.NanoGeoBakedBone> children = new ArrayList<>();
        for (NanoGeoBakedModel.NanoGeoBakedBone child : parent.children()) {
            int childId = child.boneId();
            if (childId >= 0 && childId < subtreeById.length && subtreeById[childId]) {
                children.add(child);
                buildTraversableChildren(child, subtreeById, traversableChildrenById);
            }
        }
        int parentId = parent.boneId();
        if (parentId >= 0 && parentId < traversableChildrenById.length) {
            traversableChildrenById[parentId] = children.isEmpty()
                    ? SlotVisibility.EMPTY_CHILDREN
                    : children.toArray(new NanoGeoBakedModel.NanoGeoBakedBone[0]);
        }
    }

    /**
     * An out-of-range id is not marked, but its descendants are still visited and marked.
     */
    private void collectBoneAndDescendants(NanoGeoBakedModel.NanoGeoBakedBone bone, boolean[] target) {
        int boneId = bone.boneId();
        if (boneId >= 0 && boneId < target.length) {
            target[boneId] = true;
        }
        for (NanoGeoBakedModel.NanoGeoBakedBone child : bone.children()) {
            collectBoneAndDescendants(child, target);
        }
    }

    /**
     * Callback for the generic path: it reports whether the bone itself is drawn. Ids outside the
     * active table count as hidden.
     */
    private boolean isVisibleByActiveSlot(NanoGeoBakedModel.NanoGeoBakedBone bone) {
        int boneId = bone.boneId();
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.VISIBLE_BONE_LOOKUPS);
        return boneId >= 0 && boneId < activeVisibilityByBoneId.length && activeVisibilityByBoneId[boneId];
    }

    /**
     * Callback for the generic path: it reports whether the walk should descend into the bone. A
     * hidden bone with a visible descendant returns true here.
     */
    private boolean shouldTraverseActiveSubtree(NanoGeoBakedModel.NanoGeoBakedBone bone) {
        int boneId = bone.boneId();
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.VISIBLE_BONE_LOOKUPS);
        return boneId >= 0 && boneId < activeSubtreeByBoneId.length && activeSubtreeByBoneId[boneId];
    }

    /**
     * Post-order walk that returns whether the bone or any descendant is visible. The
     * non-short-circuit |= visits every child, so every subtree flag gets written.
     */
    private boolean markSubtreeVisibility(NanoGeoBakedModel.NanoGeoBakedBone bone, boolean[] visibleById, boolean[] subtreeById) {
        int boneId = bone.boneId();
        boolean visibleSelf = boneId >= 0 && boneId < visibleById.length && visibleById[boneId];
        boolean anyVisible = visibleSelf;
        for (NanoGeoBakedModel.NanoGeoBakedBone child : bone.children()) {
            anyVisible |= markSubtreeVisibility(child, visibleById, subtreeById);
        }
        if (boneId >= 0 && boneId < subtreeById.length) {
            subtreeById[boneId] = anyVisible;
        }
        return anyVisible;
    }

    /**
     * Builds an id-to-name table from the name map, then lists visible names in id order. Ids
     * without a name or outside the range are left out.
     */
    private List<String> visibleBoneNamesForLog(NanoGeoBakedModel bakedModel, boolean[] visibleById) {
        if (visibleById.length == 0) {
            return List.of();
        }
        String[] byId = new String[visibleById.length];
        for (NanoGeoBakedModel.NanoGeoBakedBone bone : bakedModel.bakedBonesByName().values()) {
            int boneId = bone.boneId();
            if (boneId >= 0 && boneId < byId.length) {
                byId[boneId] = bone.name();
            }
        }
        List<String> visible = new ArrayList<>();
        for (int i = 0; i < visibleById.length; i++) {
            if (visibleById[i] && byId[i] != null) {
                visible.add(byId[i]);
            }
        }
        return visible;
    }

    /**
     * Slots log once each per instance. Arms log once each, but only while the first-person debug
     * option is on; turning it off clears the marks, so turning it back on logs again.
     */
    private boolean shouldLogVisibilityForCurrentMode() {
        if (fpvArmOnlyMode) {
            if (!NanoGeoClientConfig.nanoGeoDebugFpvVisibleBones()) {
                fpvArmLogDone.clear();
                return false;
            }
            if (fpvArmLogDone.containsKey(fpvArm)) {
                return false;
            }
            fpvArmLogDone.put(fpvArm, true);
            return true;
        }
        if (slotLogDone.containsKey(currentSlot)) {
            return false;
        }
        slotLogDone.put(currentSlot, true);
        return true;
    }

    /**
     * Poses are reset first, so with the freeze option or a null base model every part stays
     * inactive and every bone gets the identity transform.
     */
    private void updateBasePoses(HumanoidModel<?> baseModel) {
        resetPoses();
        if (NanoGeoClientConfig.nanoGeoDebugFreezePlayerPose()) {
            return;
        }
        if (baseModel == null) {
            return;
        }

        // Copies each base part into the pose of the matching HumanoidPart, with a per-part offset
        // for the first value and a base for the second.
        applyModelPartPose(this.partPoses.get(HumanoidPart.HEAD), baseModel.f_102808_, 0.0F, 0.0F);
        applyModelPartPose(this.partPoses.get(HumanoidPart.BODY), baseModel.f_102810_, 0.0F, 0.0F);
        applyModelPartPose(this.partPoses.get(HumanoidPart.RIGHT_ARM), baseModel.f_102811_, 5.0F, 2.0F);
        applyModelPartPose(this.partPoses.get(HumanoidPart.LEFT_ARM), baseModel.f_102812_, -5.0F, 2.0F);
        applyModelPartPose(this.partPoses.get(HumanoidPart.RIGHT_LEG), baseModel.f_102813_, 2.0F, 12.0F);
        applyModelPartPose(this.partPoses.get(HumanoidPart.LEFT_LEG), baseModel.f_102814_, -2.0F, 12.0F);
    }

    /**
     * The first value is shifted by xOffset and the second is subtracted from yBase; the remaining
     * four are copied. Example with xOffset 5 and yBase 2: a part with values -5 and 2 gives pose
     * x 0 and y 0. A null part leaves the pose inactive.
     */
    private void applyModelPartPose(BonePose target, ModelPart modelPart, float xOffset, float yBase) {
        if (modelPart == null) {
            target.reset();
            return;
        }

        target.set(modelPart.f_104200_ + xOffset, yBase - modelPart.f_104201_, modelPart.f_104202_, modelPart.f_104203_, modelPart.f_104204_, modelPart.f_104205_);
    }

    /**
     * As the log line states, this shifts up by 1.5, then negates X and Y, so later geometry is
     * mirrored on those two axes.
     */
    private void applyGeoGlobalArmorTransform(PoseStack poseStack) {
        poseStack.m_252880_(0.0F, 1.5F, 0.0F);
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);

        if (NanoGeoClientConfig.nanoGeoLogModelLoad() && !loggedGeoArmorTransform) {
            loggedGeoArmorTransform = true;
            LOGGER.info("[CrysisMod][NanoGeo] Applying Geo armor transform: translate(0,1.5,0) + scale(-1,-1,1)");
        }
    }

    /**
     * Shared by both draw paths that take callbacks. A null entry or an out-of-range id yields
     * IDENTITY.
     */
    private NanoGeoBoneTransform boneTransformForArmorPose(NanoGeoBakedModel.NanoGeoBakedBone bone) {
        int boneId = bone.boneId();
        if (boneId >= 0 && boneId < frameBoneTransformsById.length) {
            NanoGeoBoneTransform transform = frameBoneTransformsById[boneId];
            return transform == null ? NanoGeoBoneTransform.IDENTITY : transform;
        }
        return NanoGeoBoneTransform.IDENTITY;
    }

    /**
     * The array is reused when the bone count is unchanged and cleared to null so last frame's
     * transforms do not persist. It is reallocated only on a size change.
     */
    private void prepareBoneTransformCache() {
        if (currentBakedModel == null) {
            frameBoneTransformsById = new NanoGeoBoneTransform[0];
            return;
        }

        int boneCount = Math.max(0, currentBakedModel.boneCount());
        if (frameBoneTransformsById.length != boneCount) {
            frameBoneTransformsById = new NanoGeoBoneTransform[boneCount];
        } else {
            Arrays.fill(frameBoneTransformsById, null);
        }

        for (ResolvedBoneBinding resolvedBinding : resolvedBoneBindings) {
            NanoGeoBoneTransform transform = computeBoneTransform(resolvedBinding);
            // Reference comparison: only an inactive pose returns the IDENTITY constant. An active
            // pose always yields a new object, even when all its values are zero.
            if (transform != NanoGeoBoneTransform.IDENTITY) {
                int boneId = resolvedBinding.boneId;
                if (boneId < frameBoneTransformsById.length) {
                    frameBoneTransformsById[boneId] = transform;
                }
            }
        }
    }

    /**
     * Returns IDENTITY when the bound part has no active pose. Otherwise it combines the pose with
     * any debug-forced rotation and converts the position through NanoGeoCoordinateSystem.
     */
    private NanoGeoBoneTransform computeBoneTransform(ResolvedBoneBinding resolvedBinding) {
        String boneName = resolvedBinding.boneName;
        BonePoseBinding binding = resolvedBinding.binding;
        BonePose pose = this.partPoses.get(binding.part());
        if (pose == null || !pose.active) {
            return NanoGeoBoneTransform.IDENTITY;
        }

        // Forced rotations come from config in degrees and are converted to radians. They apply
        // only to the debug focus bone, or to the render-only bone when no focus bone is set.
        float forcedXRotRad = 0.0F;
        float forcedYRotRad = 0.0F;
        float forcedZRotRad = 0.0F;
        if (isForcedRotationTarget(boneName)) {
            forcedXRotRad = (float) Math.toRadians(NanoGeoClientConfig.nanoGeoDebugForceBoneRotationX());
            forcedYRotRad = (float) Math.toRadians(NanoGeoClientConfig.nanoGeoDebugForceBoneRotationY());
            forcedZRotRad = (float) Math.toRadians(NanoGeoClientConfig.nanoGeoDebugForceBoneRotationZ());
        }

        // Geo space flips X and Y rotation relative to the vanilla model parts
        float appliedXRot = -pose.xRot + forcedXRotRad;
        float appliedYRot = -pose.yRot + forcedYRotRad;
        float appliedZRot = pose.zRot + forcedZRotRad;

        // Position values go through coordinate helpers, while rotations are only sign-adjusted
        // above.
        float translateX = NanoGeoCoordinateSystem.geoPoseTranslationX(pose.x);
        float translateY = NanoGeoCoordinateSystem.geoPoseTranslationY(pose.y);
        float translateZ = NanoGeoCoordinateSystem.geoPoseTranslationZ(pose.z);

        // Logs each bone at most once, and NaN stands in for pivot or rotation values when the
        // baked or source bone is absent.
        if (NanoGeoClientConfig.nanoGeoDebugLogBoneTransforms() && shouldLogBoneTransform(boneName)) {
            NanoGeoBakedModel.NanoGeoBakedBone bakedBone = resolvedBinding.bakedBone;
            NanoGeoBone sourceBone = resolvedBinding.sourceBone;
            LOGGER.info(
                    "[CrysisMod][NanoGeo][Pose] bone={} parent={} part={} slot={} posRaw=({},{},{}) posApplied=({},{},{}) rotRaw=({},{},{}) rotAppliedRad=({},{},{}) sourcePivotRaw=({},{},{}) bakedPivot=({},{},{}) sourceRotDeg=({},{},{}) bakedRotRad=({},{},{})",
                    boneName,
                    sourceBone == null ? "<unknown>" : sourceBone.parentName(),
                    binding.part(),
                    currentSlot,
                    pose.x,
                    pose.y,
                    pose.z,
                    translateX,
                    translateY,
                    translateZ,
                    pose.xRot,
                    pose.yRot,
                    pose.zRot,
                    appliedXRot,
                    appliedYRot,
                    appliedZRot,
                    sourceBone == null ? Float.NaN : sourceBone.pivotX(),
                    sourceBone == null ? Float.NaN : sourceBone.pivotY(),
                    sourceBone == null ? Float.NaN : sourceBone.pivotZ(),
                    bakedBone == null ? Float.NaN : bakedBone.pivotX(),
                    bakedBone == null ? Float.NaN : bakedBone.pivotY(),
                    bakedBone == null ? Float.NaN : bakedBone.pivotZ(),
                    sourceBone == null ? Float.NaN : sourceBone.rotationX(),
                    sourceBone == null ? Float.NaN : sourceBone.rotationY(),
                    sourceBone == null ? Float.NaN : sourceBone.rotationZ(),
                    bakedBone == null ? Float.NaN : bakedBone.rotationX(),
                    bakedBone == null ? Float.NaN : bakedBone.rotationY(),
                    bakedBone == null ? Float.NaN : bakedBone.rotationZ()
            );
        }
        return new NanoGeoBoneTransform(
                translateX,
                translateY,
                translateZ,
                appliedXRot,
                appliedYRot,
                appliedZRot
        );
    }

    /**
     * Resolves once per model instance; later renders with the same instance reuse the array.
     */
    private void ensureResolvedBoneBindings(NanoGeoBakedModel bakedModel) {
        if (bindingCacheModel == bakedModel) {
            return;
        }
        bindingCacheModel = bakedModel;
        resolvedBoneBindings = resolveBoneBindingsForModel(bakedModel);
    }

    /**
     * Walks the mapper's name-to-part bindings and keeps only names that exist in the baked model
     * with a non-negative id. The source bone may still be null and is used only for logging.
     */
    private ResolvedBoneBinding[] resolveBoneBindingsForModel(NanoGeoBakedModel bakedModel) {
        if (bakedModel == null) {
            return new ResolvedBoneBinding[0];
        }
        List<ResolvedBoneBinding> resolved = new ArrayList<>();
        Map<String, NanoGeoBone> sourceBonesByName = bakedModel.sourceModel().bonesByName();
        for (Map.Entry<String, BonePoseBinding> entry : NanoGeoHumanoidBoneMapper.bindings().entrySet()) {
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MAP_LOOKUPS);
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.STRING_BONE_LOOKUPS);
            NanoGeoBakedModel.NanoGeoBakedBone bakedBone = bakedModel.bakedBonesByName().get(entry.getKey());
            if (bakedBone == null) {
                continue;
            }
            int boneId = bakedBone.boneId();
            if (boneId < 0) {
                continue;
            }
            resolved.add(new ResolvedBoneBinding(
                    entry.getKey(),
                    boneId,
                    entry.getValue(),
                    bakedBone,
                    sourceBonesByName.get(entry.getKey())
            ));
        }
        return resolved.toArray(new ResolvedBoneBinding[0]);
    }

    /**
     * Non-armor stacks return early and leave the texture from the previous call. The value feeds
     * only the resource log line.
     */
    private void resolveArmorTextureForLogs(LivingEntity entity, ItemStack stack, EquipmentSlot slot) {
        if (!(stack.m_41720_() instanceof ArmorItem armorItem)) {
            return;
        }
        String texture = armorItem.getArmorTexture(stack, entity, slot, null);
        // A null or blank texture from the item falls back to the base texture string.
        currentArmorTexture = texture == null || texture.isBlank() ? TEXTURE_RESOURCE.toString() : texture;
    }

    private void resetPoses() {
        for (BonePose pose : partPoses.values()) {
            pose.reset();
        }
    }

    /**
     * A blank focus name lets every bone through; a set one limits logging to that bone. In both
     * cases a name logs only the first time.
     */
    private boolean shouldLogBoneTransform(String boneName) {
        String focusBone = NanoGeoClientConfig.nanoGeoDebugBoneName();
        if (!focusBone.isBlank() && !focusBone.equals(boneName)) {
            return false;
        }
        if (loggedBoneTransformNames.contains(boneName)) {
            return false;
        }
        loggedBoneTransformNames.add(boneName);
        return true;
    }

    /**
     * A non-blank focus bone decides alone. Only when it is blank does the render-only bone name
     * apply.
     */
    private boolean isForcedRotationTarget(String boneName) {
        String focusBone = NanoGeoClientConfig.nanoGeoDebugBoneName();
        if (!focusBone.isBlank()) {
            return focusBone.equals(boneName);
        }
        String onlyBone = NanoGeoClientConfig.nanoGeoDebugRenderOnlyBone();
        return !onlyBone.isBlank() && onlyBone.equals(boneName);
    }

    /**
     * Any one of these debug options forces the generic path, because the indexed call receives no
     * per-bone callbacks.
     */
    private boolean shouldUseFastIndexedPath() {
        if (NanoGeoClientConfig.nanoGeoDebugShowBonePivots() || NanoGeoClientConfig.nanoGeoDebugShowBoneAxes()) {
            return false;
        }
        if (NanoGeoClientConfig.nanoGeoDebugTintLeftRight()) {
            return false;
        }
        if (!NanoGeoClientConfig.nanoGeoDebugRenderOnlyBone().isBlank()) {
            return false;
        }
        if (!NanoGeoClientConfig.nanoGeoDebugRenderOnlyFace().isBlank()) {
            return false;
        }
        if (NanoGeoClientConfig.nanoGeoDebugRenderOnlyCubeIndex() >= 0) {
            return false;
        }
        if (NanoGeoClientConfig.nanoGeoDebugHideChildren()) {
            return false;
        }
        if (NanoGeoClientConfig.nanoGeoDebugUv()) {
            return false;
        }
        return true;
    }

    /**
     * Mutable pose of one humanoid part. The active flag separates a copied pose from a reset one,
     * and only active poses produce non-identity transforms.
     */
    private static final class BonePose {
        private boolean active;
        private float x;
        private float y;
        private float z;
        private float xRot;
        private float yRot;
        private float zRot;

        private void reset() {
            this.active = false;
            this.x = 0.0F;
            this.y = 0.0F;
            this.z = 0.0F;
            this.xRot = 0.0F;
            this.yRot = 0.0F;
            this.zRot = 0.0F;
        }

        private void set(float x, float y, float z, float xRot, float yRot, float zRot) {
            this.active = true;
            this.x = x;
            this.y = y;
            this.z = z;
            this.xRot = xRot;
            this.yRot = yRot;
            this.zRot = zRot;
        }
    }

    /**
     * Precomputed per-slot or per-arm tables indexed by bone id. The instance shares its arrays
     * with whoever reads them, so readers must not write into them.
     */
    private static final class SlotVisibility {
        private static final NanoGeoBakedModel.NanoGeoBakedBone[] EMPTY_CHILDREN = new NanoGeoBakedModel.NanoGeoBakedBone[0];
        /**
         * Returned only when no model is given. All its tables are empty, so every id lookup falls
         * outside the range and counts as hidden.
         */
        private static final SlotVisibility EMPTY = new SlotVisibility(new boolean[0], new boolean[0], EMPTY_CHILDREN, new NanoGeoBakedModel.NanoGeoBakedBone[0][]);
        private final boolean[] visibleById;
        private final boolean[] subtreeById;
        private final NanoGeoBakedModel.NanoGeoBakedBone[] traversableRoots;
        private final NanoGeoBakedModel.NanoGeoBakedBone[][] traversableChildrenByBoneId;

        private SlotVisibility(boolean[] visibleById,
                               boolean[] subtreeById,
                               NanoGeoBakedModel.NanoGeoBakedBone[] traversableRoots,
                               NanoGeoBakedModel.NanoGeoBakedBone[][] traversableChildrenByBoneId) {
            this.visibleById = visibleById;
            this.subtreeById = subtreeById;
            this.traversableRoots = traversableRoots;
            this.traversableChildrenByBoneId = traversableChildrenByBoneId;
        }
    }

    /**
     * A binding paired with its baked bone and id, resolved once per model so each render avoids
     * name lookups. sourceBone may be null.
     */
    private static final class ResolvedBoneBinding {
        private final String boneName;
        private final int boneId;
        private final BonePoseBinding binding;
        private final NanoGeoBakedModel.NanoGeoBakedBone bakedBone;
        private final NanoGeoBone sourceBone;

        private ResolvedBoneBinding(String boneName,
                                    int boneId,
                                    BonePoseBinding binding,
                                    NanoGeoBakedModel.NanoGeoBakedBone bakedBone,
                                    NanoGeoBone sourceBone) {
            this.boneName = boneName;
            this.boneId = boneId;
            this.binding = binding;
            this.bakedBone = bakedBone;
            this.sourceBone = sourceBone;
        }
    }
}
