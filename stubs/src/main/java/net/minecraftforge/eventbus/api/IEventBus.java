// Stand-in for Forge's event bus interface: listeners by consumer, object or class, and post.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    void register(Object target);

    void unregister(Object target);

    boolean post(Event event);
}
