package me.PM2.AdvancedCrates.animations;

import com.cryptomorin.xseries.XMaterial;
import com.cryptomorin.xseries.XSound;

import de.tr7zw.advancedcrates.nbtapi.utils.MinecraftVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.gui.reroll.RerollReward;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.rewards.GiveOutRewards;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.AdvancedCrates.utils.SoundData;
import me.PM2.AdvancedCrates.utils.Utils;
import me.PM2.HologramPackets.INMSHandler;
import me.PM2.HologramPackets.Main.NameTagAPI;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * What the later packet animations share: the viewers and their packets, sounds, particles, the
 * reward draw, the crate block drawn for viewers, and the ending every opening goes through. The
 * counter in the task helper drives each one: intro runs until the crate opens, then reveal runs
 * while the rewards are shown, and finish closes the opening once.
 */
public abstract class CrateAnimation extends BukkitRunnable {

	/** Stands showing an item on their head stand this far below it. */
	protected static final double HEAD = 1.35;

	protected RepeatingTaskHelper taskHelper;
	protected INMSHandler handler = NameTagAPI.getNMSHandler();
	protected Player pl;
	protected Crate crate;
	protected Location placed, center, cratesKey;
	protected Material crateMaterial;
	protected Vector facing = new Vector(1, 0, 0);
	protected String soundPrefix;
	protected Set<Listener> chunks = new HashSet<>();
	protected Set<Player> shownToPlayers;
	protected List<PacketHologram> holograms = new CopyOnWriteArrayList<>();
	protected List<Object> packets = new ArrayList<>();
	protected List<Reward> rewards = new ArrayList<>();
	/**
	 * openedAt stays -1 until the crate opens; holdFor is how many counts the default reveal
	 * lasts.
	 */
	protected int openedAt = -1, holdFor = 30;
	protected boolean opened = false, finished = false;
	protected boolean individual, all;
	protected int howFarShown, proximityDistance;
	/**
	 * Sounds are heard within 8 blocks when sounds.yml sets no Sound_Hearing_Distance.
	 */
	protected int soundHearingDistance = MonthlyCrate.soundsVolumes.getOrDefault("Sound_Hearing_Distance", 8);

	protected CrateAnimation(RepeatingTaskHelper taskHelper, Player pl, Location placed, Crate crate, String soundPrefix) {
		this.taskHelper = taskHelper;
		this.pl = pl;
		this.placed = placed;
		this.crate = crate;
		this.soundPrefix = soundPrefix;
		this.shownToPlayers = taskHelper.getShownToPlayers();
		// The middle of the block on x and z, e.g. a crate at (10, 64, 20) gives (10.5, 64, 20.5).
		this.center = placed.clone().add(0.5, 0, 0.5);
		// finish() removes the crate from CratesLocations by this point, or by one within 0.01
		// blocks of it.
		this.cratesKey = placed.clone().add(-0.2, 0, 0.7);
		// While the placing event runs, the block still holds the crate; it is reverted after it.
		this.crateMaterial = placed.getBlock().getType();
		// "Opener" is handled like "Individual": only the opener gets the stands, particles and
		// sounds.
		this.individual = crate.getVisibilityOption().equalsIgnoreCase("Individual") || crate.getVisibilityOption().equalsIgnoreCase("Opener");
		this.all = crate.getVisibilityOption().equalsIgnoreCase("All");
		// Both ranges are squared so they compare with distanceSquared, e.g. 16 blocks gives 256.
		this.howFarShown = MonthlyCrate.howFarShownPackets * MonthlyCrate.howFarShownPackets;
		this.proximityDistance = crate.getProximity() * crate.getProximity();
		// Plays while the object is built, before the task's first run.
		sound("On_Crate_Place", center);
	}

	/**
	 * The block animations: the crate block, its material from before the placing event reverted
	 * it, and the way the opener faces ("North", "South", "East" or "West", any case).
	 */
	protected CrateAnimation(RepeatingTaskHelper taskHelper, Block block, Player pl, Material crateMaterial, Crate crate, INMSHandler handler, String direction, String soundPrefix) {
		this(taskHelper, pl, block.getLocation(), crate, soundPrefix);
		this.crateMaterial = crateMaterial;
		this.handler = handler;
		// Any other direction leaves facing east (+x).
		if (direction.equalsIgnoreCase("NORTH")) facing = new Vector(0, 0, -1);
		else if (direction.equalsIgnoreCase("SOUTH")) facing = new Vector(0, 0, 1);
		else if (direction.equalsIgnoreCase("WEST")) facing = new Vector(-1, 0, 0);
	}

