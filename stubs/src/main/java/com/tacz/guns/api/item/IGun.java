// Stand-in for TACZ's IGun: a gun item, read per stack.
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    /** The stack's item as a gun, or null. */
    static IGun getIGunOrNull(ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof IGun gun ? gun : null;
    }

    ResourceLocation getGunId(ItemStack gun);

    ResourceLocation getGunDisplayId(ItemStack gun);

    int getCurrentAmmoCount(ItemStack gun);

    boolean useDummyAmmo(ItemStack gun);

    int getDummyAmmoAmount(ItemStack gun);
}
