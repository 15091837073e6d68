// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerArmorStandManipulateEvent (no Minecraft server here).
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {
	public PlayerArmorStandManipulateEvent(Player who, ArmorStand clickedEntity) {
		super(who, clickedEntity);
	}

	public ArmorStand getRightClicked() { return (ArmorStand) clickedEntity; }
}
