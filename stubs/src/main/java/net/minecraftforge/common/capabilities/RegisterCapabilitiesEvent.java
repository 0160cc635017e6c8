// Stand-in for Forge's capability registration event, fired on the mod bus.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    public <T> void register(Class<T> type) {
        CapabilityManager.<T>get(type.getName()).markRegistered();
    }
}
