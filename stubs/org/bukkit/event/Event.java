// Stand-in for the Bukkit API's org.bukkit.event.Event (no Minecraft server here).
package org.bukkit.event;

public abstract class Event {
	private String name;

	public String getEventName() {
		if (name == null) name = getClass().getSimpleName();
		return name;
	}
}
