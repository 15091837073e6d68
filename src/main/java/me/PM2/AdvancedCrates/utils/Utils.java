package me.PM2.AdvancedCrates.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.localevents.PreCrateDropEvent;
import me.PM2.AdvancedCrates.rewards.Reward;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import com.cryptomorin.xseries.XMaterial;

public class Utils {

	public static void addItemAndDropRestPreCrateDropEvent(Player player, ItemStack item) {
		// No key and no virtual fallback, so any leftover always goes through PreCrateDropEvent.
		addItemAndDropRestPreCrateDropEvent(player, item, false, false);
	}

	/**
	 * Gives the item and returns how many did not fit. The rest is dropped at the player's feet
	 * unless PreCrateDropEvent is cancelled; with virtualKeyFallback and
	 * Give_As_Virtualkey_If_Inventory_Full on, the rest is only counted, as the caller gives it as
	 * virtual keys.
	 */
	public static int addItemAndDropRestPreCrateDropEvent(Player player, ItemStack item, boolean isKey, boolean virtualKeyFallback) {
		// A clone is added so that addItem cannot change the caller's stack.
		Map<Integer, ItemStack> rest = player.getInventory().addItem(item.clone());
		int left = 0;
		for (ItemStack stack : rest.values()) {
			left += stack.getAmount();
		}
		// When everything fits, 0 is returned and no event fires. The config entry must hold a
		// boolean for the cast.
		if (left == 0 || (virtualKeyFallback && (boolean) MonthlyCrate.defaultConfig.get("Give_As_Virtualkey_If_Inventory_Full"))) {
			return left;
		}
		// Listeners may cancel or edit the list, and only what they leave is dropped. The returned
		// count is still the original leftover.
		PreCrateDropEvent event = new PreCrateDropEvent(player, new ArrayList<>(rest.values()), isKey);
		Bukkit.getPluginManager().callEvent(event);
		if (!event.isCancelled()) {
			for (ItemStack stack : event.getItems()) {
				player.getWorld().dropItem(player.getLocation(), stack);
			}
		}
		return left;
	}

	public static void broadcast(String message) {
		Bukkit.broadcastMessage(Common.colorize(message));
	}

	/**
	 * A flat item that is neither a block nor a tool.
	 */
	public static boolean checkIfContainsItems(Material material) {
		// Any non-block that is not a tool counts, e.g. DIAMOND.
		return !material.isBlock() && !checkIfContainsTools(material);
	}

	/**
	 * A tool or weapon held like one.
	 */
	public static boolean checkIfContainsTools(Material material) {
		String name = material.name();
		// _SPADE matches the shovel names of pre-1.13 servers.
		return name.endsWith("_SWORD") || name.endsWith("_AXE") || name.endsWith("_PICKAXE") || name.endsWith("_SHOVEL")
				|| name.endsWith("_SPADE") || name.endsWith("_HOE") || name.endsWith("_ON_A_STICK") || name.equals("BOW")
				|| name.equals("CROSSBOW") || name.equals("TRIDENT") || name.equals("FISHING_ROD") || name.equals("SHEARS")
				|| name.equals("STICK") || name.equals("BLAZE_ROD");
	}

	/**
	 * Turns colour codes back into '&' codes, for saving.
	 */
	public static List<String> fromColor(List<String> lines) {
		List<String> result = new ArrayList<>();
		for (String line : lines) {
			// Only the section sign becomes '&'. Any '&' already in the text stays.
			result.add(line.replace(ChatColor.COLOR_CHAR, '&'));
		}
		return result;
	}

	/**
	 * The material name in words, e.g. "Diamond Sword".
	 */
	public static String getDefaultItemName(ItemStack item) {
		// Goes by the material alone and ignores any display name: DIAMOND_SWORD gives "Diamond
		// Sword".
		return WordUtils.capitalizeFully(item.getType().name().replace('_', ' '));
	}

	public static int getEmptySlots(Inventory inventory) {
		int empty = 0;
		// Only storage slots are counted, never armour or off-hand. An AIR stack counts as empty,
		// like null.
		for (ItemStack stack : inventory.getStorageContents()) {
			if (stack == null || stack.getType() == Material.AIR) empty++;
		}
		return empty;
	}

	/**
	 * The item for a configured material name, or null when the name is unknown.
	 */
	public static ItemStack getItem(String name) {
		if (name == null) return null;
		// XMaterial is tried first for names from any version. Material.matchMaterial covers names
		// it does not know.
		ItemStack item = XMaterial.matchXMaterial(name).map(XMaterial::parseItem).orElse(null);
		if (item == null) {
			Material material = Material.matchMaterial(name);
			if (material != null) item = new ItemStack(material);
		}
		return item;
	}

