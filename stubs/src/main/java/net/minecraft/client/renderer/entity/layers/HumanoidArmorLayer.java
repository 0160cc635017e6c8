// Stand-in for Minecraft's HumanoidArmorLayer: draws each worn armour piece with the model and the texture that
// Forge's hooks give for the item (its client extension's model, posed like the parent; its armour texture).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

import java.util.Locale;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private final A innerModel;
    private final A outerModel;

    public HumanoidArmorLayer(RenderLayerParent<T, M> parent, A innerModel, A outerModel) {
        super(parent);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity, float limbSwing,
                        float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD}) {
            renderArmorPiece(poseStack, bufferSource, entity, slot, packedLight, slot == EquipmentSlot.LEGS ? innerModel : outerModel);
        }
    }

    private void renderArmorPiece(PoseStack poseStack, MultiBufferSource bufferSource, T entity, EquipmentSlot slot, int packedLight, A model) {
        ItemStack stack = entity.m_6844_(slot);
        if (!(stack.m_41720_() instanceof ArmorItem armor) || armor.m_40402_() != slot) {
            return;
        }
        m_117386_().m_102872_(model);
        setPartVisibility(model, slot);
        Model armorModel = ForgeHooksClient.getArmorModel(entity, stack, slot, model);
        // Each piece gets one pass here. The game also tints dyed armour, draws its overlay layer,
        // draws trims and draws the enchantment glint.
        armorModel.m_7695_(poseStack, bufferSource.m_6299_(RenderType.m_110431_(armorResource(entity, stack, slot, armor))),
                packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    private void setPartVisibility(A model, EquipmentSlot slot) {
        model.m_8009_(false);
        switch (slot) {
            case HEAD -> {
                model.f_102808_.f_104207_ = true;
                model.f_102809_.f_104207_ = true;
            }
            case CHEST -> {
                model.f_102810_.f_104207_ = true;
                model.f_102811_.f_104207_ = true;
                model.f_102812_.f_104207_ = true;
            }
            case LEGS -> {
                model.f_102810_.f_104207_ = true;
                model.f_102813_.f_104207_ = true;
                model.f_102814_.f_104207_ = true;
            }
            default -> {
                model.f_102813_.f_104207_ = true;
                model.f_102814_.f_104207_ = true;
            }
        }
    }

    /** The material's layer texture, unless the item names its own through Forge's hook. */
    private static ResourceLocation armorResource(LivingEntity entity, ItemStack stack, EquipmentSlot slot, ArmorItem armor) {
        ResourceLocation material = new ResourceLocation(armor.m_40401_().m_6082_());
        String texture = String.format(Locale.ROOT, "%s:textures/models/armor/%s_layer_%d.png", material.m_135827_(),
                material.m_135815_(), slot == EquipmentSlot.LEGS ? 2 : 1);
        return new ResourceLocation(ForgeHooksClient.getArmorTexture(entity, stack, texture, slot, null));
    }
}
