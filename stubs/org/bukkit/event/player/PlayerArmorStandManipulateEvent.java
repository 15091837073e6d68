// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerArmorStandManipulateEvent (no Minecraft server here).
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {
	public PlayerArmorStandManipulateEvent(Player who, ArmorStand clickedEntity) {
		super(who, clickedEntity);
	}

	@Override
	public ArmorStand getRightClicked() { return (ArmorStand) clickedEntity; }

	private static final HandlerList handlers = new HandlerList();

	@Override
	public HandlerList getHandlers() { return handlers; }

	public static HandlerList getHandlerList() { return handlers; }
}
