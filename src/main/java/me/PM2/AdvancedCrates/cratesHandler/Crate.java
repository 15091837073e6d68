/*
 * Loads one crate from its YAML file in the constructor. It tags the crate item and key, loads the
 * low and best reward lists with their per-path permissions, messages and blacklists, resolves
 * linked rewards by path, and reads legacy guaranteed prizes. Any error added meanwhile lists the
 * crate in ErrorsOnCrates. Plain settings are read from the config object on each call, while
 * items and rewards stay as loaded until SaveAllToFile writes back those marked changed.
 * Concurrent maps and a copy-on-write list hold the per-player and per-location runtime state.
 */
package me.PM2.AdvancedCrates.cratesHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.config.SimpleConfig;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.nbt.NBTapi;
import me.PM2.AdvancedCrates.particles.CrateParticles;
import me.PM2.AdvancedCrates.previeweditor.RewardPreviewDisplayer;
import me.PM2.AdvancedCrates.previeweditor.RewardPreviewDroppedItem;
import me.PM2.AdvancedCrates.rewards.GiveOutRewards;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.rewards.SaveableItemBuilder;
import me.PM2.AdvancedCrates.utils.ItemsAdderEntity;
import me.PM2.AdvancedCrates.utils.Utils;
import me.PM2.HologramPackets.INMSHandler;
import me.PM2.HologramPackets.Main.NameTagAPI;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * One crate, loaded from its file Crates/<name>.yml. Items, rewards and the per-player and
 * per-location state live here; plain settings are read from the file when asked, with the
 * matching config.yml value as the fallback where one exists.
 */
public class Crate {

	/**
	 * Used as the NBT tag value on the crate item and key, and in error paths.
	 */
	private final String name;
	private final SimpleConfig config;
	private final MonthlyCrate plugin;
	private final INMSHandler handler = NameTagAPI.getNMSHandler();

	private final SaveableItemBuilder crate;
	/**
	 * Null when the file has no KeyCrate section; isRequireKey defaults on that.
	 */
	private SaveableItemBuilder keyBuilder;

	/**
	 * Rewards from the Prizes section; draws from this list and the best list are weighted
	 * separately.
	 */
	private final List<Reward> lowRewards = new ArrayList<>();
	/**
	 * Rewards from the BestPrizes section; hasBestPrizes is true when this is non-empty.
	 */
	private final List<Reward> highRewards = new ArrayList<>();
	/**
	 * Keyed by a reward's whole BlacklistedPerms list, so only rewards with an equal list in the
	 * same order share an entry.
	 */
	private final Map<List<String>, List<Reward>> blacklistedPermissions = new HashMap<>();
	private final Map<List<String>, List<Reward>> blacklistedPermissionsHigh = new HashMap<>();
	/**
	 * Keyed by reward path such as "Prizes.<id>", holding only rewards that set Permission.
	 */
	private final Map<String, String> pathPermissions = new HashMap<>();
	private final Map<String, List<String>> pathMessagesToPlayer = new HashMap<>();
	private final Map<String, List<String>> pathBroadcastMessagesToPlayers = new HashMap<>();
	/**
	 * Guaranteed prize id to the five lists of the legacy layout described in the constructor.
	 */
	private final HashMap<String, List<List<String>>> guaranteedPrizes = new HashMap<>();

	// Read by async tasks (holograms, particles, packets, animations), so these are concurrent.
	private final List<Location> placedLocations = new CopyOnWriteArrayList<>();
	/**
	 * Player UUID to block location to that player's holograms there; setHolograms makes the inner
	 * maps concurrent too.
	 */
	private final Map<UUID, Map<Location, List<PacketHologram>>> holograms = new ConcurrentHashMap<>();
	private final Map<UUID, Set<Location>> hiddenHologramsLocations = new ConcurrentHashMap<>();
	private final Map<UUID, Set<Location>> unhideHologramLocations = new ConcurrentHashMap<>();
	private final Map<Player, List<Object>> deletePacketForPlayer = new ConcurrentHashMap<>();
	/**
	 * Keyed by opening id, pending reward hand-outs.
	 */
	private final Map<String, GiveOutRewards> rewardsGiveQueue = new ConcurrentHashMap<>();
	private final Map<String, ItemsAdderEntity> itemsAdderEntityMap = new ConcurrentHashMap<>();
	private final Map<Location, BlockData> blockData = new ConcurrentHashMap<>();
	private final Map<Location, Byte> oldData = new ConcurrentHashMap<>();
	private final Map<Location, Material> chestMaterial = new ConcurrentHashMap<>();

