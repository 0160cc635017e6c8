// Stand-in for TACZ's ClientAssetsManager: the gun displays by display id; it knows the stand-in's one gun.
package com.tacz.guns.client.resource;

import com.tacz.guns.GunMod;
import com.tacz.guns.client.resource.pojo.display.gun.GunDisplay;
import net.minecraft.resources.ResourceLocation;

public class ClientAssetsManager {
    public static final ClientAssetsManager INSTANCE = new ClientAssetsManager();

    public GunDisplay getGunDisplay(ResourceLocation displayId) {
        return GunMod.GUN_DISPLAY_ID.equals(displayId) ? new GunDisplay(GunMod.HUD_TEXTURE) : null;
    }
}
