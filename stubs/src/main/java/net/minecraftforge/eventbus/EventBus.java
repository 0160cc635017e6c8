// Stand-in for Forge's event bus implementation: dispatches posted events to listeners by type and priority.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private record Listener(Object owner, EventPriority priority, boolean receiveCanceled, Class<?> type, Type generic,
                            Consumer<Event> consumer, long order) {
    }

    private final List<Listener> listeners = new ArrayList<>();
    private long counter;

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        // Stores no event class, unlike Forge, which resolves the lambda's event type when it is
        // added; here such a listener is offered every posted event, and a failed cast inside it
        // is swallowed.
        add(consumer, priority, false, null, null, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(consumer, priority, receiveCanceled, eventType, null, consumer);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T extends Event> void add(Object owner, EventPriority priority, boolean receiveCanceled, Class<?> type, Type generic, Consumer<T> consumer) {
        listeners.add(new Listener(owner, priority, receiveCanceled, type, generic, (Consumer<Event>) consumer, counter++));
    }

    @Override
    public void register(Object target) {
        // Registering the same target twice adds its listeners twice, unlike Forge, which ignores
        // a target it already holds.
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method method : cls.getMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || Modifier.isStatic(method.getModifiers()) != isClass) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Listener " + method + " must take exactly one event");
            }
            Type genericParam = method.getGenericParameterTypes()[0];
            Type generic = genericParam instanceof ParameterizedType p ? p.getActualTypeArguments()[0] : null;
            method.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(target, annotation.priority(), annotation.receiveCanceled(), method.getParameterTypes()[0], generic, event -> {
                try {
                    method.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException re) {
                        throw re;
                    }
                    if (e.getCause() instanceof Error err) {
                        throw err;
                    }
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }

    @Override
    public synchronized void unregister(Object target) {
        listeners.removeIf(listener -> listener.owner == target);
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
        for (Listener listener : snapshot) {
            if (listener.type != null && !listener.type.isInstance(event)) {
                continue;
            }
            // Passes an event whose generic type is the listener's class or a subclass of it, and
            // passes any parameterized filter, whereas Forge delivers only on an exactly equal
            // generic type.
            if (listener.generic != null && event instanceof GenericEvent<?> generic
                    && !(listener.generic instanceof Class<?> c && c.isAssignableFrom((Class<?>) generic.getGenericType()))
                    && !(listener.generic instanceof ParameterizedType)) {
                continue;
            }
            if (event.isCanceled() && !listener.receiveCanceled) {
                continue;
            }
            if (listener.type != null) {
                listener.consumer.accept(event);
            } else {
                acceptUntyped(listener, event);
            }
        }
        return event.isCanceled();
    }

    /**
     * A consumer given without its event class: the lambda's own cast tells whether it takes this event.
     */
    private static void acceptUntyped(Listener listener, Event event) {
        try {
            listener.consumer.accept(event);
        } catch (ClassCastException e) {
            // The lambda's class is hidden from stack traces, so its own cast shows up as thrown here.
            StackTraceElement[] trace = e.getStackTrace();
            if (trace.length > 0 && !trace[0].getClassName().contains("$$Lambda")
                    && !trace[0].getClassName().equals(EventBus.class.getName())) {
                throw e;
            }
        }
    }
}
