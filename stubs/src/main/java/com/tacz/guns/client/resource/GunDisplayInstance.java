// Stand-in for TACZ's GunDisplayInstance: a gun's display as loaded, with its HUD texture.
package com.tacz.guns.client.resource;

import net.minecraft.resources.ResourceLocation;

public class GunDisplayInstance {
    private final ResourceLocation hudTexture;

    public GunDisplayInstance(ResourceLocation hudTexture) {
        this.hudTexture = hudTexture;
    }

    public ResourceLocation getHUDTexture() {
        return hudTexture;
    }
}
