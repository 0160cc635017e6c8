// Stand-in for Forge's ForgeRegistries; registries named by a vanilla key are looked up through byKey.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

import java.util.HashMap;
import java.util.Map;

public final class ForgeRegistries {
    private static final Map<ResourceLocation, ForgeRegistry<?>> BY_NAME = new HashMap<>();

    /**
     * Only items, sound events and entity types are defined here, while Forge's ForgeRegistries
     * holds many more, such as BLOCKS.
     */
    public static final IForgeRegistry<Item> ITEMS = create("item");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = create("sound_event");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = create("entity_type");

    private ForgeRegistries() {
    }

    private static <V> ForgeRegistry<V> create(String name) {
        ForgeRegistry<V> registry = new ForgeRegistry<>(new ResourceLocation(name));
        BY_NAME.put(registry.getRegistryName(), registry);
        return registry;
    }

    public static synchronized java.util.List<ForgeRegistry<?>> all() {
        return java.util.List.copyOf(BY_NAME.values());
    }

    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> byKey(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) BY_NAME.computeIfAbsent(key.m_135782_(), ForgeRegistry::new);
    }
}