	private final CrateParticles crateParticles;
	private final RewardPreviewDisplayer displayer = new RewardPreviewDisplayer(this);
	private final DynamicCratePlaceholder dynamicCratePlaceholder = new DynamicCratePlaceholder(this);
	/**
	 * Null until initializedRewardPreviewItem runs.
	 */
	private RewardPreviewDroppedItem rewardPreviewItem;

	public Crate(String name, SimpleConfig config, MonthlyCrate plugin) {
		this.name = name;
		this.config = config;
		this.plugin = plugin;
		// Error count before loading; comparing it at the end tells whether this crate added
		// errors.
		int errors = MonthlyCrate.Errors.size();

		// The crate item carries its name, which isAcrate and whatCrate look for.
		crate = loadItem(name, config, "");
		// The tag is added to the built item and stored back, so every later getItem carries it.
		crate.setItem(NBTapi.addNBTTag("AMC.MonthlyCrate", name, crate.getItem()));

		// Only a KeyCrate section creates a key builder.
		if (config.isConfigurationSection("KeyCrate")) {
			keyBuilder = loadItem(name, config, "KeyCrate");
			// The same switch that keeps the AMC tags off the key keeps the AC.Crate tag off.
			if (config.getBoolean("KeyCrate.NBTEnabled", true)) keyBuilder.setItem(NBTapi.addNBTTag("AC.Crate", name, keyBuilder.getItem()));
		}

		loadRewards("Prizes", lowRewards, blacklistedPermissions);
		loadRewards("BestPrizes", highRewards, blacklistedPermissionsHigh);
		// Runs after both lists are loaded, so a link may name a reward in either list.
		for (Reward reward : getAllRewards()) {
			for (String path : reward.getLinkedRewardsPaths()) {
				if (getItemByPath(path) != null) reward.addLinkedReward(getItemByPath(path));
				else MonthlyCrate.Errors.add("The linked reward '" + path + "' does not exist. Path: " + name + "." + reward.getPath() + ".LinkedRewards");
			}
		}

		// Legacy form of guaranteed prizes: [commands, messages, broadcasts, [max, min], [permission]].
		ConfigurationSection guaranteed = config.getConfigurationSection("GuaranteedPrizes");
		// Each id under GuaranteedPrizes becomes one entry; missing numbers read as 0 and a
		// missing permission as "".
		if (guaranteed != null) {
			for (String id : guaranteed.getKeys(false)) {
				String path = "GuaranteedPrizes." + id + ".";
				guaranteedPrizes.put(id, Arrays.asList(config.getStringList(path + "Commands"), config.getStringList(path + "MessagesToPlayer"),
						config.getStringList(path + "BroadcastMessagesToPlayers"),
						Arrays.asList(Long.toString(config.getLong(path + "RandomNumberMax")), Long.toString(config.getLong(path + "RandomNumberMin"))),
						Collections.singletonList(config.getString(path + "Permission", ""))));
			}
		}

		// Gets null when the file has no CrateParticles section.
		crateParticles = new CrateParticles(config.getConfigurationSection("CrateParticles"));
		// give and sgive refuse a crate whose file has a load error.
		if (MonthlyCrate.Errors.size() > errors) MonthlyCrate.ErrorsOnCrates.add("Crates." + name);
	}

	/**
	 * A new builder with the item at path (the file root when path is empty); a missing or unknown
	 * material leaves the builder's placeholder item.
	 */
	static SaveableItemBuilder loadItem(String name, SimpleConfig config, String path) {
		// CHEST is the placeholder that remains when the file's material is missing or unknown.
		SaveableItemBuilder builder = new SaveableItemBuilder(new ItemStack(Material.CHEST));
		// Only records an error; loading goes on either way.
		checkMaterial(name, config, path);
		builder.loadItem(config, path, false);
		return builder;
	}

