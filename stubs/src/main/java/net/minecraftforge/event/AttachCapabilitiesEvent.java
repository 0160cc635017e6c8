// Stand-in for Forge's AttachCapabilitiesEvent, posted when an entity (or other provider) is created.
package net.minecraftforge.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.eventbus.api.GenericEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttachCapabilitiesEvent<T> extends GenericEvent<T> {
    private final T object;
    private final Map<ResourceLocation, ICapabilityProvider> caps = new LinkedHashMap<>();
    private final List<Runnable> listeners = new ArrayList<>();

    public AttachCapabilitiesEvent(Class<T> type, T object) {
        super(type);
        this.object = object;
    }

    public T getObject() {
        return object;
    }

    public void addCapability(ResourceLocation key, ICapabilityProvider cap) {
        if (caps.containsKey(key)) {
            throw new IllegalStateException("Duplicate Capability Key: " + key + " " + cap);
        }
        caps.put(key, cap);
    }

    /**
     * Returns the writable map itself, and getListeners returns the list itself, unlike Forge,
     * which hands out unmodifiable views of both.
     */
    public Map<ResourceLocation, ICapabilityProvider> getCapabilities() {
        return caps;
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public List<Runnable> getListeners() {
        return listeners;
    }
}
