// Stand-in for Paper's org.bukkit.plugin.PluginManager (not the real API): the loaded plug-ins and their event handlers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler settings) {}

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public List<Plugin> getPlugins() { return new ArrayList<>(plugins.values()); }

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getDescription().getName(), plugin); }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods count here, while Bukkit also registers the listener class's own
        // non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null && method.getParameterCount() == 1) handlers.add(new Handler(listener, method, settings));
        }
        handlers.sort(Comparator.comparing(h -> h.settings().priority()));
    }

    /** Handlers of the event's own class, LOWEST first and MONITOR last. */
    public void callEvent(Event event) {
        for (Handler h : handlers) {
            if (h.method().getParameterTypes()[0] != event.getClass()) continue;
            if (h.settings().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                // Unlike Bukkit, which logs a failing handler and goes on, this stops the event
                // and throws to the caller.
                throw new IllegalStateException("Handler " + h.method().getName() + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
