/*
 * Registers the four nanosuit armor items under "crysismod" through a Forge deferred register.
 * Each entry supplies a new ExperimentalNanoGeoArmorItem built from the netherite armor material,
 * its armor slot type and default item properties. The suppliers run only at registration time,
 * and other code, such as the creative tab, reaches the items through each registry object's
 * get().
 */
package io.github.zenritor.crysismod.registry;

import io.github.zenritor.crysismod.nanosuit.item.ExperimentalNanoGeoArmorItem;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "crysismod");

    /**
     * Only the ArmorItem.Type and the registry name differ between the four entries; the material
     * and the plain Item.Properties are the same for each.
     */
    public static final RegistryObject<Item> NANOGEO_NANOSUIT_HELMET = ITEMS.register("nanogeo_nanosuit_helmet",
            () -> new ExperimentalNanoGeoArmorItem(
                    ArmorMaterials.NETHERITE,
                    ArmorItem.Type.HELMET,
                    new Item.Properties()));

    /**
     * Every supplier creates its own Properties object, so no item shares mutable settings with
     * another.
     */
    public static final RegistryObject<Item> NANOGEO_NANOSUIT_CHESTPLATE = ITEMS.register("nanogeo_nanosuit_chestplate",
            () -> new ExperimentalNanoGeoArmorItem(
                    ArmorMaterials.NETHERITE,
                    ArmorItem.Type.CHESTPLATE,
                    new Item.Properties()));

    public static final RegistryObject<Item> NANOGEO_NANOSUIT_LEGGINGS = ITEMS.register("nanogeo_nanosuit_leggings",
            () -> new ExperimentalNanoGeoArmorItem(
                    ArmorMaterials.NETHERITE,
                    ArmorItem.Type.LEGGINGS,
                    new Item.Properties()));

    public static final RegistryObject<Item> NANOGEO_NANOSUIT_BOOTS = ITEMS.register("nanogeo_nanosuit_boots",
            () -> new ExperimentalNanoGeoArmorItem(
                    ArmorMaterials.NETHERITE,
                    ArmorItem.Type.BOOTS,
                    new Item.Properties()));

    private ModItems() {
    }
}
