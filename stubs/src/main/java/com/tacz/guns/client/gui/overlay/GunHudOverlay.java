// Stand-in for TACZ's GunHudOverlay: its own HUD layer, one text line with the held gun's rounds, and the count of
// the inventory's ammo for a gun that it keeps.
package com.tacz.guns.client.gui.overlay;

import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IGun;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class GunHudOverlay {
    public static int cacheInventoryAmmoCount;

    private GunHudOverlay() {
    }

    public static void render(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.m_91087_();
        ItemStack stack = minecraft.f_91074_ == null ? ItemStack.f_41583_ : minecraft.f_91074_.m_21205_();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun != null) {
            graphics.m_280056_(minecraft.f_91062_, Integer.toString(gun.getCurrentAmmoCount(stack)),
                    minecraft.m_91268_().m_85445_() - 40, minecraft.m_91268_().m_85446_() - 30, 0xFFFFFFFF, true);
        }
    }

    /** Adds up the inventory's ammo for the gun into cacheInventoryAmmoCount. */
    public static void handleInventoryAmmo(ItemStack gun, Inventory inventory) {
        int total = 0;
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            // Counts only IAmmo stacks; TACZ's overlay also counts ammo boxes.
            if (stack.m_41720_() instanceof IAmmo ammo && ammo.isAmmoOfGun(gun, stack)) {
                total += stack.m_41613_();
            }
        }
        cacheInventoryAmmoCount = total;
    }
}
