// Stand-in for Forge's IForgeRegistry: values by id.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.Set;

/**
 * Forge's IForgeRegistry declares many more methods.
 */
public interface IForgeRegistry<V> {
    ResourceLocation getRegistryName();

    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation key);

    Collection<V> getValues();

    Set<ResourceLocation> getKeys();
}
