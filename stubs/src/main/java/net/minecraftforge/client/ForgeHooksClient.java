// Stand-in for Forge's ForgeHooksClient: the first-person arm hook posts RenderArmEvent (true when it was canceled);
// the armour hooks ask the item for its armour model and texture; the FOV hook posts ComputeFovModifierEvent.
package net.minecraftforge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;

public final class ForgeHooksClient {
    private ForgeHooksClient() {
    }

    public static boolean renderSpecificFirstPersonArm(PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight,
                                                       AbstractClientPlayer player, HumanoidArm arm) {
        return MinecraftForge.EVENT_BUS.post(new RenderArmEvent(poseStack, multiBufferSource, packedLight, player, arm));
    }

    /** The item's armour model; a replacement takes the default model's pose and part visibility. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Model getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        // Asks the item for its humanoid armour model directly, while Forge asks for its generic
        // armour model, which an item may replace.
        HumanoidModel replacement = IClientItemExtensions.of(stack).getHumanoidArmorModel(entity, stack, slot, original);
        if (replacement != original) {
            ((HumanoidModel) original).m_102872_(replacement);
            replacement.f_102808_.f_104207_ = original.f_102808_.f_104207_;
            replacement.f_102809_.f_104207_ = original.f_102809_.f_104207_;
            replacement.f_102810_.f_104207_ = original.f_102810_.f_104207_;
            replacement.f_102811_.f_104207_ = original.f_102811_.f_104207_;
            replacement.f_102812_.f_104207_ = original.f_102812_.f_104207_;
            replacement.f_102813_.f_104207_ = original.f_102813_.f_104207_;
            replacement.f_102814_.f_104207_ = original.f_102814_.f_104207_;
        }
        return replacement;
    }

    /** The texture the item names for this slot, or the default. */
    public static String getArmorTexture(Entity entity, ItemStack stack, String defaultTexture, EquipmentSlot slot, String type) {
        String texture = stack.m_41720_().getArmorTexture(stack, entity, slot, type);
        return texture != null ? texture : defaultTexture;
    }

    public static float getFieldOfViewModifier(Player player, float fovModifier) {
        ComputeFovModifierEvent event = new ComputeFovModifierEvent(player, fovModifier);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getNewFovModifier();
    }
}