	/**
	 * The next stage of the same opening: same helper, viewers, stands and rewards.
	 */
	protected CrateAnimation(CrateAnimation from) {
		// openedAt, holdFor, finished and packets are not copied, so the new stage starts
		// unopened, with a 30-count hold and no queued packets. chunks, shownToPlayers, holograms
		// and rewards are the same objects, so both stages see each other's changes.
		taskHelper = from.taskHelper; handler = from.handler; pl = from.pl; crate = from.crate;
		placed = from.placed; center = from.center; cratesKey = from.cratesKey; crateMaterial = from.crateMaterial;
		facing = from.facing; soundPrefix = from.soundPrefix; chunks = from.chunks; shownToPlayers = from.shownToPlayers;
		holograms = from.holograms; rewards = from.rewards; opened = from.opened; individual = from.individual; all = from.all;
		howFarShown = from.howFarShown; proximityDistance = from.proximityDistance;
	}

	@Override
	public void run() {
		// After finish() or a handover, a run does nothing.
		if (finished) return;
		int c = taskHelper.getCounter();
		// Each count runs either intro or reveal, never both. The count the intro ends on is spent
		// on open().
		if (openedAt < 0) {
			if (intro(c)) {
				// The reveal runs from the next count on, at its step 0.
				openedAt = c + 1;
				open();
			}
		} else if (!reveal(c - openedAt)) {
			finish();
		}
		// finish() leaves the stands in holograms, so sending now would spawn them again for new
		// viewers.
		if (finished) return;
		// The counter moves on before sending, so the next run sees c + 1.
		taskHelper.increment();
		sendPackets();
	}

	/** The part before the crate opens; true at the count it opens. */
	protected abstract boolean intro(int c);

	/** Runs t counts after the crate opened; false ends the opening. */
	protected boolean reveal(int t) {
		// With holdFor 30, steps 0 to 29 keep running and step 30 ends the opening.
		return t < holdFor;
	}

	/** The crate goes, the rewards are drawn and shown. */
	protected void open() {
		// A stage copied from one that already broke the crate skips breaking it again.
		if (!opened) breakCrate();
		rewards = rollRewards(crate, pl, false);
		showRewards();
	}

	protected void breakCrate() {
		opened = true;
		// Only current viewers get air here. Later ones get it from hide(), since opened is now
		// true.
		shownToPlayers.forEach(p -> p.sendBlockChange(placed, Material.AIR, (byte) 0));
		particles(center.clone().add(0, 0.5, 0), "LARGE_SMOKE", "SMOKE_LARGE", 20);
	}

	protected void showRewards() {
		for (int i = 0; i < rewards.size(); i++) rewardStand(rewards.get(i), slot(i));
	}

	/** Where reward i is shown: on a ring above the crate, or right above it when alone. */
	protected Location slot(int i) {
		// With one reward the radius is 0, so it sits 1 block straight above the block center.
		return Utils.getLocationAroundCircle(center.clone().add(0, 1, 0), rewards.size() > 1 ? 1.5 : 0, 0, rewards.size(), i);
	}

	/** The reward's item with its name above it. */
	protected List<PacketHologram> rewardStand(Reward reward, Location at) {
		// The name floats 0.8 above the item.
		return Arrays.asList(head(at, reward.getReward()), text(at.clone().add(0, 0.8, 0), nameOf(reward.getReward())));
	}

	/** A stand showing the item on its head at the given point. */
	protected PacketHologram head(Location at, ItemStack item) {
		// E.g. an item wanted at y 65 puts the stand at y 63.65.
		Location l = at.clone().add(0, -HEAD, 0);
		PacketHologram h = new PacketHologram("", l, l.getY(), handler);
		h.createEquipmentPacketHelmet(item);
		return add(h);
	}

	/** A stand holding the item in its right hand, posed the way Round poses its stands. */
	protected PacketHologram hand(Location at, ItemStack item) {
		return add(hold(new PacketHologram("", at, at.getY(), handler, 0, 0, 0), item));
	}

