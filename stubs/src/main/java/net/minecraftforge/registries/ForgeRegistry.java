// Stand-in for Forge's registry implementation: an ordered id-to-value map.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();

    public ForgeRegistry(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return name;
    }

    public void register(ResourceLocation key, V value) {
        if (values.containsKey(key)) {
            throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        }
        values.put(key, value);
    }

    @Override
    public V getValue(ResourceLocation key) {
        return values.get(key);
    }

    @Override
    public ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> entry : values.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return values.containsKey(key);
    }

    @Override
    public Collection<V> getValues() {
        // This hands back the map's live, modifiable view, whereas Forge returns an unmodifiable
        // one.
        return values.values();
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return values.keySet();
    }
}
