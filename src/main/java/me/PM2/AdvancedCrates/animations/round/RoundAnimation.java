/*
 * Runs one round-style crate opening: the constructor picks rewards and builds a ring of
 * three-stand groups, each with a name label, plus an optional best-prize group. Each group is
 * either packet holograms or real armor stands, chosen by playPackets. Each run call is one
 * animation tick: it spins the groups around targetLocation and swaps items every changeTime
 * ticks. Once counter reaches animationLenght * 20, it schedules staggered reveals, reward
 * handout, final messages and commands, block restore and cleanup. The group lists are the shared
 * keys that tie whichStandHasItem, hologramItem and hologramReward together, and sendPackets
 * pushes the packet state to nearby viewers.
 */
package me.PM2.AdvancedCrates.animations.round;

import com.cryptomorin.xseries.XMaterial;
import com.cryptomorin.xseries.XSound;

import de.tr7zw.advancedcrates.nbtapi.NBTItem;
import de.tr7zw.advancedcrates.nbtapi.utils.MinecraftVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import me.PM2.AdvancedCrates.ArmorStands;
import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.config.SimpleConfig;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.gui.reroll.RerollReward;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.listeners.MonthlyCrateListener;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.rewards.GiveOutRewards;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.ArmorStandBuilder;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.AdvancedCrates.utils.SoundData;
import me.PM2.AdvancedCrates.utils.Utils;
import me.PM2.HologramPackets.INMSHandler;
import me.PM2.HologramPackets.Main.NameTagAPI;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.EulerAngle;

/**
 * A BukkitRunnable whose run method is one tick of the animation; counter advances once per call
 * while the spin lasts. The per-group state lives in parallel lists indexed by slot, so stands,
 * standsSmall, standsReal and standsSmallReal must keep the same order as the spawn locations.
 */
public class RoundAnimation extends BukkitRunnable {
    /**
     * Supplies the opening ID and the shared viewer set. Its task is cancelled and the reference
     * set to null both at the end of the spin and in clear(), so whichever runs first does the
     * cancel.
     */
    RepeatingTaskHelper taskhelper;
	Location blockLoc;
	int size;
	String crateName;
	/**
	 * Ticks elapsed in the spin phase; it drives the circle angle, the sound cadence and the
	 * item-change cadence.
	 */
	int counter=0;
	Player player;
	/**
	 * Listeners registered for this opening; all of them are unregistered in the final cleanup
	 * task.
	 */
	Set<Listener> chunksLoad = null;
	boolean hasBestPrize = true;
    Crate crate;
	/**
	 * Packet groups not yet swapped in mystery mode; each change removes one, and an empty list
	 * signals that every group has been revealed.
	 */
	List<List<PacketHologram>> standsItemChanged = new ArrayList<>();
	List<List<ArmorStands>> standsItemChangedReal = new ArrayList<>();
	String changeParticle = "";
	boolean lightning = true;
	/**
	 * Low-pool rewards the opener may not win because they hold a blacklisted permission; it also
	 * seeds excludeRewards.
	 */
	final Set<Reward> removeItems = new HashSet<>();
	/**
	 * Copy of the crate's map, so the loops below read a stable snapshot. Each key is a list of
	 * permissions, and holding any one of them excludes that key's whole reward list.
	 */
	final HashMap<List<String>, List<Reward>> blacklistedPermissions;
	final List<Reward> removeItemsHigh = new ArrayList<>();
	final HashMap<List<String>, List<Reward>> blacklistedPermissionsHigh;
	/**
	 * Centre of the spinning ring: one block along X and two up from the crate block.
	 */
	Location targetLocation;
	/**
	 * 180 divided by the configured speed; the per-tick angle steps are divided by it. A
	 * configured speed of 90 gives 2, so the ring step becomes 3.7 / 2 = 1.85 per tick.
	 */
	float animationSpeed = 1;
	/**
	 * Spin length in seconds; times 20 it is the tick count at which run switches to the reveal
	 * phase.
	 */
	double animationLenght;
	int prizeSize = 0;
	List<ItemStack> prizes = new ArrayList<>();
	/**
	 * Ticks between item changes; with counter starting at 0 the first change happens on the very
	 * first run.
	 */
	int changeTime = 16;
	boolean showMysteryItems = false;
	boolean rewardsDontRepeat = false;
	/**
	 * Rewards barred from the next low-pool draw. When rewardsDontRepeat is on, every drawn reward
	 * is appended; it is reset to removeItems between rounds of picks.
	 */
	List<Reward> excludeRewards = new ArrayList<>();
	/**
	 * Best-prize anchor. The constructor later shifts this same object by calling add on it, so
	 * later code reads the shifted position.
	 */
	Location bestPrize;
	SimpleConfig config;
	PacketHologram bestStandsSmall;
	ArmorStands bestStandsSmallReal;
	List<PacketHologram> BestStand = new ArrayList<>();
	List<ArmorStands> BestStandReal = new ArrayList<>();
	/**
	 * One entry per ring slot, each a list of three stands; only one stand in a group shows an
	 * item at a time.
	 */
	final ArrayList<List<PacketHologram>> stands = new ArrayList<>();
	final ArrayList<List<ArmorStands>> standsReal = new ArrayList<>();
	/**
	 * Name labels, one per ring slot, at the same index as the matching group in stands.
	 */
	ArrayList<PacketHologram> standsSmall = new ArrayList<>();
	ArrayList<ArmorStands> standsSmallReal = new ArrayList<>();
	/**
	 * Keyed by a group list, so lookups use the list's contents for hashing and equality. A group
	 * list must not change after it is used as a key, or later lookups miss.
	 */
	HashMap<Object, ItemStack> hologramItem = new HashMap<>();
	HashMap<Object, Reward> hologramReward = new HashMap<>();
	List<PacketHologram> publicHolograms;
	List<ArmorStands> publicHologramsReal;
	final INMSHandler handler = NameTagAPI.getNMSHandler();
	/**
	 * For each group list, the index 0, 1 or 2 of the stand that currently holds the item; it is
	 * read before every swap to know which stand to clear.
	 */
	HashMap<Object, Integer> whichStandHasItem = new HashMap<>();
	/**
	 * Stored squared; viewers closer than this are left out of the packet audience unless
	 * visibility is All.
	 */
	int proximityDistance = 5;
	/**
	 * Stored squared, for comparison with distanceSquared; a setting of 5 becomes 25.
	 */
	int howFarShown = 5;
	/**
	 * Shared with the task helper; holds the players who have already been sent the full spawn
	 * packets.
	 */
	Set<Player> shownToPlayers;
	List<Object> lightningPackets = new ArrayList<>();

	/**
	 * Working copy of the crate's guaranteed rewards. Picks remove from it, and run refills it on
	 * every tick.
	 */
	List<Reward> guaranteedRewards = new ArrayList<>();
	/**
	 * Block that is blanked for viewers while the holograms show and restored at the end.
	 */
	Location blockPlacedLocation;

	/**
	 * True for the Individual and Opener options; the nearby-player queries then return empty
	 * sets, so only the opener is reached.
	 */
	boolean individual = false;
	boolean all = false;
	Block crateBlock;
	/**
	 * Toggled by every sendPackets call, so only every other call actually sends.
	 */
	boolean timeToSkip = false;
	/**
	 * Hearing range in blocks, compared squared in getNearbyEntitiesSounds; it falls back to 8
	 * when the sound config has no entry.
	 */
	int soundHearingDistance = MonthlyCrate.soundsVolumes.getOrDefault("Sound_Hearing_Distance", 8);
	/**
	 * True for client-side packet holograms, false for real spawned armor stands; nearly every
	 * step below branches on it.
	 */
	boolean playPackets = true;

	/**
	 * Key under which the final reward bundle is queued on the crate.
	 */
	private String uniqueOpeningID;

	/**
	 * Accumulates every player ever recorded in shownToPlayers during this opening, including
	 * those later pruned.
	 */
	private Set<Player> shownToPlayersAll = new HashSet<>();
	
