// Stand-in for TACZ's IAmmoBox: an ammo box item. No item of the stand-in is one.
package com.tacz.guns.api.item;

import net.minecraft.world.item.ItemStack;

public interface IAmmoBox {
    boolean isAmmoBoxOfGun(ItemStack gun, ItemStack box);

    int getAmmoCount(ItemStack box);

    boolean isCreative(ItemStack box);

    boolean isAllTypeCreative(ItemStack box);
}