	/**
	 * Adds a missing or unknown Material (or legacy Item) at path to the errors.
	 */
	static void checkMaterial(String name, SimpleConfig config, String path) {
		String key = path.isEmpty() ? "Material" : path + ".Material";
		// Material wins, and Item is read only when Material is absent; if neither gives a known
		// item, an error is added.
		if (Utils.getItem(config.getString(key, config.getString(path.isEmpty() ? "Item" : path + ".Item"))) == null) {
			MonthlyCrate.Errors.add("The Material is missing or not a valid material. Path: " + name + "." + key);
		}
	}

	private void loadRewards(String section, List<Reward> rewards, Map<List<String>, List<Reward>> blacklisted) {
		ConfigurationSection ids = config.getConfigurationSection(section);
		if (ids == null) return;
		// Each id becomes one reward, in the order the section lists them.
		for (String id : ids.getKeys(false)) {
			String path = section + "." + id;
			checkMaterial(name, config, path);
			Reward reward = new Reward(plugin, config, path);
			// Chance is set only when present, so otherwise the Reward keeps whatever chance it
			// starts with.
			if (config.isSet(path + ".Chance")) reward.setChance(config.getDouble(path + ".Chance"));
			reward.setCommands(config.getStringList(path + ".Commands"));
			reward.setGiveConfiguratedItem(config.getBoolean(path + ".GiveConfiguratedItem"));
			reward.setGuaranteedReward(config.getBoolean(path + ".GuaranteedReward"));
			reward.setRewardPreviewName(config.getString(path + ".RewardPreviewName"));
			reward.setRewardPreviewLores(config.getStringList(path + ".RewardPreviewLores"));
			// These three maps get keys only for rewards that set the value, so a lookup for
			// others finds nothing.
			if (config.isSet(path + ".Permission")) pathPermissions.put(path, config.getString(path + ".Permission"));
			if (config.isSet(path + ".MessagesToPlayer")) pathMessagesToPlayer.put(path, config.getStringList(path + ".MessagesToPlayer"));
			if (config.isSet(path + ".BroadcastMessagesToPlayers")) pathBroadcastMessagesToPlayers.put(path, config.getStringList(path + ".BroadcastMessagesToPlayers"));
			// Appends to the shared entry for an equal permission list, creating it on first use.
			if (config.isSet(path + ".BlacklistedPerms")) blacklisted.computeIfAbsent(config.getStringList(path + ".BlacklistedPerms"), perms -> new ArrayList<>()).add(reward);
			rewards.add(reward);
		}
	}

	/**
	 * Writes the file: the crate item, the key and the rewards go back into it where they were
	 * changed in memory, so values edited in the file itself stay.
	 */
	public void SaveAllToFile() {
		// An empty path writes at the file root, the same place loadItem read it from.
		if (crate.isNeedsToBeSaved()) crate.saveItem(config, "", false);
		if (keyBuilder != null && keyBuilder.isNeedsToBeSaved()) keyBuilder.saveItem(config, "KeyCrate", false);
		// Only rewards whose item builder is marked changed are written.
		getAllRewards().stream().filter(reward -> reward.getItemBuilder().isNeedsToBeSaved()).forEach(Reward::writeToFile);
		// Saves even when nothing was marked, which also writes any other changes made to config.
		config.saveConfig();
	}

	public String getName() { return name; }

	public SimpleConfig getConfig() { return config; }

	public INMSHandler getHandler() { return handler; }

	public SaveableItemBuilder getCrate() { return crate; }

	/**
	 * Returns the same builder as getCrate.
	 */
	public SaveableItemBuilder getCrateItem() { return crate; }

	public SaveableItemBuilder getKeyBuilder() { return keyBuilder; }

	public String getAnimation() { return config.getString("Animation"); }

	public int getSize() { return config.getInt("Size"); }

	public int getPrizeSize() { return config.getInt("PrizeSize"); }

	public int getPyramidRadius() { return config.getInt("Radius"); }

	/**
	 * Falls back to this crate's Size when Round2CrateSize is unset.
	 */
	public int getRound2CrateSize() { return config.getInt("Round2CrateSize", getSize()); }

	public int getMinPrizeSize() { return config.getInt("MinPrizeSize", 1); }