	protected static PacketHologram hold(PacketHologram h, ItemStack item) {
		if (Utils.checkIfContainsTools(item.getType())) h.setRightArmPose(260, 315, 0);
		else if (Utils.checkIfContainsItems(item.getType())) h.setRightArmPose(275, 320, 0);
		else h.setRightArmPose(350, 325, 345);
		// Calling this again on a live stand swaps its item and pose, as DisplayAnimation does.
		h.createEquipmentPacket(item);
		h.createMetadataPacket();
		return h;
	}

	protected PacketHologram text(Location at, String line) {
		return add(new PacketHologram(line, at, at.getY(), handler));
	}

	/** Adds a stand; players who already watch get it spawned at once. */
	protected PacketHologram add(PacketHologram h) {
		holograms.add(h);
		// true spawns the stand. sendPackets passes it only to first-time viewers.
		shownToPlayers.forEach(p -> h.sendAllPackets(p, true));
		return h;
	}

	protected void remove(PacketHologram h) {
		holograms.remove(h);
		// The destroy packet goes out before the entity is removed.
		shownToPlayers.forEach(p -> handler.sendPacket(p, h.getDestroyPacket()));
		h.removeEntity();
	}

	protected void moveBy(PacketHologram h, Vector by) {
		h.teleport(h.getLocation().clone().add(by));
		h.createTeleportPacket();
	}

	/** Moves a stand made by head() so its item is at the given point. */
	protected void moveTo(PacketHologram h, Location at) {
		h.teleport(at.clone().add(0, -HEAD, 0));
		h.createTeleportPacket();
	}

	protected static String nameOf(ItemStack item) {
		ItemMeta meta = item.getItemMeta();
		// A blank display name falls back to the default item name.
		return meta != null && meta.hasDisplayName() && !meta.getDisplayName().isEmpty() ? meta.getDisplayName() : Utils.getDefaultItemName(item);
	}

	/**
	 * Sends the stands to everyone in range and the opener. A new viewer gets them spawned, and
	 * the crate's hologram hidden and its block drawn as the animation has it; a viewer who left
	 * gets them destroyed and the crate shown again.
	 */
	public void sendPackets() {
		Set<Player> nearby = getNearbyEntities();
		// While online, the opener always watches, even for Individual crates or inside the
		// proximity range.
		if (pl != null && pl.isOnline()) nearby.add(pl);
		for (Player p : nearby) {
			// add is true only the first count a player is in range.
			if (shownToPlayers.add(p)) {
				hide(p);
				holograms.forEach(h -> h.sendAllPackets(p, true));
			} else holograms.forEach(h -> h.sendAllPackets(p));
			// One-off packets, such as the lightning, reach only this count's viewers and are then
			// dropped.
			packets.forEach(o -> handler.sendPacket(p, o));
		}
		packets.clear();
		// Copied because viewers are removed while looping.
		for (Player p : new ArrayList<>(shownToPlayers)) {
			if (nearby.contains(p)) continue;
			// A player who went offline is only dropped from the set.
			if (p.isOnline()) {
				holograms.forEach(h -> handler.sendPacket(p, h.getDestroyPacket()));
				unhide(p);
			}
			shownToPlayers.remove(p);
		}
	}

	void hide(Player p) {
		// Recorded per player so the crate's hologram stays hidden for him while he watches.
		crate.getHiddenHologramsLocations().computeIfAbsent(p.getUniqueId(), id -> new HashSet<>()).add(placed);
		// Before opening, the crate is drawn only where the real block no longer holds it. After
		// opening, it is drawn as air.
		if (opened || placed.getBlock().getType() != crateMaterial)
			p.sendBlockChange(placed, opened ? Material.AIR : crateMaterial, (byte) 0);
	}

