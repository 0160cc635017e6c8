/*
 * Holds fixed lookup tables for humanoid geo bones: which armor bones each equipment slot shows,
 * which bones stay visible for each arm in first person, and which rest-pose bones follow which
 * HumanoidPart with what offset. The static initializer fills the tables once. They are handed out
 * as immutable sets and unmodifiable maps, so all callers share the same instances and cannot
 * change them.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.EquipmentSlot;

public final class NanoGeoHumanoidBoneMapper {

    public enum HumanoidPart {
        HEAD,
        BODY,
        RIGHT_ARM,
        LEFT_ARM,
        RIGHT_LEG,
        LEFT_LEG
    }

    /**
     * The offsets mirror across sides: the arms use xOffset 5 and -5 with yBase 2, the legs use 2
     * and -2 with yBase 12, and head and body both use 0.
     */
    public record BonePoseBinding(HumanoidPart part, float xOffset, float yBase) {
    }

    private static final Map<EquipmentSlot, Set<String>> SLOT_VISIBLE_BONES;

    /**
     * Each first-person set pairs the biped arm bone with its armor bone, so the arm and the armor
     * over it show together.
     */
    private static final Set<String> FPV_RIGHT_ARM_VISIBLE_BONES = Set.of("bipedRightArm", "armorRightArm");
    private static final Set<String> FPV_LEFT_ARM_VISIBLE_BONES = Set.of("bipedLeftArm", "armorLeftArm");

    // Bone name → humanoid part binding table.
    private static final Map<String, BonePoseBinding> BONE_BINDINGS;

    static {
        // Only HEAD, CHEST, LEGS and FEET get entries; any other slot, such as MAINHAND, falls to
        // the empty set in visibleBonesForSlot. CHEST covers both arm armor bones as well as
        // armorBody.
        Map<EquipmentSlot, Set<String>> slotBones = new EnumMap<>(EquipmentSlot.class);
        slotBones.put(EquipmentSlot.HEAD, Set.of("armorHead"));
        slotBones.put(EquipmentSlot.CHEST, Set.of("armorBody", "armorRightArm", "armorLeftArm"));
        slotBones.put(EquipmentSlot.LEGS, Set.of("armorRightLeg", "armorLeftLeg"));
        slotBones.put(EquipmentSlot.FEET, Set.of("armorRightBoot", "armorLeftBoot"));
        SLOT_VISIBLE_BONES = Collections.unmodifiableMap(slotBones);

        // Map rest-pose bones to HumanoidPart with their X offset and Y base.
        Map<String, BonePoseBinding> bindings = new HashMap<>();
        bindings.put("bipedHead", new BonePoseBinding(HumanoidPart.HEAD, 0.0f, 0.0f));
        bindings.put("bipedBody", new BonePoseBinding(HumanoidPart.BODY, 0.0f, 0.0f));
        bindings.put("bipedRightArm", new BonePoseBinding(HumanoidPart.RIGHT_ARM, 5.0f, 2.0f));
        bindings.put("bipedLeftArm", new BonePoseBinding(HumanoidPart.LEFT_ARM, -5.0f, 2.0f));
        bindings.put("bipedRightLeg", new BonePoseBinding(HumanoidPart.RIGHT_LEG, 2.0f, 12.0f));
        bindings.put("bipedLeftLeg", new BonePoseBinding(HumanoidPart.LEFT_LEG, -2.0f, 12.0f));
        BONE_BINDINGS = Collections.unmodifiableMap(bindings);
    }

    private NanoGeoHumanoidBoneMapper() {
    }

    public static Set<String> visibleBonesForSlot(EquipmentSlot slot) {
        return SLOT_VISIBLE_BONES.getOrDefault(slot, Set.of());
    }

    public static Map<EquipmentSlot, Set<String>> slotVisibilityMap() {
        return SLOT_VISIBLE_BONES;
    }

    public static Set<String> visibleBonesForFirstPersonRightArm() {
        return FPV_RIGHT_ARM_VISIBLE_BONES;
    }

    public static Set<String> visibleBonesForFirstPersonLeftArm() {
        return FPV_LEFT_ARM_VISIBLE_BONES;
    }

    /**
     * Returns the binding for the given bone name, or {@code null} if the bone has no binding.
     */
    public static BonePoseBinding bindingForBone(String boneName) {
        // Only the six biped bones are bound; armor bone names such as armorHead return null.
        return BONE_BINDINGS.get(boneName);
    }

    /**
     * Returns the full binding table (bone name → part/offset).
     */
    public static Map<String, BonePoseBinding> bindings() {
        return BONE_BINDINGS;
    }
}
