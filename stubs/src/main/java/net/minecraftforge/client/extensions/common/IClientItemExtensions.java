// Stand-in for Forge's IClientItemExtensions: what an item changes about its rendering.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    static IClientItemExtensions of(ItemStack stack) {
        return stack.m_41619_() || !(stack.m_41720_().getRenderPropertiesInternal() instanceof IClientItemExtensions extensions)
                ? DEFAULT : extensions;
    }

    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
        return original;
    }

    /** The item's own renderer, or null for none. */
    default net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // This stub returns null; Forge's default returns the shared block-entity renderer.
        return null;
    }
}
