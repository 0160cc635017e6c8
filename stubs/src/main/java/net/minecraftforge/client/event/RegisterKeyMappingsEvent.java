// Stand-in for Forge's RegisterKeyMappingsEvent: collects the mod's key mappings.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.List;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> registered = new ArrayList<>();

    public void register(KeyMapping mapping) {
        // The mapping is only kept in this list; Forge also adds it to the game options' key
        // mappings.
        registered.add(mapping);
    }

    public List<KeyMapping> getRegistered() {
        return List.copyOf(registered);
    }
}