	public int getMaxPrizeSize() { return config.getInt("MaxPrizeSize", 1); }

	public List<String> getCommandsOnCratePlace() { return config.getStringList("CommandOnCratePlace"); }

	public List<String> getMessagesToPlayer() { return config.getStringList("MessagesToPlayer"); }

	public List<String> getFinalMessages() { return config.getStringList("Final_Message"); }

	public List<String> getPublicHologramText() { return config.getStringList("RewardHologram"); }

	public List<String> getClosedCrateText() { return config.getStringList("ClosedCrateText"); }

	public Vector getClosedCrateTextLocation() {
		// Null without the section; unset coordinates inside it read as 0.
		return config.isConfigurationSection("ClosedCrateTextLocation") ? new Vector(config.getDouble("ClosedCrateTextLocation.X"), config.getDouble("ClosedCrateTextLocation.Y"), config.getDouble("ClosedCrateTextLocation.Z")) : null;
	}

	public boolean getRewardsDontRepeat() { return config.getBoolean("RewardsDontRepeat"); }

	public boolean showMysteryItems() { return config.getBoolean("MysteryItems"); }

	public boolean showRound2MysteryItems() { return config.getBoolean("Round2MysteryItems"); }

	public List<ItemStack> getMysteryItems() { return MonthlyCrate.Round2MysteryItems(); }

	public List<String> getMysteryNames() { return MonthlyCrate.Round2MysteryNames(); }

	public String getVisibilityOption() { return config.getString("VisibilityOption", ""); }

	public boolean getOnlySeeableByOpener() { return config.getBoolean("OnlySeeableByOpener"); }

	public int getProximity() { return config.getInt("Proximity"); }

	public String getDisplayType() { return config.getString("DisplayType", ""); }

	public DynamicCratePlaceholder getDynamicCratePlaceholder() { return dynamicCratePlaceholder; }

	public boolean isShiftInstaOpen() { return config.getBoolean("ShiftInstaOpen"); }

	public List<String> getPermsToOpenCrate() { return config.getStringList("PermsToOpenCrate"); }

	public List<String> getBlacklistedPermissionsForCrate() { return config.getStringList("BlacklistedPermissionsForCrate"); }

	public String getOnlyPlaceableAt() { return config.getString("OnlyPlaceableAt"); }

	public List<String> getOnlyPlaceableAtLocations() { return config.getStringList("OnlyPlaceableAtLocations"); }

	public boolean containsOnlyPlaceableAtLocation(Location location) {
		// Matches either the single OnlyPlaceableAt entry or any entry of the list.
		return isAt(getOnlyPlaceableAt(), location) || getOnlyPlaceableAtLocations().stream().anyMatch(path -> isAt(path, location));
	}

	/**
	 * True when path, written "world=W,x=X,y=Y,z=Z" in block coordinates, names the block at location.
	 */
	static boolean isAt(String path, Location location) {
		// e.g. "world = spawn, x=10, y=64, z=-3" matches the block at 10, 64, -3 in world spawn,
		// since spaces are dropped and case is ignored; a null path never matches.
		return path != null && path.replace(" ", "").equalsIgnoreCase("world=" + location.getWorld().getName() + ",x=" + location.getBlockX() + ",y=" + location.getBlockY() + ",z=" + location.getBlockZ());
	}

	/**
	 * Unless set, a key is required exactly when a KeyCrate section exists.
	 */
	public boolean isRequireKey() { return config.getBoolean("RequireKey", keyBuilder != null); }

	public int getHowManyKeysRequires() { return config.getInt("HowManyKeysRequires", 1); }

	public boolean isKeyNeedsNameMatch() { return config.getBoolean("KeyNeedsNameMatch"); }

	public boolean isKeyNeedsLoreMatch() { return config.getBoolean("KeyNeedsLoreMatch"); }

	public boolean isKeyNeedsEnchantsMatch() { return config.getBoolean("KeyNeedsEnchantsMatch"); }

	/** On unless set: keys carry their crate's AC.Crate tag, so a key of another crate or a renamed look-alike does not open this one. */
	public boolean isKeyNeedsNBTMatch() { return config.getBoolean("KeyNeedsNBTMatch", config.getBoolean("KeyCrate.NBTEnabled", true)); }

