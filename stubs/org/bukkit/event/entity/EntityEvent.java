// Stand-in for the Bukkit API's org.bukkit.event.entity.EntityEvent (no Minecraft server here).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public abstract class EntityEvent extends Event {
	protected Entity entity;

	public EntityEvent(Entity what) {
		entity = what;
	}

	public Entity getEntity() { return entity; }
}
