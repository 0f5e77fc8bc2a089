// Stand-in for Forge's event bus: delivers by priority to listeners of the event's type or a
// supertype; a cancelled event reaches only listeners that receive cancelled events.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    /** A null type stands for a lambda, whose event type can't be read at run time. */
    private record Listener(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {}

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public synchronized void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        Object receiver = statics ? null : target;
        for (Method method : owner.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            // Forge throws IllegalArgumentException for a @SubscribeEvent method that does not
            // take exactly one parameter; this stub skips such a method silently, and also skips
            // any method whose static modifier does not match the target.
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            listeners.add(new Listener(target, method.getParameterTypes()[0], subscribe.priority(), subscribe.receiveCanceled(), event -> {
                try {
                    method.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
    }

    @Override
    public synchronized void unregister(Object target) { listeners.removeIf(l -> l.owner().equals(target)); }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) { add(null, EventPriority.NORMAL, false, consumer); }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(eventType, priority, receiveCanceled, consumer);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T extends Event> void add(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
        listeners.add(new Listener(consumer, type, priority, receiveCanceled, event -> ((Consumer<Event>) consumer).accept(event)));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.sort(Comparator.comparing(Listener::priority));
        for (Listener listener : snapshot) {
            if (listener.type() != null && !listener.type().isInstance(event)) continue;
            if (event.isCanceled() && !listener.receiveCanceled()) continue;
            try {
                listener.call().accept(event);
            } catch (ClassCastException e) {
                if (listener.type() != null) throw e;
                // a lambda listener for another event type
            }
        }
        return event.isCanceled();
    }
}