	public boolean isRerollEnabled() { return config.getBoolean("RerollEnabled"); }

	public boolean isRewardPreviewEnabled() { return config.getBoolean("RewardPreviewEnabled"); }

	public String getPreviewTitle() { return config.getString("PreviewTitle", name); }

	public int getPreviewSize() { return config.getInt("PreviewSize", 27); }

	public boolean isRewardsPreviewItemSpinning() { return config.getBoolean("RewardsPreviewItemSpinning"); }

	public float getContrabandWidth() { return (float) config.getDouble("ContrabandWidth"); }

	public boolean isContrabandRewardsFollowing() { return config.getBoolean("ContrabandRewardsFollowing"); }

	/**
	 * These Round and Round2 settings take the crate file's value first, else the value from
	 * defaultConfig.
	 */
	public String getItemChangeParticleRound() { return config.getString("ItemChangeParticleRound", (String) MonthlyCrate.defaultConfig.get("Item_Change_Particle_Round")); }

	public double getRoundHowHigh() { return config.getDouble("RoundHowHigh", (Double) MonthlyCrate.defaultConfig.get("Round_How_High")); }

	public double getRoundAnimationSpeed() { return config.getDouble("RoundAnimationSpeed", (Double) MonthlyCrate.defaultConfig.get("Round_Animation_Speed")); }

	public double getRoundAnimationLenght() { return config.getDouble("RoundAnimationLenght", (Double) MonthlyCrate.defaultConfig.get("Round_Animation_Lenght")); }

	public boolean isRoundLightning() { return config.getBoolean("RoundLightning", (Boolean) MonthlyCrate.defaultConfig.get("Round_Lightning")); }

	public double getRound2AnimationSpeed() { return config.getDouble("Round2AnimationSpeed", (Double) MonthlyCrate.defaultConfig.get("Round2_Animation_Speed")); }

	public double getRound2AnimationLenght() { return config.getDouble("Round2AnimationLenght", (Double) MonthlyCrate.defaultConfig.get("Round2_Animation_Lenght")); }

	public boolean isRound2Lightning() { return config.getBoolean("Round2Lightning", (Boolean) MonthlyCrate.defaultConfig.get("Round2_Animation_Lightning")); }

	public List<Reward> getLowRewards() { return lowRewards; }

	public List<Reward> getHighRewards() { return highRewards; }

	public boolean hasBestPrizes() { return !highRewards.isEmpty(); }

	/**
	 * A new list on each call, low rewards first; changing it leaves the crate's lists alone.
	 */
	public List<Reward> getAllRewards() {
		List<Reward> rewards = new ArrayList<>(lowRewards);
		rewards.addAll(highRewards);
		return rewards;
	}

	/**
	 * Both lists are scanned, so best prizes can be guaranteed too.
	 */
	public List<Reward> getGuaranteedRewards() { return getAllRewards().stream().filter(Reward::isGuaranteedReward).collect(Collectors.toList()); }

	/**
	 * Raw, because the animations read it as both HashMap<String, List<List>> and HashMap<String, List<List<?>>>.
	 */
	@SuppressWarnings("rawtypes")
	public HashMap getGuaranteedPrizes() { return guaranteedPrizes; }

	/**
	 * First reward with that exact path, low rewards before best ones; null when none.
	 */
	public Reward getItemByPath(String path) { return getAllRewards().stream().filter(reward -> reward.getPath().equals(path)).findFirst().orElse(null); }

	public Reward getRandomRewardLow(List<Reward> exclude) { return getRandomReward(lowRewards, exclude); }

	public Reward getRandomRewardHigh(List<Reward> exclude) { return getRandomReward(highRewards, exclude); }

