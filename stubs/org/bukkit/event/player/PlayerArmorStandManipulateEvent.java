// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerArmorStandManipulateEvent (no Minecraft server here).
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {
	private final ItemStack playerItem, standItem;
	private final EquipmentSlot slot;

	public PlayerArmorStandManipulateEvent(Player who, ArmorStand clickedEntity, ItemStack playerItem, ItemStack armorStandItem, EquipmentSlot slot, EquipmentSlot hand) {
		super(who, clickedEntity, hand);
		this.playerItem = playerItem;
		this.standItem = armorStandItem;
		this.slot = slot;
	}

	public ItemStack getPlayerItem() { return playerItem; }
	public ItemStack getArmorStandItem() { return standItem; }
	public EquipmentSlot getSlot() { return slot; }

	@Override
	public ArmorStand getRightClicked() { return (ArmorStand) clickedEntity; }

	private static final HandlerList handlers = new HandlerList();

	@Override
	public HandlerList getHandlers() { return handlers; }

	public static HandlerList getHandlerList() { return handlers; }
}
