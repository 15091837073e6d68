package me.PM2.AdvancedCrates.cratesHandler;

import com.google.common.base.Enums;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.utils.NPCUtils;

import net.citizensnpcs.api.CitizensAPI;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

/**
 * What stands on a placed crate whose DisplayType is NPC or MOB: a Citizens NPC, a player for NPC
 * or of the crate's DisplayEntity type for MOB, named after the crate item.
 */
public class DynamicCratePlaceholder {

	private final Crate crate;

	public DynamicCratePlaceholder(Crate crate) {
		this.crate = crate;
	}

	/**
	 * Spawns it on the centre of the block at location. It needs Citizens.
	 */
	public void place(Location location) {
		// Clone so the caller's location is not moved; adding 0.5 on x and z puts the entity on
		// the block's centre, e.g. 10, 64, -3 becomes 10.5, 64, -2.5.
		Location centre = location.clone().add(0.5, 0, 0.5);
		String name = crate.getCrate().getDisplayName().isEmpty() ? crate.getName() : crate.getCrate().getDisplayName();
		// Any DisplayType other than NPC reads DisplayEntity; a missing or unknown name gives
		// null.
		EntityType type = crate.getDisplayType().equalsIgnoreCase("NPC") ? EntityType.PLAYER : Enums.getIfPresent(EntityType.class, crate.getConfig().getString("DisplayEntity", "").toUpperCase()).orNull();
		// isAlive rules out types that are not mobs, such as dropped items.
		if (type == null || !type.isAlive()) {
			MonthlyCrate.Errors.add("The DisplayEntity is missing or not a mob. Path: " + crate.getName() + ".DisplayEntity");
			return;
		}
		if (NPCUtils.isCitizensInstalled()) CitizensAPI.getNPCRegistry().createNPC(type, name).spawn(centre);
		else MonthlyCrate.Errors.add("The crate is shown as a Citizens NPC, which needs Citizens. Path: " + crate.getName() + ".DisplayType");
	}
}
