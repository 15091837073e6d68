// Stand-in for the Bukkit API's org.bukkit.event.entity.EntityPickupItemEvent (no Minecraft server here).
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityPickupItemEvent extends EntityEvent implements Cancellable {
	private final Item item;

	public EntityPickupItemEvent(LivingEntity entity, Item item) {
		super(entity);
		this.item = item;
	}

	public Item getItem() { return item; }

	private boolean cancel;

	@Override
	public boolean isCancelled() { return cancel; }

	@Override
	public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
