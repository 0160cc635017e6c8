/*
 * Armor item that hands its client rendering setup to client-only code and picks its armor texture
 * path per side. On the client, a debug config choice selects either the base texture or a UV
 * gradient test texture, and the chosen path is then passed through a shaderpack texture resolver.
 * On the dedicated server the base texture path is returned unchanged.
 */
package io.github.zenritor.crysismod.nanosuit.item;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoArmorClientExtensions;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientConfig;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoShaderpackStableTextures;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;

public class ExperimentalNanoGeoArmorItem extends ArmorItem {

    private static final String BASE_TEXTURE = "crysismod:textures/armor/nanosuit_texture.png";
    private static final String UV_DEBUG_GRADIENT_TEXTURE = "crysismod:textures/armor/nanosuit_uv_gradient_test.png";

    public ExperimentalNanoGeoArmorItem(ArmorMaterial material, ArmorItem.Type slot, Item.Properties properties) {
        super(material, slot, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // DistExecutor keeps the client-only extension class from being loaded on a dedicated
        // server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NanoGeoArmorClientExtensions.initialize(consumer));
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // The nested supplier form defers class loading, so the client resolver and config classes
        // are only touched on the client side.
        return DistExecutor.unsafeRunForDist(
            () -> ExperimentalNanoGeoArmorItem::resolveArmorTextureClient,
            () -> () -> BASE_TEXTURE
        );
    }

    private static String resolveArmorTextureClient() {
        String requestedTexture = NanoGeoClientConfig.nanoGeoDebugUseGradientArmorTexture()
            ? UV_DEBUG_GRADIENT_TEXTURE
            : BASE_TEXTURE;
        // The resolver's result is what gets returned, not the requested path itself.
        return NanoGeoShaderpackStableTextures.resolveArmorTexturePath(requestedTexture);
    }
}
