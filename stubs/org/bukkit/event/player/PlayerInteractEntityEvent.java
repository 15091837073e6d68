// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerInteractEntityEvent (no Minecraft server here).
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Has no getRightClicked or getHand here, unlike Bukkit's class.
 */
public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {
	protected Entity clickedEntity;

	public PlayerInteractEntityEvent(Player who, Entity clickedEntity) {
		super(who);
		this.clickedEntity = clickedEntity;
	}

	private boolean cancel;

	@Override
	public boolean isCancelled() { return cancel; }

	@Override
	public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
