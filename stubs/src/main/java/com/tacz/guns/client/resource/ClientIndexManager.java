// Stand-in for TACZ's ClientIndexManager: a gun stack's display.
package com.tacz.guns.client.resource;

import com.tacz.guns.GunMod;
import com.tacz.guns.api.item.IGun;
import net.minecraft.world.item.ItemStack;

import java.util.Optional;

public final class ClientIndexManager {
    private ClientIndexManager() {
    }

    public static Optional<GunDisplayInstance> getGunDisplay(ItemStack stack) {
        return IGun.getIGunOrNull(stack) == null ? Optional.empty() : Optional.of(new GunDisplayInstance(GunMod.HUD_TEXTURE));
    }
}
