// Stand-in for the Bukkit API's org.bukkit.event.entity.EntityDamageEvent (no Minecraft server here).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
	/**
	 * This event has no cause or damage amount, unlike Bukkit's.
	 */
	public EntityDamageEvent(Entity damagee) {
		super(damagee);
	}

	private boolean cancel;

	@Override
	public boolean isCancelled() { return cancel; }

	@Override
	public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
