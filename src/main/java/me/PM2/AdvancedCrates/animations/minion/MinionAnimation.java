package me.PM2.AdvancedCrates.animations.minion;

import com.cryptomorin.xseries.XMaterial;

import me.PM2.AdvancedCrates.animations.CrateAnimation;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.HologramPackets.INMSHandler;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * A small miner walks up to the crate from the opener's side and hacks at it with a pickaxe until
 * it breaks open and the rewards show.
 */
public class MinionAnimation extends CrateAnimation {

	PacketHologram minion;

	public MinionAnimation(RepeatingTaskHelper taskHelper, Block block, Player pl, Material crateMaterial, Crate crate, INMSHandler handler, String direction) {
		super(taskHelper, block, pl, crateMaterial, crate, handler, direction, "Minion_Animation_Sounds");
		// The minion starts 3 blocks back from the centre. Twelve steps of 0.15 cover 1.8 blocks,
		// so it stops 1.2 blocks short of the crate.
		Location start = center.clone().subtract(facing.clone().multiply(3));
		start.setDirection(facing);
		// The arm starts in the raised pose 260 that the swing returns to.
		minion = add(new PacketHologram("Minion", start, start.getY(), handler, 260, 315, 0));
		minion.setInvisible(false);
		minion.createEquipmentPacket(XMaterial.IRON_PICKAXE.parseItem());
		minion.createMetadataPacket();
	}

	@Override
	protected boolean intro(int c) {
		if (c < 12) {
			moveBy(minion, facing.clone().multiply(0.15));
		} else {
			// Swings every other count, with dust off the crate on each hit.
			minion.setRightArmPose(c % 2 == 0 ? 200 : 260, 315, 0);
			minion.createMetadataPacket();
			// Dust rises only on even counts, when the arm is down at 200.
			if (c % 2 == 0) particles(center.clone().add(0, 0.5, 0), "SMOKE", "SMOKE_NORMAL", 5);
		}
		// The minion is removed in the same count that ends the intro.
		if (c == 30) remove(minion);
		return c == 30;
	}
}
