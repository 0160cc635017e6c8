// Stand-in for TACZ's GunDisplay: a gun's display file, with its HUD texture.
package com.tacz.guns.client.resource.pojo.display.gun;

import net.minecraft.resources.ResourceLocation;

public class GunDisplay {
    private final ResourceLocation hudTextureLocation;

    public GunDisplay(ResourceLocation hudTextureLocation) {
        this.hudTextureLocation = hudTextureLocation;
    }

    public ResourceLocation getHudTextureLocation() {
        return hudTextureLocation;
    }
}
