/*
 * Three TNT stands start 12, 14 and 16 blocks above the crate, spaced 0.6 apart along the facing
 * vector, and each intro step drops all of them one block. A bomb whose item reaches crate height
 * is removed with a huge explosion. Once no bombs are left, intro reports the crate open, and the
 * shared reveal and ending follow.
 */
package me.PM2.AdvancedCrates.animations.airStrike;

import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.List;

import me.PM2.AdvancedCrates.animations.CrateAnimation;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.HologramPackets.INMSHandler;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Three bombs drop from the sky in a line along the opener's view and blow up on the crate one
 * after another; the last blast opens it.
 */
public class AirStrikeAnimation extends CrateAnimation {

	List<PacketHologram> bombs = new ArrayList<>();

	public AirStrikeAnimation(RepeatingTaskHelper taskHelper, Block block, Player pl, Material crateMaterial, Crate crate, INMSHandler handler, String direction) {
		super(taskHelper, block, pl, crateMaterial, crate, handler, direction, "AirStrike_Animation_Sounds");
		for (int i = 0; i < 3; i++)
			bombs.add(head(center.clone().add(facing.clone().multiply((i - 1) * 0.6)).add(0, 12 + i * 2, 0), XMaterial.TNT.parseItem()));
	}

	@Override
	protected boolean intro(int c) {
		// Iterates over a copy because bombs are removed inside the loop.
		for (PacketHologram bomb : new ArrayList<>(bombs)) {
			moveBy(bomb, new Vector(0, -1, 0));
			// Adding HEAD gives the item's height, so the first bomb lands after 12 steps and the
			// others 2 and 4 steps later.
			if (bomb.getLocation().getY() + HEAD <= center.getY()) {
				remove(bomb);
				bombs.remove(bomb);
				particles(center.clone().add(0, 0.5, 0), "EXPLOSION_HUGE", "EXPLOSION_HUGE", 1);
			}
		}
		return bombs.isEmpty();
	}
}
