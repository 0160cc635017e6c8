/*
 * Renders each NanoGeo armour piece the way the armour layer does and records the vertices it
 * emits. Each slot's item must supply a NanoGeo renderer through its client extension. That
 * renderer must draw exactly the bones mapped to its slot, which the test proves by comparing
 * sorted texture coordinates with those of the baked model. A second pass turns the wearer's head
 * and checks that only the helmet's vertex positions change. The host is started once for the
 * class so the model is loaded and baked first.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.zenritor.crysismod.nanosuit.NanosuitMode;
import io.github.zenritor.crysismod.nanosuit.item.ExperimentalNanoGeoArmorItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NanoGeoArmorItemRenderTest {
    /**
     * Expected bones per slot; these cover 8 of the model's 14 bones.
     */
    private static final Map<EquipmentSlot, Set<String>> SLOT_BONES = Map.of(
            EquipmentSlot.HEAD, Set.of("armorHead"),
            EquipmentSlot.CHEST, Set.of("armorBody", "armorRightArm", "armorLeftArm"),
            EquipmentSlot.LEGS, Set.of("armorRightLeg", "armorLeftLeg"),
            EquipmentSlot.FEET, Set.of("armorRightBoot", "armorLeftBoot"));

    @BeforeAll
    static void host() throws Exception {
        NanoGeoTestHost.start();
    }

    @Test
    void eachArmourItemDrawsOnlyItsSlotBonesPosedFromTheWearer() {
        // The cache holds the model only after the host's reload has baked it, so a null here
        // fails the test before any drawing.
        NanoGeoBakedModel model = NanoGeoBakedModelCache.INSTANCE.getBakedModelOrNull(NanoGeoTestHost.MODEL);
        assertNotNull(model, "the shipped model loads and bakes on reload");
        assertEquals(14, model.boneCount());

        LocalPlayer player = NanoGeoTestHost.suitedPlayer(NanosuitMode.NONE, 100.0F);
        // A plain humanoid model built from a baked layer stands in as the wearer whose pose the
        // armour copies.
        HumanoidModel<LivingEntity> wearer = new HumanoidModel<>(Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171162_));
        // Comparing sorted UV strings, not vertices, makes the check independent of draw order and
        // of posing. A missing or extra bone changes the list.
        for (EquipmentSlot slot : SLOT_BONES.keySet()) {
            List<float[]> drawn = draw(player, slot, wearer);
            assertEquals(uvsOf(model, SLOT_BONES.get(slot)), uvsOf(drawn), "bones drawn for " + slot);
        }

        // The helmet follows the wearer's head; the chestplate does not move with it.
        List<float[]> headBefore = draw(player, EquipmentSlot.HEAD, wearer);
        List<float[]> chestBefore = draw(player, EquipmentSlot.CHEST, wearer);
        // Turns one part of the wearer model by 0.6 so that pieces posed from it move; this change
        // is not undone afterwards.
        wearer.f_102808_.f_104203_ = 0.6F;
        List<float[]> headAfter = draw(player, EquipmentSlot.HEAD, wearer);
        List<float[]> chestAfter = draw(player, EquipmentSlot.CHEST, wearer);
        assertFalse(samePositions(headBefore, headAfter), "helmet is posed from the wearer's head");
        assertEquals(true, samePositions(chestBefore, chestAfter));
    }

    /**
     * The player from the host is expected to wear a NanoGeo armour item in every slot. The cast
     * checks fail otherwise, before any drawing.
     */
    private static List<float[]> draw(LocalPlayer player, EquipmentSlot slot, HumanoidModel<LivingEntity> wearer) {
        ItemStack stack = player.m_6844_(slot);
        assertInstanceOf(ExperimentalNanoGeoArmorItem.class, stack.m_41720_());
        // The armour layer asks the item's client extension for the model, as Forge does.
        HumanoidModel<?> armour = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, slot, wearer);
        assertInstanceOf(NanoGeoArmorRenderer.class, armour);
        RecordingVertexConsumer buffer = new RecordingVertexConsumer();
        // Draws with an identity pose, a fixed light value, no overlay and opaque white colour.
        // Only the recorded vertices matter.
        armour.m_7695_(new PoseStack(), buffer, 0xF000F0, 0, 1.0F, 1.0F, 1.0F, 1.0F);
        return buffer.vertices;
    }

    /**
     * Takes the four (u, v) pairs each baked quad stores in its eight-float UV array. These are
     * the same pairs a drawn quad emits, one per vertex.
     */
    private static List<String> uvsOf(NanoGeoBakedModel model, Set<String> boneNames) {
        List<String> uvs = new ArrayList<>();
        for (String name : boneNames) {
            for (NanoGeoBakedModel.NanoGeoBakedCube cube : model.bakedBonesByName().get(name).cubes()) {
                for (NanoGeoBakedModel.NanoGeoBakedQuad quad : cube.quads()) {
                    // Each UV pair is formatted to 4 decimals so small float differences between
                    // the baked model and the drawn output do not break equality.
                    for (int i = 0; i < 8; i += 2) {
                        uvs.add(String.format("%.4f,%.4f", quad.uvs()[i], quad.uvs()[i + 1]));
                    }
                }
            }
        }
        // Sorting with natural order turns both lists into comparable multisets.
        uvs.sort(null);
        return uvs;
    }

    private static List<String> uvsOf(List<float[]> vertices) {
        List<String> uvs = new ArrayList<>();
        for (float[] vertex : vertices) {
            // Recorded vertices hold the position in slots 0 to 2 and the texture coordinates in
            // slots 3 and 4.
            uvs.add(String.format("%.4f,%.4f", vertex[3], vertex[4]));
        }
        uvs.sort(null);
        return uvs;
    }

    /**
     * Compares only positions, vertex by vertex in draw order, within 1e-5. Lists of different
     * lengths never match.
     */
    private static boolean samePositions(List<float[]> a, List<float[]> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            for (int k = 0; k < 3; k++) {
                if (Math.abs(a.get(i)[k] - b.get(i)[k]) > 1.0e-5F) {
                    return false;
                }
            }
        }
        return true;
    }
}