	/**
	 * Point index of points spread evenly on the circle, turned by angle (radians), facing the
	 * centre.
	 */
	public static Location getLocationAroundCircle(Location center, double radius, double angle, int points, int index) {
		// Slots are 2π/points apart: with 4 points, index 1 sits a quarter turn past angle.
		double a = angle + index * 2 * Math.PI / points;
		Location location = new Location(center.getWorld(), center.getX() + radius * Math.cos(a), center.getY(), center.getZ() + radius * Math.sin(a));
		// The point is at the centre's height, so the pitch comes out 0 and only the yaw turns
		// inwards.
		location.setDirection(center.toVector().subtract(location.toVector()));
		return location;
	}

	/**
	 * For each of points slots, its path round the circle: element c is turned by step * c. The
	 * paths hold at least 120 points, more when a loaded crate's Round2 spin needs them.
	 */
	public static HashMap<Integer, List<Location>> getLocationsAroundCircle(Location center, double radius, double step, int points) {
		// Each crate needs Round2AnimationLenght × 10 + 1 points. A length of 15 gives 151, and 12
		// or less stays at the 120 floor.
		int steps = 120;
		// Reads the crates loaded at call time, so a reload afterwards does not lengthen paths
		// already built.
		for (Crate crate : MonthlyCrate.getCratesHandler().getCratesSet()) {
			steps = Math.max(steps, (int) (crate.getRound2AnimationLenght() * 10) + 1);
		}
		HashMap<Integer, List<Location>> paths = new HashMap<>();
		for (int slot = 0; slot < points; slot++) {
			List<Location> path = new ArrayList<>();
			for (int c = 0; c < steps; c++) {
				// Every slot turns by the same step per point; only its start offset differs.
				path.add(getLocationAroundCircle(center, radius, step * c, points, slot));
			}
			paths.put(slot, path);
		}
		return paths;
	}

	/**
	 * A reward id for the item that the crate's Prizes section does not hold yet.
	 */
	public static String getNameFor(ItemStack item, Crate crate) {
		String base = item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? ChatColor.stripColor(item.getItemMeta().getDisplayName()) : "";
		// Spaces and dots are removed because the id becomes a key under Prizes, and a dot would
		// nest the config path.
		base = base.replace(" ", "").replace(".", "");
		// The material name is used when there is no display name or it strips to nothing.
		if (base.isEmpty()) base = item.getType().name();
		String id = base;
		// Suffixes start at 2: "Sword", then "Sword2", then "Sword3".
		for (int i = 2; crate.getConfig().contains("Prizes." + id); i++) {
			id = base + i;
		}
		return id;
	}

	public static boolean isBoolean(String value) {
		return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
	}

	public static boolean isDouble(String value) {
		try {
			Double.parseDouble(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isInt(String value) {
		return isInteger(value, 10);
	}

	public static boolean isInteger(String value) {
		return isInteger(value, 10);
	}

	public static boolean isInteger(String value, int radix) {
		try {
			// Null and values past the int range, such as "2147483648", throw
			// NumberFormatException and give false.
			Integer.parseInt(value, radix);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isStringInt(String value) {
		return MonthlyCrate.isStringInt(value);
	}

	/**
	 * A server older than 1.13.
	 */
	public static boolean isVersionOld() {
		// Only the minor number is compared, so 1.13 and every later release count as new.
		return !VersionUtils.Version.v1_13.isServerVersionOrLater();
	}

	/**
	 * Shows the named particle to the player only, at zero speed.
	 */
	public static void playEffect(Player player, String effectName, int amount, Location location) {
		// effectName must match a Particle constant exactly, or valueOf throws
		// IllegalArgumentException.
		player.spawnParticle(Particle.valueOf(effectName), location, amount, 0, 0, 0, 0);
	}

	public static double round(double value, int places) {
		// Rounds the decimal form of the double: round(2.345, 2) gives 2.35.
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Sends the crate's final messages to the opener. Touches no world state, as animations call
	 * it from async tasks.
	 */
	public static void sendFinalMessages(Crate crate, List<Reward> rewards, Player player) {
		if (player == null) return;
		for (String line : crate.getFinalMessages()) {
			// All three placeholder spellings become the player's name.
			Common.tell(player, line.replace("%player%", player.getName()).replace("%player_name%", player.getName()).replace("{player_name}", player.getName()));
		}
	}

	/**
	 * Removes one surrounding pair of single or double quotes.
	 */
	public static String stripQuotes(String value) {
		// The length check keeps a lone quote as it is. Mismatched ends such as 'x" are also
		// returned unchanged.
		if (value.length() > 1 && ((value.startsWith("'") && value.endsWith("'")) || (value.startsWith("\"") && value.endsWith("\"")))) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	/**
	 * One step from from towards to: 1/reductant of the way, so a reductant of 1 arrives.
	 */
	public static Location stepTowards(Location from, Location to, double reductant, double changetime) {
		// Moves by (to − from) / reductant: from x 0 towards x 10 with reductant 4 lands at x 2.5.
		// The clone leaves from unchanged.
		return from.clone().add(to.toVector().subtract(from.toVector()).multiply(1 / reductant));
	}
}
