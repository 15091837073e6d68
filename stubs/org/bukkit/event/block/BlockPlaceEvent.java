// Stand-in for the Bukkit API's org.bukkit.event.block.BlockPlaceEvent (no Minecraft server here).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
	protected Player player;
	protected EquipmentSlot hand;

	public BlockPlaceEvent(Block placedBlock, BlockState replacedBlockState, Block placedAgainst, ItemStack itemInHand, Player thePlayer, boolean canBuild, EquipmentSlot hand) {
		// The replaced state, the block placed against, the item in hand and canBuild are dropped
		// here, while Bukkit keeps them for their getters.
		super(placedBlock);
		this.player = thePlayer;
		this.hand = hand;
	}

	public Player getPlayer() { return player; }
	public Block getBlockPlaced() { return getBlock(); }
	public EquipmentSlot getHand() { return hand; }

	private boolean cancel;

	@Override
	public boolean isCancelled() { return cancel; }

	@Override
	public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
