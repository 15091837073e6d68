/*
 * Stands a visible, armoured packet stand 1.5 blocks to one side of the crate, facing it, and
 * drives it through the per-count intro. Over counts 0 to 15 its right arm swings down. At count
 * 20 the arm snaps to a raised pose and a lightning packet and crit particles hit the crate. The
 * stand is built and dressed in the constructor, and every intro count sends a fresh metadata
 * packet so the current arm pose reaches players.
 */
package me.PM2.AdvancedCrates.animations.knight;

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
 * An armoured knight stands beside the crate, slowly raises his sword and brings it down with a
 * lightning strike that splits the crate open. He stays while the rewards show.
 */
public class KnightCrate extends CrateAnimation {

	PacketHologram knight;

	public KnightCrate(RepeatingTaskHelper taskHelper, Block block, Player pl, Material crateMaterial, Crate crate, INMSHandler handler, String direction) {
		super(taskHelper, block, pl, crateMaterial, crate, handler, direction, "Knight_Animation_Sounds");
		// (-z, 0, x) is facing turned a quarter turn in the horizontal plane, so the knight stands
		// beside the crate rather than in front of it; facing (1,0,0) puts it at center +
		// (0,0,1.5).
		Location at = center.clone().add(-facing.getZ() * 1.5, 0, facing.getX() * 1.5);
		// Aims the stand at the crate centre by taking the vector from its own spot to the centre.
		at.setDirection(center.toVector().subtract(at.toVector()));
		knight = add(new PacketHologram("", at, at.getY(), handler, 0, 0, 0));
		knight.setInvisible(false);
		knight.createEquipmentPacket(XMaterial.IRON_SWORD.parseItem());
		knight.addEquipmentPacket(knight.createAndGetEquipmentPacketHelmet(XMaterial.IRON_HELMET.parseItem()));
		knight.addEquipmentPacket(knight.createAndGetEquipmentPacketChest(XMaterial.IRON_CHESTPLATE.parseItem()));
		knight.createMetadataPacket();
	}

	@Override
	protected boolean intro(int c) {
		if (c <= 15) {
			// The arm pitch drops 12 degrees per count, from 360 at c=0 to 180 at c=15; counts 16
			// to 19 keep 180 because nothing changes it.
			knight.setRightArmPose(360 - c * 12, 0, 0);
		} else if (c == 20) {
			knight.setRightArmPose(300, 0, 0);
			// The lightning packet is only queued in packets, which the animation sends.
			packets.add(handler.getLightningPacket(center));
			particles(center.clone().add(0, 0.5, 0), "CRIT", "CRIT", 30);
		}
		knight.createMetadataPacket();
		// Returns true only on count 20, the last count this intro acts on.
		return c == 20;
	}
}
