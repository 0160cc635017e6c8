// Stand-in for Forge's RegisterClientReloadListenersEvent: collects the client resource reload listeners.
package net.minecraftforge.client.event;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.List;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(PreparableReloadListener listener) {
        // Only collects the listener; Forge's event adds it to the resource manager.
        listeners.add(listener);
    }

    public List<PreparableReloadListener> getListeners() {
        return List.copyOf(listeners);
    }
}