	/**
	 * Builds the whole scene before the first tick. It reads the crate settings, works out the
	 * permission exclusions, creates the public hologram, plays the placement sound, spawns a
	 * group and label for each ring slot with a starting item, and builds the best-prize group if
	 * one is configured. With packets on, it sends the first packet batch at the end.
	 */
	@SuppressWarnings("deprecation")
	public RoundAnimation(RepeatingTaskHelper taskhelper, Location blockLoc, Crate crate, String crateName,
			Player player, Set<Listener> chunksLoad, Location blockPlacedLocation, boolean playPackets) {
		this.taskhelper = taskhelper;
		this.uniqueOpeningID = this.taskhelper.getUniqueOpeningID();
		this.blockLoc = blockLoc;
		this.crate = crate;
		this.blockPlacedLocation = blockPlacedLocation;
		this.playPackets = playPackets;
		size = crate.getSize();
		this.crateName = crateName;
		this.player = player;
		this.chunksLoad = chunksLoad;
		this.crateBlock = blockLoc.getBlock();
		this.shownToPlayers = taskhelper.getShownToPlayers();
		
        // Opener and Individual are handled the same way here, so both hide the animation from
        // everyone except the opener.
        this.individual = crate.getVisibilityOption().equalsIgnoreCase("Individual") || crate.getVisibilityOption().equalsIgnoreCase("Opener");
        this.all = crate.getVisibilityOption().equalsIgnoreCase("All");

		hasBestPrize = crate.hasBestPrizes();
		changeParticle = crate.getItemChangeParticleRound();
		lightning = crate.isRoundLightning();
		guaranteedRewards.addAll(crate.getGuaranteedRewards());
		blacklistedPermissions = new HashMap<>(crate.getBlacklistedPermissions());
		blacklistedPermissionsHigh = new HashMap<>(crate.getBlacklistedPermissionsHigh());
		targetLocation = new Location(this.blockLoc.getWorld(), this.blockLoc.getX() + 1, this.blockLoc.getY() + 2, this.blockLoc.getZ());
		animationSpeed = (float) (180d / crate.getRoundAnimationSpeed());
		animationLenght = crate.getRoundAnimationLenght();
		prizeSize = crate.getPrizeSize();
		
		// Both ranges are squared once here, so the per-player checks can use distanceSquared
		// without a square root.
		howFarShown = (MonthlyCrate.howFarShownPackets * MonthlyCrate.howFarShownPackets);
		proximityDistance = (crate.getProximity() * crate.getProximity());
		
		// In mystery mode the change interval spreads the swaps over the spin: 10 seconds with 6
		// slots gives (10 * 20) / (6 + 4) = 20 ticks.
		if (showMysteryItems) {
			changeTime = (int) ((animationLenght * 20d) / (size + 4));
		}
		rewardsDontRepeat = crate.getRewardsDontRepeat();
		// For each permission list, the first permission the opener holds adds that list's rewards
		// and breaks out, so a list is added at most once.
		for (List<String> valueList : blacklistedPermissions.keySet()) {
			for (String value : valueList) {
				if (player.hasPermission(value)) {
					removeItems.addAll(blacklistedPermissions.get(valueList));
					break;
				}
			}
		}
		if (player != null) {
			// Same rule for the best-prize pool, filling removeItemsHigh instead.
			for (List<String> valueList : blacklistedPermissionsHigh.keySet()) {
				for (String value : valueList) {
					if (player.hasPermission(value)) {
						removeItemsHigh.addAll(blacklistedPermissionsHigh.get(valueList));
						break;
					}
				}
			}
		}
		// The public hologram sits six blocks above the crate block, one block along X.
		if (playPackets) {
			publicHolograms = MonthlyCrate.publicHologramPacket(new Location(this.blockLoc.getWorld(), this.blockLoc.getX() + 1.0d, this.blockLoc.getY() + 6.0d, this.blockLoc.getZ()), player, crate.getPublicHologramText(), handler);
		} else {
			publicHologramsReal = MonthlyCrate.publicHologramPacketReal(new Location(this.blockLoc.getWorld(), this.blockLoc.getX() + 1.0d, this.blockLoc.getY() + 6.0d, this.blockLoc.getZ()), player, crate.getPublicHologramText());
		}

		// One spawn location per ring slot, around the same point as targetLocation.
		ArrayList<Location> spawnLocations = MonthlyCrateListener.getSpawnLocations(new Location(this.blockLoc.getWorld(), this.blockLoc.getX() + 1.0d, this.blockLoc.getY() + 2.0d, this.blockLoc.getZ()), size);

		// Every non-empty configured sound string is played at the crate block. A set is used so
		// the opener hears it once even when they are also in range.
		for (String soundString : MonthlyCrate.sounds.get("Round_Animation_Sounds.On_Crate_Place")) {
			if (soundString != null && !soundString.isEmpty()) {
				SoundData sound = new SoundData(XSound.matchXSound(soundString).get(), MonthlyCrate.soundsVolumes.get(("Round_Animation_Sounds.On_Crate_Place_Volume")), MonthlyCrate.soundsVolumes.get(("Round_Animation_Sounds.On_Crate_Place_Pitch")));
				Set<Player> players = new HashSet<>(getNearbyEntitiesSounds());
				if (player != null && player.isOnline()) {
					players.add(player);
				}
				players.forEach(pl -> sound.playTo(pl, this.blockLoc));
			}
		}

		List<ItemStack> mysteryItems = crate.getMysteryItems();
		List<String> mysteryNames = crate.getMysteryNames();

		// Seeds the no-repeat exclusions with the blacklist, so the first pick already skips
		// blacklisted rewards.
		excludeRewards.clear();
		excludeRewards.addAll(removeItems);

		for(Location loc: spawnLocations) {
			// Reset for each slot, then set from the chosen item's type below.
			int whichStand = 0;
			List<PacketHologram> stand = new ArrayList<>();
			List<ArmorStands> standReal = new ArrayList<>();
			// Three stands per slot at fixed heights and arm poses. The yaw is added to loc
			// itself, so it builds up: -36, then -36 + 64 = 28, then 28 - 9.1 = 18.9 on top of the
			// starting yaw.
			for(int i = 0;i < 3;i++) {
				double offsetY = 0;
				Float yaw = 0f;
				if (i == 0) {
					offsetY = -1.45;
					yaw = -36f;
				} else if (i == 1) {
					offsetY = -1.2;
					yaw = 64f;    
				} else {
					offsetY = -0.46;
					yaw = -9.1f;
				}
				loc.setYaw(loc.getYaw()+yaw);
				// Packet stands only exist as client-side state built here, while the other branch
				// spawns real entities at loc plus the offset.
				if (playPackets) {
					PacketHologram hologram = new PacketHologram("", loc, loc.getY() + offsetY, handler);
					stand.add(hologram);
					if(i==0) {
						hologram.setRightArmPose(260, 315, 0);
					} else if(i==1) {
						hologram.setRightArmPose(275, 320, 0);
					} else {
						hologram.setRightArmPose(350, 325, 345);
					}
				} else {
					if(i==0) {
						standReal.add(new ArmorStands(new ArmorStandBuilder(loc.clone().add(0, offsetY, 0)).withRightArmPose(new EulerAngle(Math.toRadians(260), Math.toRadians(315), Math.toRadians(0))).withInvisible().withNoGravity().spawn()));
					} else if(i==1) {
						standReal.add(new ArmorStands(new ArmorStandBuilder(loc.clone().add(0, offsetY, 0)).withRightArmPose(new EulerAngle(Math.toRadians(275), Math.toRadians(320), Math.toRadians(0))).withInvisible().withNoGravity().spawn()));
					} else {
						standReal.add(new ArmorStands(new ArmorStandBuilder(loc.clone().add(0, offsetY, 0)).withRightArmPose(new EulerAngle(Math.toRadians(350), Math.toRadians(325), Math.toRadians(345))).withInvisible().withNoGravity().spawn()));
					}
				}
			}
			ItemStack item = null;
			// Mystery mode shows a random mystery item with a random mystery name, or an empty
			// name when none are configured.
			if(showMysteryItems) {
				item = mysteryItems.get(ThreadLocalRandom.current().nextInt(0, mysteryItems.size())).clone();
				ItemMeta itemMeta = item.getItemMeta();
				if (mysteryNames.isEmpty()) {
					itemMeta.setDisplayName("");
				} else {
				    itemMeta.setDisplayName(Common.colorize(mysteryNames.get(ThreadLocalRandom.current().nextInt(0, mysteryNames.size()))));
                }
				item.setItemMeta(itemMeta);
			} else {
				Reward reward;
				// Guaranteed rewards are used first. Each pick removes one matching entry, so a
				// guaranteed reward fills at most as many slots as it appears in the list.
				if (!guaranteedRewards.isEmpty()) {
					reward = guaranteedRewards.get(ThreadLocalRandom.current().nextInt(0, guaranteedRewards.size()));
					guaranteedRewards.remove(reward);
				} else {
					// Without no-repeat, a fresh copy of removeItems is passed, so the draw never
					// sees the growing exclusion list.
					reward = crate.getRandomRewardLow(rewardsDontRepeat ? excludeRewards : new ArrayList<>(removeItems));
				}
				// Cloned so the meta and NBT edits below touch only this copy, not the reward's
				// template item.
				item = reward.getReward().clone();
				if (rewardsDontRepeat) {
					excludeRewards.add(reward);
				}
				// Rewards with a random number get a value substituted into the name and saved in
				// NBT. A value is only drawn when max is positive and differs from min; otherwise
				// min is used.
				if (reward.getRandomNumberMin() != 0 || reward.getRandomNumberMax() != 0) {
					ItemMeta itemMeta = item.getItemMeta();
					double maxRand = reward.getRandomNumberMax();
					double minRand = reward.getRandomNumberMin();
					double randomNumber = minRand;
					if(maxRand < minRand) {
						MonthlyCrate.Errors.add("A Reward which path is ''"+reward.getPath()+"'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
					}
					// Long case: min 5 and max 10 call nextLong(5, 11), giving 5 to 10. When min
					// is larger than max, nextLong gets an origin that is not below its bound and
					// throws, the catch leaves randomNumber at min, and the error above has been
					// recorded. Double case: the bound is max + 0.01, so after rounding to two
					// places the value can reach max.
					if(maxRand > 0 && maxRand != minRand) {
						if (reward.isRandomNumberDoubleValue()) {
							try {
							randomNumber = ThreadLocalRandom.current().nextDouble(minRand, maxRand + 0.01);
							} catch(Exception e) {
								if (MonthlyCrate.debug) {
									System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
								}
								if (MonthlyCrate.debug) {
									System.out.println(e);
								}
							}
						} else {
							try {
							randomNumber = ThreadLocalRandom.current().nextLong((long) minRand, (long) maxRand+1L);
							} catch(Exception e) {
								if (MonthlyCrate.debug) {
									System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
								}
								if (MonthlyCrate.debug) {
									System.out.println(e);
								}
							}
						}
					}
					randomNumber = Utils.round(randomNumber, 2);
					// The {random_number} placeholder is filled in as an integer or a decimal,
					// matching the reward type. An item without a display name gets its material
					// name instead.
					itemMeta.setDisplayName(item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName().replaceAll("\\{random_number\\}", reward.isRandomNumberDoubleValue() ? (Double.toString(randomNumber)) : (Long.toString((long) randomNumber))) : item.getType().name());
					item.setItemMeta(itemMeta);
					// The value is also stored in the item's NBT under AMC.RandomNumber, so code
					// that receives the item can read the exact number that was shown.
					NBTItem nbtItem = new NBTItem(item);
					if (reward.isRandomNumberDoubleValue()) {
						nbtItem.setDouble("AMC.RandomNumber", randomNumber);
					} else {
						nbtItem.setLong("AMC.RandomNumber", (long) randomNumber);
					}
					item = nbtItem.getItem();
				}
			}
			// Chooses which of the three stands holds the item: tools use stand 0, types in the
			// items list use stand 1, and any other type uses stand 2. Only a null type falls to
			// the last branch and stand 1.
			if(Utils.checkIfContainsTools(item.getType())) {
				whichStand = 0;
				this.whichStandHasItem.put(playPackets ? stand : standReal, 0);
			} else if(Utils.checkIfContainsItems(item.getType())) {
				whichStand = 1;
				this.whichStandHasItem.put(playPackets ? stand : standReal, 1);
			} else if(item.getType() != null) {
				whichStand = 2;
				this.whichStandHasItem.put(playPackets ? stand : standReal, 2);
			} else {
				whichStand = 1;
				this.whichStandHasItem.put(playPackets ? stand : standReal, 1);
			}
			if (playPackets) {
				// loc is raised 0.8 in place and the label is placed at that height; later code in
				// this loop sees the raised loc.
				PacketHologram smallStand = new PacketHologram(" ", loc.add(0.0, 0.8, 0.0), loc.getY(), handler);
				// Every stand gets an empty hand first and only the chosen stand gets the item, so
				// a group never shows two items.
				for(PacketHologram stands: stand) {
					stands.createEquipmentPacket(new ItemStack(Material.AIR));
				}
				stand.get(whichStand).createEquipmentPacket(item);
				this.stands.add(stand);
				standsSmall.add(smallStand);
				standsItemChanged.add(stand);
			} else {
				// Real mode raises loc by the same 0.8 and then spawns the label 2.0 lower, a net
				// 1.2 below the spawn point: a slot at Y 66 gets its label at 64.8.
				loc.add(0.0, 0.8, 0.0);
				ArmorStands smallStand = new ArmorStands(new ArmorStandBuilder(loc.clone().add(0,-2.0,0)).withInvisible().withNoGravity().withCustomName(true, "").spawn());
				standReal.get(whichStand).getStand().setItemInHand(item);
				standsReal.add(standReal);
				standsSmallReal.add(smallStand);
				standsItemChangedReal.add(standReal);
			}
		}
		// The best-prize group sits 0.9 along X, 3 up and 1 back along Z from the crate block,
		// with each stand pushed 0.3 further along Z.
		if(hasBestPrize) {
			this.bestPrize = new Location(this.blockLoc.getWorld(), this.blockLoc.getX() + 0.9, this.blockLoc.getY() + 3.0, this.blockLoc.getZ()-1.0);
			int whichStand = 0;
			for(int i = 0;i < 3;i++) {
				double offsetY = 0;
				if (i == 0) {
					offsetY = -1.45;
				} else if (i == 1) {
					offsetY = -0.85;
				} else {
					offsetY = -0.11;
				}
				if (playPackets) {
					PacketHologram hologram = new PacketHologram("", bestPrize.clone().add(0,0,0.3), bestPrize.getY() + offsetY, handler);
					BestStand.add(hologram);
					if(i==0) {
						hologram.setRightArmPose(260, 315, 0);
					} else if(i==1) {
						hologram.setRightArmPose(275, 320, 0);
					} else {
						hologram.setRightArmPose(350, 325, 345);
					}
				} else {
					if(i==0) {
						BestStandReal.add(new ArmorStands(new ArmorStandBuilder(bestPrize.clone().add(0, offsetY, 0.3)).withRightArmPose(new EulerAngle(Math.toRadians(260), Math.toRadians(315), Math.toRadians(0))).withNoGravity().withInvisible().spawn()));
					} else if(i==1) {
						BestStandReal.add(new ArmorStands(new ArmorStandBuilder(bestPrize.clone().add(0, offsetY, 0.3)).withRightArmPose(new EulerAngle(Math.toRadians(275), Math.toRadians(320), Math.toRadians(0))).withNoGravity().withInvisible().spawn()));
					} else {
						BestStandReal.add(new ArmorStands(new ArmorStandBuilder(bestPrize.clone().add(0, offsetY, 0.3)).withRightArmPose(new EulerAngle(Math.toRadians(350), Math.toRadians(325), Math.toRadians(345))).withNoGravity().withInvisible().spawn()));
					}
				}
			}
			ItemStack item = null;
			Reward reward = null;
			// The best-prize pool leaves out removeItemsHigh; in mystery mode no reward is picked,
			// so the maps below store null for this group.
			if(showMysteryItems) {
				item = mysteryItems.get(ThreadLocalRandom.current().nextInt(0, mysteryItems.size())).clone();
				ItemMeta itemMeta = item.getItemMeta();
                itemMeta.setDisplayName(Common.colorize(mysteryNames.get(ThreadLocalRandom.current().nextInt(0, mysteryNames.size()))));
				item.setItemMeta(itemMeta);
			} else {
				reward = crate.getRandomRewardHigh(removeItemsHigh);
				item = reward.getReward().clone();
				ItemMeta itemMeta = item.getItemMeta();
				if (reward.getRandomNumberMax() != 0 || reward.getRandomNumberMin() != 0) {
					double maxRand = reward.getRandomNumberMax();
					double minRand = reward.getRandomNumberMin();
					double randomNumber = minRand;
					if(maxRand < minRand) {
						MonthlyCrate.Errors.add("A Reward which path is ''"+reward.getPath()+"'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
					}
					if(maxRand > 0 && maxRand != minRand) {
						if (reward.isRandomNumberDoubleValue()) {
							try {
							randomNumber = ThreadLocalRandom.current().nextDouble(minRand, maxRand + 0.01);
							} catch(Exception e) {
								if (MonthlyCrate.debug) {
									System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
								}
								if (MonthlyCrate.debug) {
									System.out.println(e);
								}
							}
						} else {
							try {
							randomNumber = ThreadLocalRandom.current().nextLong((long) minRand, (long) maxRand+1L);
							} catch(Exception e) {
								if (MonthlyCrate.debug) {
									System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
								}
								if (MonthlyCrate.debug) {
									System.out.println(e);
								}
							}
						}
					}
					randomNumber = Utils.round(randomNumber, 2);
					itemMeta.setDisplayName(item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName().replaceAll("\\{random_number\\}", reward.isRandomNumberDoubleValue() ? (Double.toString(randomNumber)) : (Long.toString((long) randomNumber))) : item.getType().name());
					item.setItemMeta(itemMeta);
					NBTItem nbtItem = new NBTItem(item);
					if (reward.isRandomNumberDoubleValue()) {
						nbtItem.setDouble("AMC.RandomNumber", randomNumber);
					} else {
						nbtItem.setLong("AMC.RandomNumber", (long) randomNumber);
					}
					item = nbtItem.getItem();
				}
			}
			// The label text is the display name, the default item name when that name is empty,
			// or the material name when there is none. The add call moves bestPrize itself: 1 up
			// and 0.8 along Z for packets, 1 down and 0.8 along Z for real stands.
			if (playPackets) {
				bestStandsSmall = new PacketHologram(item.getItemMeta().hasDisplayName() ? (item.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(item) : item.getItemMeta().getDisplayName()) : item.getType().name(), this.bestPrize.add(0.0, 1.0, 0.8), this.bestPrize.getY(), handler);
			} else {
				bestStandsSmallReal = new ArmorStands(new ArmorStandBuilder(this.bestPrize.add(0.0, -1.0, 0.8)).withInvisible().withNoGravity().withCustomName(true, item.getItemMeta().hasDisplayName() ? (item.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(item) : item.getItemMeta().getDisplayName()) : item.getType().name()).spawn());
			}
			// Same stand choice as for the ring slots, recorded under the best-prize list.
			if (Utils.checkIfContainsTools(item.getType())) {
				whichStand = 0;
				this.whichStandHasItem.put(playPackets ? BestStand : BestStandReal, 0);
			} else if (Utils.checkIfContainsItems(item.getType())) {
				whichStand = 1;
				this.whichStandHasItem.put(playPackets ? BestStand : BestStandReal, 1);
			} else if (item.getType() != null) {
				whichStand = 2;
				this.whichStandHasItem.put(playPackets ? BestStand : BestStandReal, 2);
			} else {
				whichStand = 1;
				this.whichStandHasItem.put(playPackets ? BestStand : BestStandReal, 1);
			}
			if (playPackets) {
				BestStand.get(whichStand).createEquipmentPacket(item);
			} else {
				BestStandReal.get(whichStand).getStand().setItemInHand(item);
			}
			// These entries are what the reveal phase reads to learn the best prize's item and
			// reward.
			hologramItem.put(playPackets ? BestStand : BestStandReal, item);
			hologramReward.put(playPackets ? BestStand : BestStandReal, reward);
		}
		// timeToSkip starts false, so this first call sends and leaves the next call to be
		// skipped.
		if (playPackets) sendPackets();
		// Reset after the starting picks, so the first item change can offer those rewards again.
		excludeRewards.clear();
		excludeRewards.addAll(removeItems);
	}

	/**
	 * One animation tick. While counter is below animationLenght * 20 it plays sounds, swaps items
	 * every changeTime ticks, moves every group along the ring and sends packets, then increments
	 * counter. Once the limit is reached it takes the end branch, which schedules the reveal,
	 * reward and cleanup tasks.
	 */
	@Override
	public void run() {
		// Refilled on every tick, so each round of item changes can draw the guaranteed rewards
		// again.
		guaranteedRewards.clear();
		guaranteedRewards.addAll(crate.getGuaranteedRewards());
		// On the third tick the metadata of every packet stand is sent again.
		if(counter == 2 && playPackets) {
			for (PacketHologram stand: this.BestStand) {
				stand.createMetadataPacket();
			}
			for (List<PacketHologram> standsTwo: this.stands) {
				for(PacketHologram stand: standsTwo) {
					stand.createMetadataPacket();
				}
			}
		}
        // With a length of 10 seconds this branch covers counter values 0 through 199.
        if (counter < (animationLenght * 20)) {
			// Spin sound every fifth tick: counter 0, 5, 10 and so on.
			if (counter % 5 == 0) {
				for (String soundString : MonthlyCrate.sounds.get("Round_Animation_Sounds.While_Spinning")) {
					if (soundString != null && !soundString.isEmpty()) {
						SoundData sound = new SoundData(XSound.matchXSound(soundString).get(), MonthlyCrate.soundsVolumes.get(("Round_Animation_Sounds.While_Spinning_Volume")), MonthlyCrate.soundsVolumes.get(("Round_Animation_Sounds.While_Spinning_Pitch")));
						Set<Player> players = new HashSet<>(getNearbyEntitiesSounds());
						if (player != null && player.isOnline()) {
							players.add(player);
						}
						players.forEach(pl -> sound.playTo(pl, this.blockLoc));
					}
				}
			}
        	// Item changes happen on multiples of changeTime, so counter 0 triggers one on the
        	// first tick.
        	if (counter % changeTime == 0) {
        		if (showMysteryItems) {
        			// Mystery mode changes one group per interval, picked at random from the
        			// groups not yet changed.
        			if (!standsItemChanged.isEmpty()) {
        				ItemStack changedItem = null;
						List<PacketHologram> stand = null;
        				List<ArmorStands> standReal = null;
						PacketHologram smallStand = null;
						ArmorStands smallStandReal = null;
						int whichStand = 0;
						Location loc;
	        			if (playPackets) {
	        				stand = standsItemChanged.get(0);
		        			// With one group left it is taken directly and the list is cleared;
		        			// otherwise a random index is taken and that group is removed by
		        			// equality.
		        			if (standsItemChanged.size() == 1) {
		        				standsItemChanged.clear();
		        			} else {
			        			int removeStand = ThreadLocalRandom.current().nextInt(0, standsItemChanged.size());
			        			stand = standsItemChanged.get(removeStand);
			        			standsItemChanged.remove(stand);
		        			}
							whichStand = this.whichStandHasItem.get(stand);
							// The label is found through the group's index in stands, which
							// matches its index in standsSmall.
							smallStand = standsSmall.get(stands.indexOf(stand));
							loc = stand.get(0).getLocation();
	        			} else {
	        				standReal = standsItemChangedReal.get(0);
		        			if (standsItemChangedReal.size() == 1) {
		        				standsItemChangedReal.clear();
		        			} else {
			        			int removeStand = ThreadLocalRandom.current().nextInt(0, standsItemChangedReal.size());
			        			standReal = standsItemChangedReal.get(removeStand);
			        			standsItemChangedReal.remove(standReal);
		        			}
							whichStand = this.whichStandHasItem.get(standReal);
							smallStandReal = standsSmallReal.get(standsReal.indexOf(standReal));
							loc = standReal.get(0).getStand().getLocation();
	        			}
	        			// Lightning here plays only its sound; the packet is put in
	        			// lightningPackets rather than sent.
	        			if (lightning) {
	        				lightningPackets.add(handler.getLightningPacket(loc));
	        				
	            			for (String soundString : MonthlyCrate.sounds.get("Round_Animation_Sounds.On_Lightning_Strike")) {
								if (soundString != null && !soundString.isEmpty()) {
									SoundData sound = new SoundData(XSound.matchXSound(soundString).get(), MonthlyCrate.soundsVolumes.get(("Round_Animation_Sounds.On_Lightning_Strike_Volume")), MonthlyCrate.soundsVolumes.get(("Round_Animation_Sounds.On_Lightning_Strike_Pitch")));
									Set<Player> players = new HashSet<>(getNearbyEntitiesSounds());
									if (player != null && player.isOnline()) {
										players.add(player);
									}
									players.forEach(pl -> sound.playTo(pl, this.blockLoc));
								}
	        				}
	        			}
	        			// Older servers get the named Effect, newer ones the named Particle.
	        			// sendParticlesAndEffects uses whichever name is not null, and the last
	        			// argument is the effect data or particle count.
	        			if (changeParticle.equalsIgnoreCase("Instant_Spell")) {
	        				sendParticlesAndEffects(loc, Utils.isVersionOld() ? "INSTANT_SPELL" : null, Utils.isVersionOld() ? null : "SPELL_INSTANT", 2);
	        			} else if(changeParticle.equalsIgnoreCase("Flame")) {
	    					sendParticlesAndEffects(loc, "MOBSPAWNER_FLAMES", null, 3);
	        			}
	        			// Same draw order as in the constructor: guaranteed rewards first, then
	        			// the low pool with the current exclusions.
	        			Reward reward;
						if (!guaranteedRewards.isEmpty()) {
							reward = guaranteedRewards.get(ThreadLocalRandom.current().nextInt(0, guaranteedRewards.size()));
							guaranteedRewards.remove(reward);
						} else {
							reward = crate.getRandomRewardLow(rewardsDontRepeat ? excludeRewards : new ArrayList<>(removeItems));
						}
	        			changedItem = reward.getReward().clone();
						if (rewardsDontRepeat) {
							excludeRewards.add(reward);
						}
						// When the new item's category needs a different stand, the old stand is
						// emptied and the new index is recorded. For example, a block on stand 2
						// replaced by a tool empties stand 2 and uses stand 0. If the category
						// already matches, nothing moves.
						if (Utils.checkIfContainsTools(changedItem.getType())) {
	        				if (whichStand == 0) {
	        					
	        				} else {
	        					if (playPackets) {
	        						stand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
	        					} else {
									standReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
	        					}
	        					whichStand = 0; 
	        					this.whichStandHasItem.put(playPackets ? stand : standReal, whichStand);
	        				}
	        			} else if (Utils.checkIfContainsItems(changedItem.getType())) {
	        				if (whichStand == 1) {
	        					
	        				} else {
	        					if (playPackets) {
	        						stand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
	        					} else {
									standReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
	        					}
	        					whichStand = 1;
	        					this.whichStandHasItem.put(playPackets ? stand : standReal, whichStand);
	        				}
	        			} else if (whichStand == 2) {} else {if (playPackets) {
        						stand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
        					} else {
								standReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
        					}
        					whichStand = 2; 
        					this.whichStandHasItem.put(playPackets ? stand : standReal, whichStand);}
		        		
	        			ItemMeta itemMeta = changedItem.getItemMeta();
	        			// Same random-number substitution as in the constructor, done again for
	        			// the freshly drawn reward.
	        			if (reward.getRandomNumberMax() != 0 || reward.getRandomNumberMin() != 0) {
							double maxRand = reward.getRandomNumberMax();
							double minRand = reward.getRandomNumberMin();
							double randomNumber = minRand;
							if(maxRand < minRand) {
								MonthlyCrate.Errors.add("A Reward which path is ''"+reward.getPath()+"'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
							}
							if(maxRand > 0 && maxRand != minRand) {
		    					if (reward.isRandomNumberDoubleValue()) {
		    						try {
		    						randomNumber = ThreadLocalRandom.current().nextDouble(minRand, maxRand + 0.01);
		    						} catch(Exception e) {
										if (MonthlyCrate.debug) {
											System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
										}
										if (MonthlyCrate.debug) {
											System.out.println(e);
										}
		    						}
		    					} else {
		    						try {
		    						randomNumber = ThreadLocalRandom.current().nextLong((long) minRand, (long) maxRand+1L);
		    						} catch(Exception e) {
										if (MonthlyCrate.debug) {
											System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
										}
										if (MonthlyCrate.debug) {
											System.out.println(e);
										}
		    						}
		    					}
	            			}
							randomNumber = Utils.round(randomNumber, 2);
							itemMeta.setDisplayName(changedItem.getItemMeta().hasDisplayName() ? changedItem.getItemMeta().getDisplayName().replaceAll("\\{random_number\\}", reward.isRandomNumberDoubleValue() ? (Double.toString(randomNumber)) : (Long.toString((long) randomNumber))) : changedItem.getType().name());
		    				changedItem.setItemMeta(itemMeta);
		    				NBTItem nbtItem = new NBTItem(changedItem);
							if (reward.isRandomNumberDoubleValue()) {
								nbtItem.setDouble("AMC.RandomNumber", randomNumber);
							} else {
								nbtItem.setLong("AMC.RandomNumber", (long) randomNumber);
							}
		    				changedItem = nbtItem.getItem();
	        			}
	            		// The label follows the same naming rule as at spawn, so it always
	            		// describes the item now held.
	            		if (playPackets) {
	            			smallStand.setCustomName(changedItem.getItemMeta().hasDisplayName() ? (changedItem.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(changedItem) : changedItem.getItemMeta().getDisplayName()) : changedItem.getType().name());
	            		} else {
	            			smallStandReal.getStand().setCustomName(changedItem.getItemMeta().hasDisplayName() ? (changedItem.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(changedItem) : changedItem.getItemMeta().getDisplayName()) : changedItem.getType().name());
	            		}
						// The maps are overwritten so the reveal phase gives out the last item
						// shown for the group, not the first.
						hologramItem.put(playPackets ? stand : standReal, changedItem);
						hologramReward.put(playPackets ? stand : standReal, reward);
	        			// Packet mode sends metadata before the new equipment, then refreshes the
	        			// label's metadata.
	        			if (playPackets) {
							stand.get(whichStand).createMetadataPacket();
							stand.get(whichStand).createEquipmentPacket(changedItem);
		                	smallStand.createMetadataPacket();
	        			} else {
							standReal.get(whichStand).getStand().setItemInHand(changedItem);
	            		}
	        			// Once every stand has been changed, reveal the best prize
	        			if (standsItemChanged.isEmpty() && hasBestPrize) {
	        				// Both follow-up tasks run changeTime * 2 ticks later: 32 ticks at the
	        				// default interval. This one replays the lightning and particles at
	        				// the last changed group's location.
	        				new BukkitRunnable() {
	        					public void run() {
	        		        		if (lightning) {
	        		        			sendLightningPacket(loc);
	        		            		for (String soundString : MonthlyCrate.sounds.get("Round_Animation_Sounds.On_Lightning_Strike")) {
	        		        				if (soundString != null && !soundString.isEmpty()) {
	        		        					SoundData sound = new SoundData(XSound.matchXSound(soundString).get(), MonthlyCrate.soundsVolumes.get(("Round_Animation_Sounds.On_Lightning_Strike_Volume")), MonthlyCrate.soundsVolumes.get(("Round_Animation_Sounds.On_Lightning_Strike_Pitch")));
	        		        					Set<Player> players = new HashSet<>(getNearbyEntitiesSounds());
	        		        					if (player != null && player.isOnline()) {
	        		        						players.add(player);
	        		        					}
	        		        					players.forEach(pl -> sound.playTo(pl, blockLoc));
	        		        				}
	        		            		}
	        		        		}
	        		        		if (changeParticle.equalsIgnoreCase("Instant_Spell")) {
	        		        			sendParticlesAndEffects(loc, Utils.isVersionOld() ? "INSTANT_SPELL" : null, Utils.isVersionOld() ? null : "SPELL_INSTANT", 2);
	        		        		} else if(changeParticle.equalsIgnoreCase("Flame")) {
	        		        			sendParticlesAndEffects(loc, "MOBSPAWNER_FLAMES", null, 3);
	        		        		}
	        					}
	        				}.runTaskLaterAsynchronously(MonthlyCrate.getInstance(), changeTime * 2);
	        				// Picks the best prize only after every ring group is changed, and
	        				// applies the same name, NBT and stand-moving steps to the best-prize
	        				// group.
	        				new BukkitRunnable() {
	        					public void run() {
			        				ItemStack bestItem = null;
			        				Reward bestReward;
			        				bestReward = crate.getRandomRewardHigh(removeItemsHigh);
			    					bestItem = bestReward.getReward().clone();
			    					ItemMeta itemMeta = bestItem.getItemMeta();
			    		    		if (bestReward.getRandomNumberMax() != 0 || bestReward.getRandomNumberMin() != 0) {
										double maxRand = bestReward.getRandomNumberMax();
										double minRand = bestReward.getRandomNumberMin();
										double randomNumber = minRand;
										if(maxRand < minRand) {
											MonthlyCrate.Errors.add("A Reward which path is ''"+bestReward.getPath()+"'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
										}
										if(maxRand > 0 && maxRand != minRand) {
		        					    	if (bestReward.isRandomNumberDoubleValue()) {
			        							try {
			        							randomNumber = ThreadLocalRandom.current().nextDouble(minRand, maxRand + 0.01);
			        							} catch(Exception e) {
													if (MonthlyCrate.debug) {
														System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
													}
													if (MonthlyCrate.debug) {
														System.out.println(e);
													}
			        							}
		        					    	} else {
			        							try {
			        							randomNumber = ThreadLocalRandom.current().nextLong((long) minRand, (long) maxRand+1L);
			        							} catch(Exception e) {
													if (MonthlyCrate.debug) {
														System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
													}
													if (MonthlyCrate.debug) {
														System.out.println(e);
													}
			        							}
		        					    	}
		            					}
		    							randomNumber = Utils.round(randomNumber, 2);
		    			        		// Unlike the other naming steps, this one fills the
		    			        		// placeholder in the existing display name without a
		    			        		// material-name fallback.
		    			        		itemMeta.setDisplayName(bestItem.getItemMeta().getDisplayName().replaceAll("\\{random_number\\}", bestReward.isRandomNumberDoubleValue() ? (Double.toString(randomNumber)) : (Long.toString((long) randomNumber))));
		    			        		bestItem.setItemMeta(itemMeta);
		    		    				NBTItem nbtItem = new NBTItem(bestItem);
										if (bestReward.isRandomNumberDoubleValue()) {
											nbtItem.setDouble("AMC.RandomNumber", randomNumber);
										} else {
											nbtItem.setLong("AMC.RandomNumber", (long) randomNumber);
										}
			    		    			bestItem = nbtItem.getItem();
		            				}
			    		    		if (playPackets) {
			                			bestStandsSmall.setCustomName(bestItem.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(bestItem) : bestItem.getItemMeta().getDisplayName());
			                		} else {
			                			bestStandsSmallReal.getStand().setCustomName(bestItem.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(bestItem) : bestItem.getItemMeta().getDisplayName());
			                		}
		    						// Reads the best group's current stand index so the old stand
		    						// can be emptied when the category changes.
		    						int whichStand = whichStandHasItem.get(playPackets ? BestStand : BestStandReal);
			    		    		if (Utils.checkIfContainsTools(bestItem.getType())) {
	    	        				if (whichStand == 0) {
	    	        					
	    	        				} else {
	    	        					if (playPackets) {
	    	        						BestStand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
	    	        					} else {
	    	        						BestStand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
	    	        					}
	    	        					whichStand = 0; 
	    	        					whichStandHasItem.put(playPackets ? BestStand : BestStandReal, whichStand);
	    	        				}
				    	    		} else if (Utils.checkIfContainsItems(bestItem.getType())) {
	    	        				if (whichStand == 1) {
	    	        					
	    	        				} else {
	    	        					if (playPackets) {
	    	        						BestStand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
	    	        					} else {
	    	        						BestStand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
	    	        					}
	    	        					whichStand = 1; 
	    	        					whichStandHasItem.put(playPackets ? BestStand : BestStandReal, whichStand);
	    	        				}
				    	    		} else if (whichStand == 2) {} else {if (playPackets) {
			        						BestStand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
			        					} else {
			        						BestStand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
			        					}
			        					whichStand = 2; 
			        					whichStandHasItem.put(playPackets ? BestStand : BestStandReal, whichStand);}
	    		    		    		// Overwrites the best-prize entries so the reveal gives
	    		    		    		// out this new pick.
	    		    		    		hologramItem.put(playPackets ? BestStand : BestStandReal, bestItem);
	    								hologramReward.put(playPackets ? BestStand : BestStandReal, bestReward);
	    		    		    		if (playPackets) {
	    		            				BestStand.get(whichStand).createEquipmentPacket(bestItem);
	    		                			bestStandsSmall.createMetadataPacket();
	    		    		    		} else {
	    		    		    			BestStandReal.get(whichStand).getStand().setItemInHand(bestItem);
	    		                		}
	        					}
	        				}.runTaskLaterAsynchronously(MonthlyCrate.getInstance(), changeTime * 2);
		    			}
        			}
	        	} else {
	        		// Normal mode changes every ring slot at once. The exclusions are reset first,
	        		// so no-repeat only stops duplicates within this one round of changes.
	        		excludeRewards.clear();
	        		excludeRewards.addAll(removeItems);
	        		for(int i = 0;i < size;i++) {
						List<PacketHologram> stand = null;
						PacketHologram smallStand = null;
						List<ArmorStands> standReal = null;
						ArmorStands smallStandReal = null;
						ItemStack changedItem = null;
						if (playPackets) {
							stand = stands.get(i);
							smallStand = standsSmall.get(i);
						} else {
							standReal = standsReal.get(i);
							smallStandReal = standsSmallReal.get(i);
						}
						// Current item stand for this slot, needed to empty it if the item moves.
						int whichStand = whichStandHasItem.get(playPackets ? stand : standReal);
						Reward reward;
						if (!guaranteedRewards.isEmpty()) {
							reward = guaranteedRewards.get(ThreadLocalRandom.current().nextInt(0, guaranteedRewards.size()));
							guaranteedRewards.remove(reward);
						} else {
							reward = crate.getRandomRewardLow(rewardsDontRepeat ? excludeRewards : new ArrayList<>(removeItems));
						}
	        			changedItem = reward.getReward().clone();
						if (rewardsDontRepeat) {
							excludeRewards.add(reward);
						}
		        		if (Utils.checkIfContainsTools(changedItem.getType())) {
	        				if (whichStand == 0) {
	        					
	        				} else {
	        					if (playPackets) {
	        						stand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
	        					} else {
									standReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
	        					}
	        					whichStand = 0; 
	        					whichStandHasItem.put(playPackets ? stand : standReal, whichStand);
	        				}
		    	    	} else if (Utils.checkIfContainsItems(changedItem.getType())) {
	        				if (whichStand == 1) {
	        					
	        				} else {
	        					if (playPackets) {
	        						stand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
	        					} else {
									standReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
	        					}
	        					whichStand = 1; 
	        					whichStandHasItem.put(playPackets ? stand : standReal, whichStand);
	        				}
		    	    	} else if (whichStand == 2) {} else {if (playPackets) {
	        						stand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
	        					} else {
									standReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
	        					}
	        					whichStand = 2; 
	        					whichStandHasItem.put(playPackets ? stand : standReal, whichStand);}
        				// Same random-number handling as elsewhere, applied to this slot's new
        				// reward.
        				ItemMeta itemMeta = changedItem.getItemMeta();
        				if (reward.getRandomNumberMax() != 0 || reward.getRandomNumberMin() != 0) {
							double maxRand = reward.getRandomNumberMax();
							double minRand = reward.getRandomNumberMin();
							double randomNumber = minRand;
							if(maxRand < minRand) {
								MonthlyCrate.Errors.add("A Reward which path is ''"+reward.getPath()+"'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
							}
    						if(maxRand > 0 && maxRand != minRand) {
	    					    	if (reward.isRandomNumberDoubleValue()) {
		        						try {
		        						randomNumber = ThreadLocalRandom.current().nextDouble(minRand, maxRand + 0.01);
		        						} catch(Exception e) {
											if (MonthlyCrate.debug) {
												System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
											}
											if (MonthlyCrate.debug) {
												System.out.println(e);
											}
		        						}
	        					    	} else {
		        							try {
		        							randomNumber = ThreadLocalRandom.current().nextLong((long) minRand, (long) maxRand+1L);
		        							} catch(Exception e) {
												if (MonthlyCrate.debug) {
													System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
												}
												if (MonthlyCrate.debug) {
													System.out.println(e);
												}
		        							}
	        					    	}
        						}
							randomNumber = Utils.round(randomNumber, 2);
			        		itemMeta.setDisplayName(changedItem.getItemMeta().hasDisplayName() ? changedItem.getItemMeta().getDisplayName().replaceAll("\\{random_number\\}", reward.isRandomNumberDoubleValue() ? (Double.toString(randomNumber)) : (Long.toString((long) randomNumber))) : changedItem.getType().name());
			        		changedItem.setItemMeta(itemMeta);
		    				NBTItem nbtItem = new NBTItem(changedItem);
							if (reward.isRandomNumberDoubleValue()) {
								nbtItem.setDouble("AMC.RandomNumber", randomNumber);
							} else {
								nbtItem.setLong("AMC.RandomNumber", (long) randomNumber);
							}
    		    			changedItem = nbtItem.getItem();
        				}
						if (playPackets) {
	    		    		smallStand.setCustomName(changedItem.getItemMeta().hasDisplayName() ? (changedItem.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(changedItem) : changedItem.getItemMeta().getDisplayName()) : changedItem.getType().name());
	                	} else {
	                	smallStandReal.getStand().setCustomName(changedItem.getItemMeta().hasDisplayName() ? (changedItem.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(changedItem) : changedItem.getItemMeta().getDisplayName()) : changedItem.getType().name());
	                	}
						hologramItem.put(playPackets ? stand : standReal, changedItem);
						hologramReward.put(playPackets ? stand : standReal, reward);
	                	if (playPackets) {
							stand.get(whichStand).createMetadataPacket();
							stand.get(whichStand).createEquipmentPacket(changedItem);
		                	smallStand.createMetadataPacket();
	                	} else {
	                		standReal.get(whichStand).getStand().setItemInHand(changedItem);
	                	}
	                	// The particle point is cloned from the group's first stand and raised
	                	// 1.4, so the stand's own location is not moved.
	                	Location loc = (playPackets ? stand.get(0).getLocation().clone() : standReal.get(0).getStand().getLocation().clone());
	            		loc.add(0.0, 1.4, 0.0);
	            		if (changeParticle.equalsIgnoreCase("Instant_Spell")) {
	                		sendParticlesAndEffects(loc, Utils.isVersionOld() ? "INSTANT_SPELL" : null, Utils.isVersionOld() ? null : "SPELL_INSTANT", 2);
	                	} else if (changeParticle.equalsIgnoreCase("Flame")) {
	                		sendParticlesAndEffects(loc, "MOBSPAWNER_FLAMES", null, 3);
	                	}
                	}
	        		// The best prize is redrawn on every change as well, with its particle shown
	        		// at the crate block rather than at the group.
	        		if (hasBestPrize) {
	        			if (changeParticle.equalsIgnoreCase("Instant_Spell")) {
	            			sendParticlesAndEffects(blockLoc, Utils.isVersionOld() ? "INSTANT_SPELL" : null, Utils.isVersionOld() ? null : "SPELL_INSTANT", 2);
	                	} else if (changeParticle.equalsIgnoreCase("Flame")) {
	                		sendParticlesAndEffects(blockLoc, "MOBSPAWNER_FLAMES", null, 3);
	                	}
	        			ItemStack item = null;
	        			Reward reward = crate.getRandomRewardHigh(removeItemsHigh);
	        			item = reward.getReward().clone();
        				ItemMeta itemMeta = item.getItemMeta();
        				if (reward.getRandomNumberMax() != 0 || reward.getRandomNumberMin() != 0) {
        					double maxRand = reward.getRandomNumberMax();
        					double minRand = reward.getRandomNumberMin();
        					double randomNumber = minRand;
		        			if(maxRand < minRand) {
		        				MonthlyCrate.Errors.add("A Reward which path is ''"+reward.getPath()+"'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
		        			}
    						if(maxRand > 0 && maxRand != minRand) {
	        					if (reward.isRandomNumberDoubleValue()) {
	        						try {
	        						randomNumber = ThreadLocalRandom.current().nextDouble(minRand, maxRand + 0.01);
	        						} catch(Exception e) {
										if (MonthlyCrate.debug) {
											System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
										}
										if (MonthlyCrate.debug) {
											System.out.println(e);
										}
	        						}
	        					} else {
	        						try {
	        						randomNumber = ThreadLocalRandom.current().nextLong((long) minRand, (long) maxRand+1L);
	        						} catch(Exception e) {
										if (MonthlyCrate.debug) {
											System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
										}
										if (MonthlyCrate.debug) {
											System.out.println(e);
										}
	        						}
	        					}
            				}
    						randomNumber = Utils.round(randomNumber, 2);
    		        		itemMeta.setDisplayName(item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName().replaceAll("\\{random_number\\}", reward.isRandomNumberDoubleValue() ? (Double.toString(randomNumber)) : (Long.toString((long) randomNumber))) : item.getType().name());
    		        		item.setItemMeta(itemMeta);
    	    				NBTItem nbtItem = new NBTItem(item);
							if (reward.isRandomNumberDoubleValue()) {
								nbtItem.setDouble("AMC.RandomNumber", randomNumber);
							} else {
								nbtItem.setLong("AMC.RandomNumber", (long) randomNumber);
							}
    	        			item = nbtItem.getItem();
                		}
	        			if (playPackets) {
	        				bestStandsSmall.setCustomName(item.getItemMeta().hasDisplayName() ? (item.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(item) : item.getItemMeta().getDisplayName()) : item.getType().name());
	            		} else {
	            			bestStandsSmallReal.getStand().setCustomName(item.getItemMeta().hasDisplayName() ? (item.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(item) : item.getItemMeta().getDisplayName()) : item.getType().name());
	            		}
    					// Same stand-moving rule as for ring slots, applied to the best-prize
    					// group.
    					int whichStand = whichStandHasItem.get(playPackets ? BestStand : BestStandReal);
    		    		if (Utils.checkIfContainsTools(item.getType())) {
    	        				if (whichStand == 0) {
    	        					
    	        				} else {
    	        					if (playPackets) {
    	        						BestStand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
    	        					} else {
    	        						BestStandReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
    	        					}
    	        					whichStand = 0; 
    	        					whichStandHasItem.put(playPackets ? BestStand : BestStandReal, whichStand);
    	        				}
		    	    		} else if (Utils.checkIfContainsItems(item.getType())) {
    	        				if (whichStand == 1) {
    	        					
    	        				} else {
    	        					if (playPackets) {
	    	        					BestStand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
    	        					} else {
	    	        					BestStandReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
    	        					}
    	        					whichStand = 1; 
    	        					whichStandHasItem.put(playPackets ? BestStand : BestStandReal, whichStand);
    	        				}
		    	    		} else if (whichStand == 2) {} else {
		    	    			if (playPackets) {
		        					BestStand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
	        					} else {
	        						BestStandReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
	        					}
	        					whichStand = 2; 
	        					whichStandHasItem.put(playPackets ? BestStand : BestStandReal, whichStand);}
    		    		// These entries decide what the best-prize reveal hands out.
    		    		hologramItem.put(playPackets ? BestStand : BestStandReal, item);
						hologramReward.put(playPackets ? BestStand : BestStandReal, reward);
    		    		if (playPackets) {
                			bestStandsSmall.createMetadataPacket();
							BestStand.get(whichStand).createEquipmentPacket(item);
    		    		} else {
    		    			BestStandReal.get(whichStand).getStand().setItemInHand(item);
                		}
	        		}
	        	}
	        }
    		// Moves every group each tick. The loop runs size + 1 times when there is a best
    		// prize, and index size then means the best-prize group.
    		for(int i = 0;i < (hasBestPrize ? (size+1) : size);i++) {
				PacketHologram hologram = null;
				ArmorStands stand = null;
				Location groupLoc = null;
				Location labelLoc = null;
				List<PacketHologram> groupStands = null;
				List<ArmorStands> groupStandsReal = null;
				if (playPackets) {
					if (i == size) {
						groupStands = BestStand;
						hologram = bestStandsSmall;
					} else {
						groupStands = stands.get(i);
						hologram = standsSmall.get(i);
					}
                } else {
					if (i == size) {
						groupStandsReal = BestStandReal;
						stand = bestStandsSmallReal;
					} else {
						groupStandsReal = standsReal.get(i);
						stand = standsSmallReal.get(i);
					}
                }
				if (i == size) {
					// The best group circles a point 0.6 below the shifted bestPrize anchor. It is
					// treated as the only slot of a one-slot circle, and its angle argument grows
					// by 10 / animationSpeed per tick.
					groupLoc = Utils.getLocationAroundCircle(bestPrize.clone().add(0, -0.6, 0), 0.43549999594688416, ((10f / animationSpeed)) * counter, 1, 0);
				} else {
					// Ring groups use radius 3.5 and their labels radius 3.0, sharing the angle
					// argument 3.7 / animationSpeed * counter and their slot index. At speed
					// setting 180, animationSpeed is 1, so counter 10 gives 37.
					groupLoc = Utils.getLocationAroundCircle(targetLocation, 3.5, ((3.7 / animationSpeed)) * counter, size, i);
					labelLoc = Utils.getLocationAroundCircle(targetLocation, 3.0, ((3.7 / animationSpeed)) * counter, size, i);
    			}
    			// Re-applies the constructor's per-stand heights and cumulative yaws, so each
    			// group keeps its spawn layout while it moves.
    			for(int j = 0;j < 3;j++) {
    				PacketHologram holo = null;
    				ArmorStands standReal = null;
	    			if (playPackets) {
        				holo = groupStands.get(j);
                	} else {
    					standReal = groupStandsReal.get(j);
                	}
    				double offsetY = 0;
    				Float yaw = 0f;
    				if (j == 0) {
    					offsetY = -1.45;
    					yaw = -36f;
    				} else if (j == 1) {
    					offsetY = -1.2;
    					yaw = 64f;
    				} else {
    					offsetY = -0.46;
    					yaw = -9.1f;
    				}
					// The per-slot yaw adds up on groupLoc just as in the constructor, so the three
					// stands keep the same spread as at spawn.
					groupLoc.setYaw(groupLoc.getYaw()+yaw);
	    			if (playPackets) {
	    				holo.teleport(groupLoc.clone().add(0, offsetY, 0));
	    				holo.createTeleportPacket();
                	} else {
                		standReal.getStand().teleport(groupLoc.clone().add(0, offsetY, 0));
                	}
	    		}
	    		// Only ring labels move; the best group's label stays where the constructor placed
	    		// it, and labelLoc is null for that index. The +0.8 and -1.2 offsets match the
	    		// constructor's label heights for each mode.
	    		if (playPackets) {
	    			if (size != i) {
		            	hologram.teleport(labelLoc.add(0.0, 0.8, 0.0));
		            	hologram.createTeleportPacket();
	    			}
                } else {
	    			if (size != i) {
                		stand.getStand().teleport(labelLoc.add(0.0, -1.2, 0.0));
	    			}
                }
    		}
    		// Because timeToSkip alternates, packets go out on every other tick.
    		if (playPackets) sendPackets();
			counter++;
		} else {
			// End of the spin: an explosion effect at the ring centre, then the reveal chain is
			// scheduled.
			sendParticlesAndEffects(targetLocation, Utils.isVersionOld() ? "EXPLOSION_HUGE" : null, Utils.isVersionOld() ? null : "EXPLOSION_HUGE", 1);
			int delay = 16;
			List<Reward> rewards = new ArrayList<>();
			// Loop count is size+1 when a best-prize label exists, so index size is the best-prize
			// group. Each pass adds 8 ticks to delay, starting from 24, which staggers the reveals.
			for(int p = 0;p < (((playPackets ? bestStandsSmall : bestStandsSmallReal) != null) ? (size+1) : size);p++) {
				delay=delay+8;
				List<PacketHologram> finalStand = null;
				PacketHologram finalSmallStand = null;
				List<ArmorStands> finalStandReal = null;
				ArmorStands finalSmallStandReal = null;
				ItemStack finalItem = null;
				Reward finalReward = null;
				// The best-prize branch is taken only when a best-prize label exists. Otherwise
				// the target is size + 10, which p never reaches.
				if (p == (((playPackets ? bestStandsSmall : bestStandsSmallReal) != null) ? size : (size+10))) {
					if ((playPackets ? BestStand : BestStandReal) != null) {
						// The best-prize reveal gets 20 extra ticks. With size 6 and a best prize,
						// delay runs 24, 32, ..., 64 for the stands, then 72+20=92 for the best prize.
						delay=delay+20;
					}
					if (playPackets) {
						finalStand = BestStand;
						finalSmallStand = bestStandsSmall;
					} else {
						finalStandReal = BestStandReal;
						finalSmallStandReal = bestStandsSmallReal;
					}
					finalItem = hologramItem.get(playPackets ? BestStand : BestStandReal);
					finalReward = hologramReward.get(playPackets ? BestStand : BestStandReal);
                	// The public holograms are marked for destroy, or removed in real mode, at the
                	// same tick as the best-prize reveal.
                	if (playPackets) {
						new BukkitRunnable(){
							public void run() {
								for (PacketHologram hologram : publicHolograms) {
									hologram.setTimeToDestroy(true);
								}
							}
						}.runTaskLaterAsynchronously(MonthlyCrate.getInstance(), delay);
						} else
						new BukkitRunnable(){
							public void run() {
								publicHologramsReal.forEach(hologram -> {
									hologram.getStand().remove();
									hologram.clear();
								});
							}
						}.runTaskLater(MonthlyCrate.getInstance(), delay);
				} else {
					if (playPackets) {
						finalStand = stands.get(p);
						finalSmallStand = standsSmall.get(p);
					} else {
						finalStandReal = standsReal.get(p);
						finalSmallStandReal = standsSmallReal.get(p);
					}
					finalItem = hologramItem.get(playPackets ? stands.get(p) : standsReal.get(p));
					finalReward = hologramReward.get(playPackets ? stands.get(p) : standsReal.get(p));
				}
				// Rewards are recorded once here from the maps. With reroll on, the reveal adds each
				// again by path lookup, as RerollReward expects every reward listed twice.
				prizes.add(hologramItem.get(playPackets ? finalStand : finalStandReal));
				rewards.add(hologramReward.get(playPackets ? finalStand : finalStandReal));
				// Final copies, because the scheduled task below captures these values.
				final List<PacketHologram> finalStand1 = finalStand;
				final List<ArmorStands> finalStandReal1 = finalStandReal;
				final PacketHologram finalSmallStand1 = finalSmallStand;
				final ArmorStands finalSmallStandReal1 = finalSmallStandReal;
				ItemStack item = finalItem;
				// At this slot's reveal time the reward is looked up again from the item's
				// AMC.FullReward NBT path, lightning strikes at the group, and the group and its
				// label are removed.
				new BukkitRunnable(){
					public void run() {
						String rewardPath = new NBTItem(item).getString("AMC.FullReward");
						Reward reward = crate.getItemByPath(rewardPath);
						if (crate.isRerollEnabled()) rewards.add(reward);
						if (lightning) {
							sendLightningPacket(playPackets ? finalStand1.get(0).getLocation() : finalStandReal1.get(0).getStand().getLocation());
		    			
		    				new BukkitRunnable(){
		    					public void run() {
				            		for (String soundString : MonthlyCrate.sounds.get("Round_Animation_Sounds.On_Lightning_Strike")) {
										if (soundString != null && !soundString.isEmpty()) {
											SoundData sound = new SoundData(XSound.matchXSound(soundString).get(), MonthlyCrate.soundsVolumes.get(("Round_Animation_Sounds.On_Lightning_Strike_Volume")), MonthlyCrate.soundsVolumes.get(("Round_Animation_Sounds.On_Lightning_Strike_Pitch")));
											Set<Player> players = new HashSet<>(getNearbyEntitiesSounds());
											if (player != null && player.isOnline()) {
												players.add(player);
											}
											players.forEach(pl -> sound.playTo(pl, blockLoc));
										}
				            		}
		    					}
		    				}.runTaskAsynchronously(MonthlyCrate.getInstance());
						}
	        			// The best-prize reveal is compared by reference to the best group lists.
	        			// It resets timeToSkip so the following sendPackets call goes through,
	        			// strikes lightning twice and adds a large smoke burst.
	        			if (BestStand == finalStand1 || BestStandReal == finalStandReal1) {
	        				timeToSkip = false;
		        			if (lightning) {
		            			sendLightningPacket(playPackets ? finalStand1.get(0).getLocation() : finalStandReal1.get(0).getStand().getLocation());
	        					sendLightningPacket(playPackets ? finalStand1.get(0).getLocation() : finalStandReal1.get(0).getStand().getLocation());
	
		            			for (String soundString : MonthlyCrate.sounds.get("Round_Animation_Sounds.On_Lightning_Strike")) {
									if (soundString != null && !soundString.isEmpty()) {
										SoundData sound = new SoundData(XSound.matchXSound(soundString).get(), MonthlyCrate.soundsVolumes.get(("Round_Animation_Sounds.On_Lightning_Strike_Volume")), MonthlyCrate.soundsVolumes.get(("Round_Animation_Sounds.On_Lightning_Strike_Pitch")));
										Set<Player> players = new HashSet<>(getNearbyEntitiesSounds());
										if (player != null && player.isOnline()) {
											players.add(player);
										}
										players.forEach(pl -> sound.playTo(pl, blockLoc));
									}
		            			}
		        			}
		            		sendParticlesAndEffects(playPackets ? finalStand1.get(0).getLocation() : finalStandReal1.get(0).getStand().getLocation(), Utils.isVersionOld() ? "PARTICLE_SMOKE" : null, Utils.isVersionOld() ? null : "SMOKE_LARGE", 100);
	        			}
	        			// Packet stands are only marked and then sent as destroy packets. Real
	        			// stands are removed on the main thread through runTask, because this
	        			// reveal task runs asynchronously.
	        			if (playPackets) {
							for (PacketHologram hologram : finalStand1){
								hologram.setTimeToDestroy(true);
							}
	        				finalSmallStand1.setTimeToDestroy(true);
							sendPackets();
	        			} else
	        			new BukkitRunnable(){
	    					public void run() {
	    						finalStandReal1.forEach(hologram -> {
									hologram.getStand().remove();
									hologram.clear();
								});
								finalSmallStandReal1.getStand().remove();
								finalSmallStandReal1.clear();
	    					}
	    				}.runTask(MonthlyCrate.getInstance());
					}
				}.runTaskLaterAsynchronously(MonthlyCrate.getInstance(), delay);
				// removeTimer starts at 16 to match the starting value of delay; the 20 added below
				// matches the best-prize pause.
				int removeTimer = 16;
				if ((playPackets ? BestStand : BestStandReal) != null) {
					removeTimer = removeTimer+20;
				}
				// Without reroll, the reward bundle is queued at removeTimer + 8 ticks per
				// revealed group. With size 6 and a best prize that is 16 + 20 + 7 * 8 = 92, the
				// same tick as the best-prize reveal. This is scheduled on every pass with the
				// same key and the same shared rewards list, which the loop has fully filled
				// before any of these tasks run.
				if (!crate.isRerollEnabled()) {
				new BukkitRunnable(){
					public void run() {
						crate.getRewardsGiveQueue().put(uniqueOpeningID, new GiveOutRewards(uniqueOpeningID, player, rewards, System.currentTimeMillis(), crate));
					}
				}.runTaskLater(MonthlyCrate.getInstance(), removeTimer + (((playPackets ? bestStandsSmall : bestStandsSmallReal) != null) ? (size + 1) * 8 : size * 8));
				}
				// Only the first pass finds the helper set; it cancels the helper's task and
				// clears the reference, so later passes skip this.
				if(taskhelper != null) {
					Bukkit.getScheduler().cancelTask(taskhelper.getTaskID());
					taskhelper = null;
				}
			}
			// The disappear sound plays 54 + 8 * size ticks after the spin ends: 102 ticks for 6
			// slots.
			new BukkitRunnable(){
				public void run() {
	            	for (String soundString : MonthlyCrate.sounds.get("Round_Animation_Sounds.On_Crate_Disappear")) {
	    				if (soundString != null && !soundString.isEmpty()) {
	    					SoundData sound = new SoundData(XSound.matchXSound(soundString).get(), MonthlyCrate.soundsVolumes.get(("Round_Animation_Sounds.On_Crate_Disappear_Volume")), MonthlyCrate.soundsVolumes.get(("Round_Animation_Sounds.On_Crate_Disappear_Pitch")));
	    					Set<Player> players = new HashSet<>(getNearbyEntitiesSounds());
	    					if (player != null && player.isOnline()) {
								players.add(player);
							}
	    					players.forEach(pl -> sound.playTo(pl, blockLoc));
	    				}
	            	}
				}
			}.runTaskLaterAsynchronously(MonthlyCrate.getInstance(), 54+(size*8));
			// The wrap-up task runs 40 ticks after the last reveal delay. With size 6 and a best
			// prize that is 92 + 40 = 132 ticks.
			new BukkitRunnable(){
				public void run() {
					if (!crate.isRerollEnabled()) {
            			// Each guaranteed prize is a list of lists: commands at 0, opener messages
            			// at 1, broadcast messages at 2, the max and then min random number as
            			// strings at 3, and a permission at 4.
            			HashMap<String, List<List>> guaranteedPrizes = crate.getGuaranteedPrizes();
    	        		if(guaranteedPrizes != null && !guaranteedPrizes.isEmpty()) {
    	        			for(String prizeString : guaranteedPrizes.keySet()) {
								List<List> prizeData = guaranteedPrizes.get(prizeString);
    	        				List<String> commands = prizeData.get(0);
    	        				List<String> messages = prizeData.get(1);
    	        				List<String> messagesAll = prizeData.get(2);
								long randomNumberMax = Long.parseLong((String) prizeData.get(3).get(0));
								long randomNumberMin = Long.parseLong((String) prizeData.get(3).get(1));
								long randomNumber = randomNumberMin;
								if(randomNumberMax < randomNumberMin) {
									MonthlyCrate.Errors.add("RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin. (Crates."+crateName+".GuaranteedPrizes."+prizeString+")");
								}
								// Same rule as for rewards: min 1 and max 3 draw 1 to 3, while max
								// 0 or max equal to min keeps min.
								if(randomNumberMax > 0 && randomNumberMax != randomNumberMin) {
            						try {
            						randomNumber = ThreadLocalRandom.current().nextLong(randomNumberMin, randomNumberMax+1);
            						} catch(Exception e) {
										if (MonthlyCrate.debug) {
											System.out.println(e);
										}
            						}
            					}
    	    	        		if(messages != null) {
    	    	        			for(String message : messages) {
    	    		    				// All three placeholder spellings are replaced with the
    	    		    				// opener's name.
    	    		    				Common.tell(player, message.replaceAll("%player%", player.getName()).replaceAll("%player_name%", player.getName()).replaceAll("\\{player_name\\}", player.getName()));
    	    	        			}
    	    	        		}
    	    	        		if(messagesAll != null) {
    	    	        			// Every online player gets each broadcast line with their own
    	    	        			// name substituted.
    	    	        			for(Player p : Bukkit.getOnlinePlayers()) {
        		        				for(String row : messagesAll) {
											Common.tell(p, row.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                        				}
    	    	        			}
    	    	        		}
	    						List<String> commandPermission = prizeData.get(4);
	    						String permission = commandPermission.get(0);
								long finalRandNumber = randomNumber;
								// Commands run from the console on the main thread. When a
								// permission is set, they only run if the opener has it; an empty
								// permission runs them without a check.
								new BukkitRunnable(){
									public void run() {
										for (String command : commands) {
											if(permission != null && !permission.isEmpty()) {
												if(player.hasPermission(permission)) {
		    									Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", player.getName()).replaceAll("%player_name%", player.getName()).replaceAll("\\{player_name\\}", player.getName()).replaceAll("\\{random_number\\}", Long.toString(finalRandNumber)));
												}
        			    					} else {
										Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", player.getName()).replaceAll("%player_name%", player.getName()).replaceAll("\\{player_name\\}", player.getName()).replaceAll("\\{random_number\\}", Long.toString(finalRandNumber)));
        			    					}
										}
            						}
            					}.runTask(MonthlyCrate.getInstance());
    	        			}
    	        		}
            			
						Utils.sendFinalMessages(crate, rewards,  player);
        				if (playPackets) sendPackets();
					}
					// If this block was hidden for the opener, its location is added to the
					// opener's unhide set, creating the set when needed.
					if(crate.getHiddenHologramsLocations().containsKey(player.getUniqueId()) && crate.getHiddenHologramsLocations().get(player.getUniqueId()).contains(blockPlacedLocation)) {
						if (crate.getUnhideHologramLocations().containsKey(player.getUniqueId()) && !crate.getUnhideHologramLocations().get(player.getUniqueId()).contains(blockPlacedLocation)) {
		        			crate.getUnhideHologramLocations().get(player.getUniqueId()).add(blockPlacedLocation);
						} else {
							crate.getUnhideHologramLocations().put(player.getUniqueId(), new HashSet<>(Arrays.asList(blockPlacedLocation)));
		        	    }
					}
					// Restores the block and the unhide records for every player who saw the
					// holograms.
					shownToPlayers.forEach(p -> unhidePublicHolograms(p));
					// From 1.9 onward a placed skull is checked as PLAYER_HEAD; older versions
					// check the legacy SKULL block name. Skulls get a texture packet instead of a
					// block change.
					if ((MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_9_R1) ? (blockPlacedLocation.getBlock().getType() == XMaterial.PLAYER_HEAD.parseMaterial()) : (blockPlacedLocation.getBlock().getType() == Material.valueOf("SKULL")))) {
		    			handler.sendPlayerHeadTexturePacket(player, blockPlacedLocation);
					} else {
	    				new BukkitRunnable() {
	    					public void run() {
        						// Sends the block's current type and data, undoing the air change
        						// made when it was hidden.
        						player.sendBlockChange(blockPlacedLocation, blockPlacedLocation.getBlock().getType(), blockPlacedLocation.getBlock().getData());
	    					}
	    				}.runTask(MonthlyCrate.getInstance());
					}
		    		// The global opening count always drops by one; the opener's placed-crate
		    		// count only drops when it is present and not zero.
		    		MonthlyCrate.GlobalCratesOpening--;
		    		if (MonthlyCrate.PlayersPlacedCrates.containsKey(player.getUniqueId()) && MonthlyCrate.PlayersPlacedCrates.get(player.getUniqueId()) != 0) {
		    			MonthlyCrate.PlayersPlacedCrates.put(player.getUniqueId(), MonthlyCrate.PlayersPlacedCrates.get(player.getUniqueId())-1);
		    		}
		    		PlayerData data = PlayerData.get(MonthlyCrate.getInstance(), player.getUniqueId());
		    		data.setOpeningCrate(false, blockLoc);
					// With reroll on, the crate stays open in the player data so the reroll menu
					// can finish it.
					if (!crate.isRerollEnabled()) {
						data.closeCrate();
					}
					// Sends and stores destroy packets, removes the packet entities and cancels
					// the helper task if it is still set.
					clear();
					if (crate.isRerollEnabled()) {
    					// The reroll menu receives both the reward list and the prize items and is
    					// opened on the main thread.
    					new BukkitRunnable() {
							public void run() {
								new RerollReward(player, null, "&eWon Rewards Reroll", crate, rewards, prizes, playPackets).openMenu();
							}
    					}.runTask(MonthlyCrate.getInstance());
					}
				}
			}.runTaskLater(MonthlyCrate.getInstance(), delay+40);
			// Final cleanup at prizeSize * 20 + 62 ticks: 122 ticks for a prize size of 3.
			new BukkitRunnable(){
				public void run() {
					sendPackets();
	            	for (String soundString : MonthlyCrate.sounds.get("Round_Animation_Sounds.On_Crate_Disappear")) {
	    				if (soundString != null && !soundString.isEmpty()) {
	    					SoundData sound = new SoundData(XSound.matchXSound(soundString).get(), MonthlyCrate.soundsVolumes.get(("Round_Animation_Sounds.On_Crate_Disappear_Volume")), MonthlyCrate.soundsVolumes.get(("Round_Animation_Sounds.On_Crate_Disappear_Pitch")));
	    					Set<Player> players = new HashSet<>(getNearbyEntitiesSounds());
	    					if (player != null && player.isOnline()) {
								players.add(player);
							}
	    					players.forEach(pl -> sound.playTo(pl, blockLoc));
	    				}
	            	}
					// The size is taken before removing the crate block and the blocks above and
					// below it, so an unchanged size shows that none of them were stored.
					int cratesLocationsSize = MonthlyCrate.CratesLocations.size();
	            	MonthlyCrate.CratesLocations.remove(blockLoc);
	            	MonthlyCrate.CratesLocations.remove(blockLoc.clone().add(0,1,0));
	            	MonthlyCrate.CratesLocations.remove(blockLoc.clone().add(0,-1,0));
					// Nothing was removed, so look for the crate at its raised height instead
					if (MonthlyCrate.CratesLocations == null || MonthlyCrate.CratesLocations.isEmpty() || cratesLocationsSize != MonthlyCrate.CratesLocations.size()) {
						
					} else {
	        			// Removes the first stored location in the same world within 0.01 of the
	        			// crate block lowered by the round height, then stops.
	        			for(int i = 0;i < MonthlyCrate.CratesLocations.size();i++) {
    	    				if (MonthlyCrate.CratesLocations.size()-1 < i) {
    	    					
    	    				} else {
    	    					if (MonthlyCrate.CratesLocations.get(i) == null
    	    					 || MonthlyCrate.CratesLocations.get(i).getWorld() != blockLoc.getWorld()
    	    					 || MonthlyCrate.CratesLocations.get(i).distance(blockLoc.clone().add(0,-crate.getRoundHowHigh(),0)) >= 0.01d) {
									
    	    					} else {
									MonthlyCrate.CratesLocations.remove(MonthlyCrate.CratesLocations.get(i));
									break;
		        				}
		        			}
	        			}
					}
	    			if (MonthlyCrate.PlayersOpeningCrate.contains(player)) {
	    				MonthlyCrate.PlayersOpeningCrate.remove(player);
	    			}
	            	MonthlyCrate.CratesLocationsWithoutPackets.remove(blockPlacedLocation);
        			// Unregisters every chunk listener made for this opening, so none of them fire
        			// after the crate is gone.
        			for (Listener listener : chunksLoad) {
        				HandlerList.unregisterAll(listener);
        			}
	            	// Packet mode sends a last batch and then removes every packet entity. Real
	            	// mode only removes the best-prize stands here, on the main thread, since the
	            	// ring stands and labels were removed at their reveal.
	            	if (playPackets) {
						sendPackets();
						stands.forEach(group -> group.forEach(hologram -> hologram.removeEntity()));
						standsSmall.forEach(hologram -> hologram.removeEntity());
						if (BestStand != null && !BestStand.isEmpty()) BestStand.forEach(hologram -> hologram.removeEntity());
						if (bestStandsSmall != null) bestStandsSmall.removeEntity();
	            	} else
	            	new BukkitRunnable(){
			    		public void run() {
	            			if (BestStandReal != null && !BestStandReal.isEmpty()) BestStandReal.forEach(hologram -> {
								hologram.getStand().remove();
								hologram.clear();
							});
	            			if (bestStandsSmallReal != null) bestStandsSmallReal.getStand().remove();
	            			if (bestStandsSmallReal != null) bestStandsSmallReal.clear();
	            		}
			    	}.runTask(MonthlyCrate.getInstance());
				}
			}.runTaskLater(MonthlyCrate.getInstance(), prizeSize*20+62);
		}
	}

	/**
	 * Pushes hologram packets to the opener and nearby players. Every other call returns at once,
	 * because timeToSkip is flipped on each call.
	 */
	public void sendPackets() {
		if (timeToSkip) {
			timeToSkip = false;
			return;
		} else {
			timeToSkip = true;
		}
		// The audience is the nearby players plus the opener when online.
		List<Player> playersL = new CopyOnWriteArrayList<>(getNearbyEntities());
		if (player != null && player.isOnline()) {
			playersL.add(player);
		}
		final int batchSize = 10;
		// Players already in shownToPlayers get the current packets, or destroy packets for marked
		// holograms. New viewers get a first full send with the extra flag, have the crate block
		// hidden, and are added to shownToPlayers.
		Consumer<Player> processPlayer = p -> {
			if (p != null && p.isOnline()) {
				if (shownToPlayers.contains(p)) {
					getAllHolograms().forEach(hologram -> {
						if (hologram.isTimeToDestroy()) {
							this.handler.sendPacket(p, hologram.getDestroyPacket());
						} else {
							hologram.sendAllPackets(p);
						}
					});
				} else {
					getAllHolograms().forEach(hologram -> {
						if (hologram.isTimeToDestroy()) {
							this.handler.sendPacket(p, hologram.getDestroyPacket());
						} else {
							hologram.sendAllPackets(p, true);
						}
					});
					hidePublicHolograms(p);
					shownToPlayers.add(p);
				}
			}
		};

		// Viewers are handled in async tasks of up to ten players each: 23 players give three
		// tasks of 10, 10 and 3.
		for (int i = 0; i < playersL.size(); i += batchSize) {
			// Each batch is copied out of the list, so a task does not hold a live view of the
			// list.
			List<Player> playerBatch = new ArrayList<>(playersL.subList(i, Math.min(i + batchSize, playersL.size())));
			new BukkitRunnable() {
				@Override
				public void run() {
					playerBatch.forEach(processPlayer);
				}
			}.runTaskAsynchronously(MonthlyCrate.getInstance());
		}
	
		// Destroy packets for every hologram, used for viewers who have left range.
		List<Object> destroyPackets = getDestroyPackets();
		Set<OfflinePlayer> toRemove = new HashSet<>();
		// The removal runs right here, so toRemove is filled before the two lines below read it.
		removeOfflinePlayers(shownToPlayers, playersL, destroyPackets, toRemove);
		shownToPlayersAll.addAll(shownToPlayers);
		shownToPlayers.removeAll(toRemove);
		toRemove.forEach(player -> {
			unhidePublicHolograms((Player) player);
		});
	}
	/**
	 * Calls run() directly, so the body runs at once on the calling thread rather than being
	 * scheduled.
	 */
	private void removeOfflinePlayers(Set<Player> shownToPlayers, List<Player> playersL, List<Object> destroyPackets, Set<OfflinePlayer> toRemove) {
		new BukkitRunnable() {
			@Override
			public void run() {
				// A viewer is pruned when they are in shownToPlayers but not in the current
				// audience and are still online; they get every destroy packet.
				shownToPlayers.stream().filter(p -> !playersL.contains(p) && p.isOnline()).forEach(p -> {
					destroyPackets.forEach(packet -> handler.sendPacket(p, packet));
					toRemove.add(p);
				});
			}
		}.run();
	}
	
	/**
	 * Collects every packet hologram in one list: ring stands, ring labels, best stands, the best
	 * label, then the public holograms. Null or empty parts are skipped.
	 */
	public List<PacketHologram> getAllHolograms() {
		List<PacketHologram> holograms = new ArrayList<>();
		if (this.stands != null && !this.stands.isEmpty())
			stands.forEach(hologram -> holograms.addAll(hologram));
		if (this.standsSmall != null && !this.standsSmall.isEmpty()) holograms.addAll(standsSmall);
		if (this.BestStand != null) holograms.addAll(BestStand);
		if (this.bestStandsSmall != null) holograms.add(bestStandsSmall);
		if (this.publicHolograms != null && !this.publicHolograms.isEmpty()) holograms.addAll(publicHolograms);
		return holograms;
	}
	
	/**
	 * Packet audience. Individual visibility returns an empty set, so callers only reach the
	 * opener. Otherwise a player counts when in the same world, inside the squared show range, and
	 * beyond the squared proximity unless visibility is All. For example, with range 5 and
	 * proximity 2 (25 and 4), a player 3 blocks away (9) is included and one at 1 block (1) is
	 * not, unless All is set.
	 */
	public Set<Player> getNearbyEntities() {
        if (this.individual) {
            return new HashSet<>();
        } else {
            Set<Player> players = new HashSet<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getLocation().getWorld() != this.blockLoc.getWorld()) continue;
                double distance = this.blockLoc.distanceSquared(p.getLocation());
                if (distance < this.howFarShown && (distance > this.proximityDistance || this.all)) {
                    players.add(p);
                }
            }
            return players;
        }
    }
	/**
	 * Sound listeners, compared as a squared distance against soundHearingDistance squared. A
	 * value of 8 therefore means 8 blocks.
	 */
	public Set<Player> getNearbyEntitiesSounds() {
        if (this.individual) {
            return new HashSet<>();
        } else {
            Set<Player> players = new HashSet<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getLocation().getWorld() != this.blockLoc.getWorld()) continue;
                double distance = this.blockLoc.distanceSquared(p.getLocation());
                if (distance < this.soundHearingDistance * this.soundHearingDistance) {
                    players.add(p);
                }
            }
            return players;
        }
    }

	/**
	 * Does nothing when lightning is off. The packet is built once and sent to every online player
	 * in the audience plus the opener.
	 */
	public void sendLightningPacket(Location loc) {
		if (!lightning) return;
		Object packet = handler.getLightningPacket(loc);
		Set<Player> players = getNearbyEntities();
		if (player != null && player.isOnline()) {
			players.add(player);
		}
		players.forEach(pl -> {
        	if (pl != null && pl.isOnline()) {
        		handler.sendPacket(pl, packet);
        	}
		});
	}

	/**
	 * Uses the Effect named by packet when it is set, otherwise the Particle named by
	 * packetSpigot. i is the effect data or the particle count.
	 */
	public void sendParticlesAndEffects(Location loc, String packet, String packetSpigot, int i) {
		Set<Player> players = getNearbyEntities();
		if (player != null && player.isOnline()) {
			players.add(player);
		}
		players.forEach(pl -> {
        	if (pl != null && pl.isOnline()) {
        		if (packet != null) {
        			pl.playEffect(loc, Effect.valueOf(packet), i);
        		} else {
					pl.spawnParticle(Particle.valueOf(packetSpigot), loc, i);
        		}
        	}
		});
	}

	public List<Object> getDestroyPackets() {
		List<Object> packets = new ArrayList<>();
		// Builds a fresh list on each call, one destroy packet per hologram in getAllHolograms
		// order.
		getAllHolograms().forEach(hologram -> {packets.add(hologram.getDestroyPacket());});
		return packets;
	}

	/**
	 * Stores this opening's destroy packets on the crate under the opener, appending to any
	 * already there. It then sends them to every online player, removes the hologram entities and
	 * cancels the helper task if it is still set.
	 */
	public void clear() {
		if (crate.getDeletePacketForPlayer().containsKey(player)) {
			crate.getDeletePacketForPlayer().get(player).addAll(getDestroyPackets());
		} else {
			crate.getDeletePacketForPlayer().put(player, getDestroyPackets());
		}
		for (Player p : Bukkit.getOnlinePlayers()) {
			getDestroyPackets().forEach(packet -> {handler.sendPacket(p, packet);});
		}
		getAllHolograms().forEach(hologram -> {hologram.removeEntity();});
		if(taskhelper != null) {
			Bukkit.getScheduler().cancelTask(taskhelper.getTaskID());
			taskhelper = null;
		}
	}

    /**
     * Records blockPlacedLocation as hidden for the player, creating the set when needed. If it
     * was already recorded, it returns without sending anything; otherwise it sends an air block
     * change on the main thread.
     */
    public void hidePublicHolograms(Player pl) {
    	if (crate.getHiddenHologramsLocations().containsKey(pl.getUniqueId())) {
    		if (crate.getHiddenHologramsLocations().get(pl.getUniqueId()).contains(blockPlacedLocation)) {
    			return;
    		} else {
    			crate.getHiddenHologramsLocations().get(pl.getUniqueId()).add(blockPlacedLocation);
    		}
    	} else {
    		Set<Location> locs = new HashSet<>();
        	locs.add(blockPlacedLocation);
        	crate.getHiddenHologramsLocations().put(pl.getUniqueId(), locs);
    	}
		new BukkitRunnable(){
			public void run() {
				pl.sendBlockChange(blockPlacedLocation, Material.AIR, (byte) 0);
			}
	    }.runTask(MonthlyCrate.getInstance());
    }
    /**
     * Moves the location into the player's unhide set when it was hidden for them. The real block
     * is then resent only if its chunk is loaded, the player is in the same world, and their
     * squared distance is below 22.5.
     */
    public void unhidePublicHolograms(Player player) {
		if(crate.getHiddenHologramsLocations().containsKey(player.getUniqueId()) && crate.getHiddenHologramsLocations().get(player.getUniqueId()).contains(blockPlacedLocation)) {
			if (crate.getUnhideHologramLocations().containsKey(player.getUniqueId()) && !crate.getUnhideHologramLocations().get(player.getUniqueId()).contains(blockPlacedLocation)) {
    			crate.getUnhideHologramLocations().get(player.getUniqueId()).add(blockPlacedLocation);
			} else if (crate != null && player != null && blockPlacedLocation != null){
				// Any exception while storing the unhide set is ignored, and the method goes on to
				// the resend check.
				try {
        		crate.getUnhideHologramLocations().put(player.getUniqueId(), new HashSet<>(Arrays.asList(blockPlacedLocation)));
				} catch (Exception e) {}
    	    }
		}
		if (!blockPlacedLocation.getChunk().isLoaded() || !player.getWorld().getName().equals(blockPlacedLocation.getWorld().getName()) || player.getLocation().distanceSquared(blockPlacedLocation) >= 22.5) return;
		// Skull blocks get a texture packet instead of a block change: PLAYER_HEAD from 1.9 on,
		// the legacy SKULL type before that.
		if ((MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_9_R1) ? (blockPlacedLocation.getBlock().getType() == XMaterial.PLAYER_HEAD.parseMaterial()) : (blockPlacedLocation.getBlock().getType() == Material.valueOf("SKULL")))) {
			handler.sendPlayerHeadTexturePacket(player, blockPlacedLocation);
		} else {
			new BukkitRunnable(){
				public void run() {
					player.sendBlockChange(blockPlacedLocation, blockPlacedLocation.getBlock().getType(), blockPlacedLocation.getBlock().getData());
				}
			}.runTask(MonthlyCrate.getInstance());
		}
    }
}
