/*
 * Collects armor stand settings in fields that the chained with-methods set, each returning the
 * same builder, and spawn() then applies them all at once. Flags that are never set leave the
 * stand visible, subject to gravity and full size.
 */
package me.PM2.AdvancedCrates.utils;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

/**
 * Collects the settings of an armor stand and spawns it with them. spawn() must run on the main
 * thread.
 */
public class ArmorStandBuilder {

	private final Location location;
	private boolean invisible, noGravity, small, nameVisible;
	private String name;
	private ItemStack helmet;
	private EulerAngle rightArmPose;

	public ArmorStandBuilder(Location location) {
		this.location = location;
	}

	public ArmorStandBuilder withInvisible() {
		this.invisible = true;
		return this;
	}

	public ArmorStandBuilder withNoGravity() {
		this.noGravity = true;
		return this;
	}

	public ArmorStandBuilder withSmall() {
		this.small = true;
		return this;
	}

	public ArmorStandBuilder withCustomName(boolean visible, String name) {
		this.nameVisible = visible;
		this.name = name;
		return this;
	}

	public ArmorStandBuilder withHelmet(ItemStack helmet) {
		this.helmet = helmet;
		return this;
	}

	public ArmorStandBuilder withRightArmPose(EulerAngle pose) {
		this.rightArmPose = pose;
		return this;
	}

	/**
	 * Each boolean is applied as stored, with invisible and noGravity inverted. The name, helmet
	 * and arm pose are applied only when given, so without withCustomName the stand stays unnamed
	 * and nameVisible has no effect.
	 */
	public ArmorStand spawn() {
		ArmorStand stand = location.getWorld().spawn(location, ArmorStand.class);
		stand.setVisible(!invisible);
		stand.setGravity(!noGravity);
		stand.setSmall(small);
		if (name != null) {
			stand.setCustomName(name);
			stand.setCustomNameVisible(nameVisible);
		}
		if (helmet != null) stand.getEquipment().setHelmet(helmet);
		if (rightArmPose != null) stand.setRightArmPose(rightArmPose);
		return stand;
	}
}
