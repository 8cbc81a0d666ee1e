// Stand-in for Forge's EventBus: keeps listeners by priority and calls those matching a posted event.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /** One listener: owner is the registered target (class or object) or the consumer given to addListener. */
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Object owner,
                            Consumer<Event> call) {
    }

    /** Sorted HIGHEST..LOWEST, registration order within a priority; replaced whole on every change. */
    private volatile List<Listener> listeners = List.of();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        List<Listener> found = new ArrayList<>();
        for (Method method : type.getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != isClass) continue;
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take exactly one Event");
            }
            method.setAccessible(true);
            Object receiver = isClass ? null : target;
            found.add(new Listener(subscribe.priority(), subscribe.receiveCanceled(), parameters[0], target,
                    event -> invoke(method, receiver, event)));
        }
        synchronized (this) {
            for (Listener listener : listeners) {
                if (listener.owner() == target) return; // already registered, as Forge ignores a second register
            }
            found.forEach(this::insert);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        Consumer<Event> call = event -> consumer.accept((T) event);
        synchronized (this) {
            insert(new Listener(priority, receiveCanceled, eventType, consumer, call));
        }
    }

    @Override
    public synchronized void unregister(Object target) {
        List<Listener> kept = new ArrayList<>(listeners);
        kept.removeIf(listener -> listener.owner() == target);
        listeners = Collections.unmodifiableList(kept);
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) { // a snapshot: changes made by listeners apply to the next post
            if (!listener.eventType().isAssignableFrom(event.getClass())) continue;
            if (event.isCanceled() && !listener.receiveCanceled()) continue;
            listener.call().accept(event);
        }
        return event.isCanceled();
    }

    /** Caller holds the lock: puts the listener after every listener of the same or a higher priority. */
    private void insert(Listener listener) {
        List<Listener> next = new ArrayList<>(listeners);
        int at = 0;
        while (at < next.size() && next.get(at).priority().ordinal() <= listener.priority().ordinal()) at++;
        next.add(at, listener);
        listeners = Collections.unmodifiableList(next);
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) throw runtime;
            if (cause instanceof Error error) throw error;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call listener " + method, e);
        }
    }
}
