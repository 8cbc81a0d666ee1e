// Stand-in for Forge's EventBus IEventBus: registers listeners and posts events to them.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers the static listeners of a Class, or the instance listeners of an object. */
    void register(Object target);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Removes what {@link #register} or {@link #addListener} added for this target or consumer. */
    void unregister(Object target);

    /** @return true when a cancelable event ends canceled */
    boolean post(Event event);
}
