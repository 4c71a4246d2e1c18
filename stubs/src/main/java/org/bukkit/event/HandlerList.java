// Stand-in for Paper's org.bukkit.event.HandlerList: the registered @EventHandler methods, by listener.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HandlerList {
    private static final Map<Listener, List<Method>> HANDLERS = new LinkedHashMap<>();

    private HandlerList() {
    }

    /** Registers every public one-argument method of the listener that carries {@link EventHandler}. */
    public static synchronized void register(Listener listener) {
        List<Method> methods = new ArrayList<>();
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

    /** Calls each registered handler whose parameter accepts the event, in registration order; a failing one is reported. */
    public static void call(Event event) {
        Map<Listener, List<Method>> snapshot;
        synchronized (HandlerList.class) {
            snapshot = new LinkedHashMap<>(HANDLERS);
        }
        for (Map.Entry<Listener, List<Method>> entry : snapshot.entrySet()) {
            for (Method method : entry.getValue()) {
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                try {
                    method.invoke(entry.getKey(), event);
                } catch (InvocationTargetException | IllegalAccessException exception) {
                    System.err.println("Could not pass event " + event.getClass().getSimpleName() + " to "
                            + entry.getKey().getClass().getName());
                    (exception.getCause() == null ? exception : exception.getCause()).printStackTrace();
                }
            }
        }
    }
}
