// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

import java.util.function.Consumer;

/**
 * Durability passed to m_41503_ is ignored here and only the stack size drops to 1, whereas
 * Minecraft also stores it as the maximum damage.
 */
public class Item implements ItemLike {
    private final Properties properties;
    private ResourceLocation registryName;

    public Item(Properties properties) {
        this.properties = properties;
        initializeClient(extensions -> clientExtensions = extensions);
    }

    private Object clientExtensions;

    /** Forge's hook: the item hands its client extensions (such as a custom armour model) to the consumer. */
    public void initializeClient(Consumer<net.minecraftforge.client.extensions.common.IClientItemExtensions> consumer) {
    }

    public String getArmorTexture(ItemStack stack, net.minecraft.world.entity.Entity entity, net.minecraft.world.entity.EquipmentSlot slot, String type) {
        return null;
    }

    public Object getRenderPropertiesInternal() {
        return clientExtensions;
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    public int m_41459_() {
        return properties.maxStackSize;
    }

    public ResourceLocation registryName() {
        return registryName;
    }

    public void setRegistryName(ResourceLocation name) {
        registryName = name;
    }

    @Override
    public String toString() {
        return registryName == null ? super.toString() : registryName.toString();
    }

    public static class Properties {
        int maxStackSize = 64;

        public Properties m_41487_(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties m_41503_(int durability) {
            maxStackSize = 1;
            return this;
        }
    }
}
