package me.PM2.AdvancedCrates.playerHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.gui.Menu;

import org.bukkit.Location;

/**
 * What the plugin keeps per player: virtual keys, the messages toggle, the crate being opened and
 * the open menu. MonthlyCrate saves the virtual keys to virtualKeys.yml and loads them back.
 */
public class PlayerData {

	private static final Map<UUID, PlayerData> playerManagerMap = new ConcurrentHashMap<>();

	private final UUID id;
	private final Map<String, Integer> keyData = new ConcurrentHashMap<>();
	private boolean disabledMessages = false;
	private boolean openingCrate = false;
	private Crate openedCrate;
	private Location latestOpenCrateLocation;
	private Menu openMenu;

	private PlayerData(UUID id) {
		this.id = id;
	}

	/**
	 * The player's data, made on first use; never null.
	 */
	public static PlayerData get(MonthlyCrate plugin, UUID id) {
		return playerManagerMap.computeIfAbsent(id, PlayerData::new);
	}

	public static Map<UUID, PlayerData> getPlayerManagerMap() {
		return playerManagerMap;
	}

	public UUID getId() { return id; }

	public Map<String, Integer> getKeyData() { return keyData; }

	/**
	 * 0 for a crate the player has no keys of.
	 */
	public int getKeyAmount(String crateName) {
		return keyData.getOrDefault(crateName, 0);
	}

	public void setKeyAmount(String crateName, int amount) {
		keyData.put(crateName, amount);
	}

	public boolean hasKeysToSave() {
		return keyData.values().stream().anyMatch(amount -> amount > 0);
	}

	public boolean isDisabledMessages() { return disabledMessages; }

	public void setDisabledMessages(boolean disabledMessages) { this.disabledMessages = disabledMessages; }

	public boolean isOpeningCrate() { return openingCrate; }

	/**
	 * The location is where the opening starts or ends; the animations set the block right
	 * themselves.
	 */
	public void setOpeningCrate(boolean openingCrate, Location location) {
		this.openingCrate = openingCrate;
	}

	public void openCrate(Crate crate) { this.openedCrate = crate; }

	public void closeCrate() { this.openedCrate = null; }

	public void setLatestOpenCrateLocation(Location location) { this.latestOpenCrateLocation = location; }

	public Menu getOpenMenu() { return openMenu; }

	public void setOpenMenu(Menu openMenu) { this.openMenu = openMenu; }

	public boolean isInOpenMenu() { return openMenu != null; }
}
