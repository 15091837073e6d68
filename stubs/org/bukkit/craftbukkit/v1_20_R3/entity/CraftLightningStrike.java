// Stand-in for CraftBukkit's CraftLightningStrike: a strike that is over at once (it never joins the world's entities).
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LightningStrike;

public class CraftLightningStrike extends CraftEntity implements LightningStrike {
	public CraftLightningStrike(Location location) {
		super(location, EntityType.LIGHTNING);
	}
}
