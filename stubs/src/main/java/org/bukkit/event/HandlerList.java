// Stand-in for Paper's org.bukkit.event.HandlerList: the registered @EventHandler methods, by listener.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HandlerList {
    /**
     * One map for all event types; Bukkit keeps one list per event class.
     */
    private static final Map<Listener, List<Method>> HANDLERS = new LinkedHashMap<>();

    private HandlerList() {
    }

    /** Registers every public one-argument method of the listener that carries {@link EventHandler}. */
    public static synchronized void register(Listener listener) {
        List<Method> methods = new ArrayList<>();
        // Bukkit also takes private declared handler methods; only public ones here.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                methods.add(method);
            }
        }
        HANDLERS.put(listener, methods);
    }

    public static synchronized void unregisterAll(Listener listener) {
        HANDLERS.remove(listener);
    }

    public static synchronized void unregisterAll() {
        HANDLERS.clear();
    }

    /**
     * Calls each registered handler whose parameter accepts the event, by priority, then in registration order;
     * once the event is cancelled, handlers marked ignoreCancelled are skipped. A failing one is reported.
     */
    public static void call(Event event) {
        List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
        synchronized (HandlerList.class) {
            HANDLERS.forEach((listener, methods) -> methods.forEach(method -> handlers.add(Map.entry(listener, method))));
        }
        handlers.sort(Comparator.comparing(handler -> handler.getValue().getAnnotation(EventHandler.class).priority()));
        for (Map.Entry<Listener, Method> handler : handlers) {
            Method method = handler.getValue();
            if (!method.getParameterTypes()[0].isInstance(event) || method.getAnnotation(EventHandler.class).ignoreCancelled()
                    && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                method.invoke(handler.getKey(), event);
            } catch (InvocationTargetException | IllegalAccessException exception) {
                System.err.println("Could not pass event " + event.getClass().getSimpleName() + " to "
                        + handler.getKey().getClass().getName());
                (exception.getCause() == null ? exception : exception.getCause()).printStackTrace();
            }
        }
    }
}
