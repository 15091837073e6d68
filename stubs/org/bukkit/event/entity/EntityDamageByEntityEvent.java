// Stand-in for the Bukkit API's org.bukkit.event.entity.EntityDamageByEntityEvent (no Minecraft server here).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
	public EntityDamageByEntityEvent(Entity damager, Entity damagee) {
		// The damager is dropped; Bukkit's event keeps it for getDamager().
		super(damagee);
	}
}
