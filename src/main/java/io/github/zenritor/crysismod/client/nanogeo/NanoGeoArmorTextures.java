/*
 * Holds the two texture locations in the crysismod namespace, one for the base armor and one for
 * the Armor Mode overlay; the private constructor keeps the class a holder for these constants
 * only.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import net.minecraft.resources.ResourceLocation;

public final class NanoGeoArmorTextures {
    public static final ResourceLocation BASE_ARMOR = new ResourceLocation("crysismod", "textures/armor/nanosuit_texture.png");
    public static final ResourceLocation ARMOR_MODE_OVERLAY = new ResourceLocation("crysismod", "textures/armor/nanosuit_armor_mode.png");

    private NanoGeoArmorTextures() {
    }
}
