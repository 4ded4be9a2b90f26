// Stand-in for the Paper API's PluginManager: keeps the plug-ins and hands events to their @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private record Handler(JavaPlugin plugin, Listener listener, Method method, EventHandler annotation) { }

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        plugin.onEnable();
    }

    /** Disables the plug-ins, the last loaded first, and drops their listeners and tasks. */
    public void disablePlugins() {
        List<JavaPlugin> loaded = new ArrayList<>(plugins.values());
        Collections.reverse(loaded);
        for (JavaPlugin plugin : loaded) {
            plugin.onDisable();
            handlers.removeIf(handler -> handler.plugin == plugin);
            Bukkit.getScheduler().cancelTasks(plugin);
            plugins.remove(plugin.getName());
        }
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned, while Bukkit also registers private @EventHandler
        // methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) handlers.add(new Handler(plugin, listener, method, annotation));
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation.priority()));
    }

    /** Runs the handlers in priority order, skipping ignoreCancelled ones once cancelled; returns the event. */
    public <T extends Event> T callEvent(T event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            if (handler.annotation.ignoreCancelled() && event.isCancelled()) continue;
            // A handler's exception reaches the caller, where Bukkit logs it and goes on with the
            // other handlers.
            try {
                handler.method.invoke(handler.listener, event);
            } catch (ReflectiveOperationException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            }
        }
        // Bukkit's callEvent returns nothing.
        return event;
    }
}
