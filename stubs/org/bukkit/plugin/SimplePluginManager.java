// Stand-in for the Bukkit API's org.bukkit.plugin.SimplePluginManager (no Minecraft server here).
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import org.bukkit.Server;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class SimplePluginManager implements PluginManager {
	private final Server server;
	private final SimpleCommandMap commandMap;
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();

	public SimplePluginManager(Server server, SimpleCommandMap commandMap) {
		this.server = server;
		this.commandMap = commandMap;
	}

	/** Adds a plug-in the server has created (the server's part of loading it). */
	public void addPlugin(Plugin plugin) {
		plugins.put(plugin.getName(), plugin);
	}

	@Override
	public Plugin getPlugin(String name) {
		return plugins.get(name.replace(' ', '_'));
	}

	/**
	 * Unlike Bukkit, registers no commands from plugin.yml and fires no PluginEnableEvent.
	 */
	public void enablePlugin(Plugin plugin) {
		if (plugin.isEnabled()) return;
		server.getLogger().info("Enabling " + plugin.getDescription().getFullName());
		try {
			((JavaPlugin) plugin).setEnabled(true);
		} catch (Throwable ex) {
			server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
		}
	}

	/**
	 * Unlike Bukkit, fires no PluginDisableEvent and leaves services and plug-in channels
	 * registered.
	 */
	public void disablePlugin(Plugin plugin) {
		if (!plugin.isEnabled()) return;
		server.getLogger().info("Disabling " + plugin.getDescription().getFullName());
		try {
			((JavaPlugin) plugin).setEnabled(false);
		} catch (Throwable ex) {
			server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
		}
		server.getScheduler().cancelTasks(plugin);
		HandlerList.unregisterAll(plugin);
	}

	public void disablePlugins() {
		List<Plugin> list = new ArrayList<>(plugins.values());
		for (int i = list.size() - 1; i >= 0; i--) disablePlugin(list.get(i));
	}

	/** Registers each @EventHandler method of the listener (public ones, inherited or not, and the class's own). */
	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
		methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
		for (Method method : methods) {
			EventHandler eh = method.getAnnotation(EventHandler.class);
			if (eh == null || method.isBridge() || method.isSynthetic()) continue;
			if (method.getParameterTypes().length != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				server.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString() + "\" in " + listener.getClass());
				continue;
			}
			method.setAccessible(true);
			HandlerList.register(new HandlerList.Registered(listener, plugin, method, eh.priority(), eh.ignoreCancelled()));
		}
	}

	/** Calls every handler whose event type the event is, by priority; a handler's error is logged and the rest still run. */
	@Override
	public void callEvent(Event event) {
		for (HandlerList.Registered handler : HandlerList.handlersFor(event)) {
			if (!handler.plugin().isEnabled()) continue;
			if (handler.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
			try {
				handler.method().invoke(handler.listener(), event);
			} catch (InvocationTargetException ex) {
				server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + handler.plugin().getDescription().getFullName(), ex.getCause());
			} catch (IllegalAccessException ex) {
				// Here an access failure ends the call and skips the remaining handlers; Bukkit
				// logs it like a handler error and goes on.
				throw new IllegalStateException(ex);
			}
		}
	}
}
