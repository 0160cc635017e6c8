// Stand-in for Forge's CapabilityManager: one Capability per interface name, registered by the event.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

public final class CapabilityManager {
    private static final Map<String, Capability<?>> CAPABILITIES = new HashMap<>();

    private CapabilityManager() {
    }

    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return get(token.getType());
    }

    @SuppressWarnings("unchecked")
    static synchronized <T> Capability<T> get(String name) {
        return (Capability<T>) CAPABILITIES.computeIfAbsent(name, Capability::new);
    }
}