	/**
	 * A draw weighted by chance among the rewards not excluded; when all are excluded, among all.
	 */
	private Reward getRandomReward(List<Reward> rewards, List<Reward> exclude) {
		// Exclusion compares with equals, so an excluded reward is left out of the draw.
		List<Reward> left = rewards.stream().filter(reward -> !exclude.contains(reward)).collect(Collectors.toList());
		// When all are excluded, the whole list is used again, so a repeat is given rather than
		// nothing.
		if (left.isEmpty()) left = new ArrayList<>(rewards);
		// Null only when the list itself is empty.
		if (left.isEmpty()) return null;
		// With chances 1 and 3 the total is 4; a roll of 2.5 gives 2.5-1 = 1.5, then 1.5-3 = -1.5,
		// so the second reward is picked.
		double roll = ThreadLocalRandom.current().nextDouble() * left.stream().mapToDouble(Reward::getChance).sum();
		for (Reward reward : left) {
			roll -= reward.getChance();
			if (roll < 0) return reward;
		}
		// Reached when roll never goes below 0. If all chances are 0 the total and roll are 0, and
		// 0-0 is never below 0, so the last reward is returned.
		return left.get(left.size() - 1);
	}

	/**
	 * The reward's share in percent of the chances of its own list (low or high rewards).
	 */
	public double getRewardPercentage(Reward reward) {
		// Uses the best list if the reward is in it, otherwise the low list. Chances 2 and 6 give
		// the first 2/8*100 = 25.0, rounded to 2 places; a zero sum gives 0.
		double sum = (highRewards.contains(reward) ? highRewards : lowRewards).stream().mapToDouble(Reward::getChance).sum();
		return sum == 0 ? 0 : Utils.round(reward.getChance() / sum * 100, 2);
	}

	public Map<List<String>, List<Reward>> getBlacklistedPermissions() { return blacklistedPermissions; }

	public Map<List<String>, List<Reward>> getBlacklistedPermissionsHigh() { return blacklistedPermissionsHigh; }

	public Map<String, String> getPathPermissions() { return pathPermissions; }

	public Map<String, List<String>> getPathMessagesToPlayer() { return pathMessagesToPlayer; }

	public Map<String, List<String>> getPathBroadcastMessagesToPlayers() { return pathBroadcastMessagesToPlayers; }

	public List<Location> getPlacedLocations() { return placedLocations; }

	/**
	 * Opening crates are listed in MonthlyCrate.CratesLocations, shifted as they are stored there.
	 */
	public boolean isCrateBeingOpenedAtLocation(Location location) { return MonthlyCrate.CratesLocations.contains(location.clone().add(-0.2, 0, 0.7)); }

	/**
	 * Never null: an empty list when the player has no holograms at that location.
	 */
	public List<PacketHologram> getHolograms(UUID player, Location location) {
		// An unknown player gets an empty map, so the lookup gives null and the caller gets a new
		// empty list.
		List<PacketHologram> list = holograms.getOrDefault(player, Collections.emptyMap()).get(location);
		return list != null ? list : new ArrayList<>();
	}

	public void setHolograms(UUID player, List<PacketHologram> list, Location location) {
		// Replaces any list already stored for that player and location.
		holograms.computeIfAbsent(player, id -> new ConcurrentHashMap<>()).put(location, list);
	}

	public void removeHologramLoc(UUID player, Location location) {
		// For an unknown player the removal hits a throwaway map and changes nothing.
		holograms.getOrDefault(player, new HashMap<>()).remove(location);
	}

	public Map<UUID, Set<Location>> getHiddenHologramsLocations() { return hiddenHologramsLocations; }

	public Map<UUID, Set<Location>> getUnhideHologramLocations() { return unhideHologramLocations; }

	public Map<Player, List<Object>> getDeletePacketForPlayer() { return deletePacketForPlayer; }

	public Map<String, GiveOutRewards> getRewardsGiveQueue() { return rewardsGiveQueue; }

	public Map<String, ItemsAdderEntity> getItemsAdderEntityMap() { return itemsAdderEntityMap; }

	public Map<Location, BlockData> getBlockData() { return blockData; }

	public Map<Location, Byte> getOldData() { return oldData; }

	public Map<Location, Material> getChestMaterial() { return chestMaterial; }

	public CrateParticles getCrateParticles() { return crateParticles; }

	public RewardPreviewDisplayer getDisplayer() { return displayer; }

	public void openRewardPreview(Player player) { displayer.openFor(player); }

	public RewardPreviewDroppedItem getRewardPreviewItem() { return rewardPreviewItem; }

	/**
	 * Builds a new preview item on each call, replacing any earlier one.
	 */
	public void initializedRewardPreviewItem() { rewardPreviewItem = new RewardPreviewDroppedItem(this); }
}