	/** Marks the crate's hologram to be shown again and shows the real block. */
	void unhide(Player p) {
		Set<Location> hidden = crate.getHiddenHologramsLocations().get(p.getUniqueId());
		// Only a hologram this player had hidden is marked to come back.
		if (hidden != null && hidden.contains(placed))
			crate.getUnhideHologramLocations().computeIfAbsent(p.getUniqueId(), id -> new HashSet<>()).add(placed);
		Block block = placed.getBlock();
		// Head blocks are redrawn with their texture, ItemsAdder crates through their entity, and
		// other blocks with a plain block change.
		if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_9_R1) ? block.getType() == XMaterial.PLAYER_HEAD.parseMaterial() : block.getType() == Material.valueOf("SKULL_ITEM")) {
			handler.sendPlayerHeadTexturePacket(p, placed);
		} else if (crate.getItemsAdderEntityMap().containsKey(placed.toString())) {
			crate.getItemsAdderEntityMap().get(placed.toString()).sendShowPacket(p);
		} else p.sendBlockChange(placed, block.getType(), block.getData());
	}

	/**
	 * The common ending: the stands go, the rewards are queued once (or the reroll menu opens) with
	 * the final messages, and everything the opening set up is undone before the task stops.
	 */
	protected void finish() {
		// Runs once per opening, so the counters below drop only once.
		if (finished) return;
		finished = true;
		List<Object> destroy = new ArrayList<>();
		holograms.forEach(h -> destroy.add(h.getDestroyPacket()));
		// Also kept under the opener in the crate's delete list, besides going to the current
		// viewers now.
		crate.getDeletePacketForPlayer().computeIfAbsent(pl, p -> new ArrayList<>()).addAll(destroy);
		shownToPlayers.forEach(p -> destroy.forEach(o -> handler.sendPacket(p, o)));
		holograms.forEach(PacketHologram::removeEntity);
		// finish() can run on an async task (the cosmic end stage), so hand-out and placing go
		// onto the main thread through runTask.
		new BukkitRunnable() {
			@Override
			public void run() {
				handOut(crate, pl, rewards, taskHelper.getUniqueOpeningID());
				if (crate.getDisplayType().equalsIgnoreCase("NPC") || crate.getDisplayType().equalsIgnoreCase("MOB"))
					crate.getDynamicCratePlaceholder().place(placed);
			}
		}.runTask(MonthlyCrate.getInstance());

		MonthlyCrate.PlayersOpeningCrate.remove(pl);
		chunks.forEach(HandlerList::unregisterAll);
		MonthlyCrate.CratesLocationsWithoutPackets.remove(placed);
		sound("On_Crate_Disappear", center);
		// The opener gets the block back even when he is out of range.
		Set<Player> viewers = new HashSet<>(shownToPlayers);
		viewers.add(pl);
		viewers.forEach(this::unhide);
		MonthlyCrate.GlobalCratesOpening--;
		Integer placedCrates = MonthlyCrate.PlayersPlacedCrates.get(pl.getUniqueId());
		// A missing or zero count is left as it is, so it never goes below 0.
		if (placedCrates != null && placedCrates != 0) MonthlyCrate.PlayersPlacedCrates.put(pl.getUniqueId(), placedCrates - 1);
		// Exact equality first. Otherwise any listed point in the same world within 0.01 blocks
		// matches. The break right after the remove keeps the loop from going on over a changed
		// set.
		if (!MonthlyCrate.CratesLocations.remove(cratesKey)) {
			for (Location l : MonthlyCrate.CratesLocations) {
				if (l.getWorld() == cratesKey.getWorld() && l.distance(cratesKey) < 0.01) {
					MonthlyCrate.CratesLocations.remove(l);
					break;
				}
			}
		}
		PlayerData data = PlayerData.get(MonthlyCrate.getInstance(), pl.getUniqueId());
		data.setOpeningCrate(false, placed);
		// With reroll on, the crate stays open for the reroll menu.
		if (!crate.isRerollEnabled()) data.closeCrate();
		// Cancelled last, on whatever task id the helper holds now.
		Bukkit.getScheduler().cancelTask(taskHelper.getTaskID());
	}

	/** Queues the rewards for hand-out with the final messages, or opens the reroll menu. */
	public static void handOut(Crate crate, Player player, List<Reward> rewards, String id) {
		if (crate.isRerollEnabled()) {
			// RerollReward takes every second listing of a reward as a repeat, as Round lists each twice.
			List<ItemStack> prizes = new ArrayList<>();
			List<Reward> listed = new ArrayList<>();
			rewards.forEach(r -> {
				prizes.add(r.getReward());
				listed.add(r);
				listed.add(r);
			});
			new RerollReward(player, null, "&eWon Rewards Reroll", crate, listed, prizes, true).openMenu();
		} else {
			// Keyed by the opening id; a second put with the same id replaces the first.
			crate.getRewardsGiveQueue().put(id, new GiveOutRewards(id, player, rewards, System.currentTimeMillis(), crate));
			Utils.sendFinalMessages(crate, rewards, player);
		}
	}

	/**
	 * Draws the crate's size in low rewards, guaranteed ones first, none the player's permissions
	 * blacklist, without repeats while the crate asks so and enough remain; plus a best prize when
	 * asked and the crate has them.
	 */
	public static List<Reward> rollRewards(Crate crate, Player player, boolean bestPrize) {
		List<Reward> exclude = blacklisted(crate.getBlacklistedPermissions().entrySet(), player);
		List<Reward> guaranteed = new ArrayList<>(crate.getGuaranteedRewards());
		List<Reward> rewards = new ArrayList<>();
		for (int i = 0; i < crate.getSize(); i++) {
			// Guaranteed rewards are drawn without repeats until none are left. If there are more
			// than the size, some are never drawn.
			Reward reward = !guaranteed.isEmpty() ? guaranteed.remove(ThreadLocalRandom.current().nextInt(guaranteed.size())) : crate.getRandomRewardLow(new ArrayList<>(exclude));
			rewards.add(reward);
			// At least one low reward always stays drawable. With 5 low rewards and none
			// blacklisted, at most 4 get excluded.
			if (crate.getRewardsDontRepeat() && !exclude.contains(reward) && exclude.size() + 1 < crate.getLowRewards().size()) exclude.add(reward);
		}
		// The best prize comes last and uses the high-tier blacklist.
		if (bestPrize && crate.hasBestPrizes())
			rewards.add(crate.getRandomRewardHigh(blacklisted(crate.getBlacklistedPermissionsHigh().entrySet(), player)));
		return rewards;
	}

	public static List<Reward> blacklisted(Set<Map.Entry<List<String>, List<Reward>>> entries, Player player) {
		List<Reward> removeItems = new ArrayList<>();
		for (Map.Entry<List<String>, List<Reward>> entry : entries) {
			// One matching permission in the key is enough to exclude the whole list.
			if (entry.getKey().stream().anyMatch(player::hasPermission)) removeItems.addAll(entry.getValue());
		}
		return removeItems;
	}

	/** Plays this animation's sound, when sounds.yml holds it, to nearby players and the opener. */
	protected void sound(String event, Location at) {
		Set<Player> players = getNearbyEntitiesSounds();
		if (pl != null && pl.isOnline()) players.add(pl);
		playSound(soundPrefix + "." + event, players, at);
	}

	public static void playSound(String key, Collection<Player> players, Location at) {
		// An event without a sounds.yml entry plays nothing.
		if (!MonthlyCrate.sounds.containsKey(key)) return;
		for (String soundStr : MonthlyCrate.sounds.get(key)) {
			if (soundStr == null || soundStr.isEmpty()) continue;
			// Volume and pitch come from "<key>_Volume" and "<key>_Pitch".
			SoundData soundData = new SoundData(XSound.matchXSound(soundStr).get(), MonthlyCrate.soundsVolumes.get(key + "_Volume"), MonthlyCrate.soundsVolumes.get(key + "_Pitch"));
			players.forEach(p -> soundData.playTo(p, at));
		}
	}

	/** The effect name is used before 1.13, the particle name from then on. */
	protected void particles(Location at, String effect, String particle, int amount) {
		Set<Player> players = getNearbyEntities();
		if (pl != null && pl.isOnline()) players.add(pl);
		for (Player p : players) {
			if (Utils.isVersionOld()) p.playEffect(at, Effect.valueOf(effect), amount);
			else p.spawnParticle(Particle.valueOf(particle), at, amount);
		}
	}

	// players in range to receive the packets; none but the opener for individual crates
	public Set<Player> getNearbyEntities() {
		Set<Player> players = new HashSet<>();
		// The callers add the opener themselves.
		if (individual) return players;
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (p.getLocation().getWorld() != placed.getWorld()) continue;
			double distance = placed.distanceSquared(p.getLocation());
			// Players inside the proximity range are left out unless the crate is "All". E.g.
			// range 32 and proximity 5 take 25 < d² < 1024.
			if (distance < howFarShown && (distance > proximityDistance || all)) players.add(p);
		}
		return players;
	}

	public Set<Player> getNearbyEntitiesSounds() {
		Set<Player> players = new HashSet<>();
		if (individual) return players;
		for (Player p : Bukkit.getOnlinePlayers()) {
			// Sounds ignore the proximity range.
			if (p.getLocation().getWorld() == placed.getWorld() && placed.distanceSquared(p.getLocation()) < soundHearingDistance * soundHearingDistance) players.add(p);
		}
		return players;
	}
}
