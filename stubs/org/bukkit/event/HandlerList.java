// Stand-in for the Bukkit API's org.bukkit.event.HandlerList (no Minecraft server here).
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.plugin.Plugin;

/**
 * Events may keep one of these as in Bukkit; the registered handlers themselves are kept here in one
 * list for all event types, and an event reaches every handler whose parameter type it is.
 */
public class HandlerList {
	private static final List<Registered> handlers = new ArrayList<>();

	public record Registered(Listener listener, Plugin plugin, Method method, EventPriority priority, boolean ignoreCancelled) {
	}

	public static synchronized void register(Registered handler) {
		handlers.add(handler);
	}

	/** The handlers the event goes to, lowest priority first (in order of registration within a priority). */
	public static synchronized List<Registered> handlersFor(Event event) {
		List<Registered> list = new ArrayList<>();
		for (Registered h : handlers) {
			if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
			list.add(h);
		}
		list.sort(Comparator.comparing(Registered::priority));
		return list;
	}

	public static synchronized void unregisterAll(Plugin plugin) {
		handlers.removeIf(h -> h.plugin() == plugin);
	}

	public static synchronized void unregisterAll(Listener listener) {
		handlers.removeIf(h -> h.listener() == listener);
	}
}
