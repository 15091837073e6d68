// Stand-in for the Bukkit API's org.bukkit.event.block.BlockBreakEvent (no Minecraft server here).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockBreakEvent extends BlockEvent implements Cancellable {
	public BlockBreakEvent(Block theBlock, Player player) {
		// The player is dropped here, while Bukkit keeps it for getPlayer.
		super(theBlock);
	}

	private boolean cancel;

	@Override
	public boolean isCancelled() { return cancel; }

	@Override
	public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
