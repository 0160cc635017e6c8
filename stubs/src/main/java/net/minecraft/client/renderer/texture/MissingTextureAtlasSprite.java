// Stand-in for Minecraft's MissingTextureAtlasSprite: the id of the missing (checker) texture.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class MissingTextureAtlasSprite {
    private static final ResourceLocation MISSING_TEXTURE_LOCATION = new ResourceLocation("minecraft", "missingno");

    private MissingTextureAtlasSprite() {
    }

    public static ResourceLocation m_118071_() {
        return MISSING_TEXTURE_LOCATION;
    }
}
