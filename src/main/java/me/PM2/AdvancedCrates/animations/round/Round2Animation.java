/*
 * Runs the second-round crate animation, in which rings of item holders spin around the crate
 * while their shown rewards are redrawn or revealed. The constructor reads the crate settings and
 * filters rewards by the opener's blacklist permissions. It then builds every slot as three packet
 * holograms or three real armor stands with a name label, gives each slot a first item and
 * precomputes circular paths. Each run() call is one step: sounds, item changes on every
 * changeTime-th step, and a move of every slot to its next path point. When the length is reached,
 * run() picks winning slots, hands them to Round2Ending, schedules the finish and teardown tasks
 * and cancels its own task.
 */
package me.PM2.AdvancedCrates.animations.round;

import com.cryptomorin.xseries.XMaterial;
import com.cryptomorin.xseries.XSound;
import com.google.common.collect.Lists;

import de.tr7zw.advancedcrates.nbtapi.NBTItem;
import de.tr7zw.advancedcrates.nbtapi.utils.MinecraftVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import me.PM2.AdvancedCrates.ArmorStands;
import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.gui.reroll.RerollReward;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.listeners.MonthlyCrateListener;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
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
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.EulerAngle;

/**
 * playPackets chooses between packet holograms (PacketHologram, sent per viewer) and real armor
 * stands (ArmorStands) for the whole run. Nearly every step branches on it and fills either the
 * packet lists or the parallel lists ending in Real. The packet and Real lists are filled on
 * different branches and never both in one run.
 */
public class Round2Animation extends BukkitRunnable {
	/**
	 * Holds the repeating task's ID and a counter that run() checks before animating. It is set to
	 * null once the task is cancelled, so the cancel steps run at most once.
	 */
	RepeatingTaskHelper taskhelper;
	Location blockLoc;
    int size;
    String crateName;
    /**
     * Spin step index, raised once per spin run. It picks the point on every precomputed path and
     * is compared against animationLenght*20 to end the spin.
     */
    int counter = 0;
    Player player;
    /**
     * Listeners owned by this animation; teardown unregisters every one of them.
     */
    Set<Listener> chunksLoad = null;
    /**
     * Set from the crate. When false, no best-prize holders exist and every best-prize step is
     * skipped.
     */
    boolean hasBestPrize = true;
    Crate crate;
    /**
     * Slots whose mystery item has not yet been replaced by a real reward, filled only in packet
     * mode. The mystery branch removes one slot per change step, and the step that empties it also
     * schedules the best-prize reveal.
     */
    List<List<PacketHologram>> standsItemChanged = new ArrayList<>();
    /**
     * Real-mode twin of standsItemChanged, filled by the scheduled spawn tasks.
     */
    List<List<ArmorStands>> standsItemChangedReal = new ArrayList<>();
    /**
     * Compared case-insensitively with "Instant_Spell" and "Flame"; any other value shows no
     * change particles.
     */
    String changeParticle = "";
    /**
     * When true, every mystery reveal queues a lightning packet and plays the strike sounds.
     */
    boolean lightning = true;
    /**
     * Low-tier rewards taken out of every low draw for this opener, gathered from the blacklist
     * groups whose permissions the opener holds.
     */
    final Set<Reward> removeItems = new HashSet<>();
    HashMap<List<String>, List<Reward>> blacklistedPermissions;
    /**
     * High-tier rewards excluded from best-prize draws, gathered the same way from the high
     * blacklist.
     */
    final List<Reward> removeItemsHigh = new ArrayList<>();
    HashMap<List<String>, List<Reward>> blacklistedPermissionsHigh;
    Location targetLocation;
    /**
     * Set in the constructor from the configured speed. Paths step by 3.7 divided by this value,
     * so a smaller value gives longer steps.
     */
    float animationSpeed = 1f;
    /**
     * Configured length, halved in the constructor. The spin lasts animationLenght*20 steps, so 10
     * becomes 5 and gives 100 steps.
     */
    double animationLenght;
    /**
     * Number of ring slots that win at the end, not counting the best prize.
     */
    int prizeSize = 0;
    /**
     * Items of the winning slots, in the order they are handed out, passed to the reroll menu.
     */
    List<ItemStack> prizes = new ArrayList<>();
    /**
     * Steps between item changes. Without mystery items it stays 16 and is halved to 8.
     */
    int changeTime = 16;
    boolean showMysteryItems = false;
    boolean rewardsDontRepeat = false;
    boolean onlySeeableByOpener;
    /**
     * Rewards that low draws must skip. While rewardsDontRepeat is set, each draw is appended
     * here, so a reward cannot show twice in one round.
     */
    List<Reward> excludeRewards = new ArrayList<>();
    /**
     * Name label over the best prize, present only in packet mode.
     */
    PacketHologram bestStandsSmall;
    /**
     * The best prize's three holders, indexed 0 to 2 like a ring slot. Its key in
     * whichStandHasItem and hologramItem is this list itself.
     */
    List<PacketHologram> BestStand = new ArrayList<>();
    ArmorStands bestStandsSmallReal;
    List<ArmorStands> BestStandReal = new ArrayList<>();
    /**
     * Inner ring slots, each a list of three holders. Index i here matches index i in standsSmall,
     * and run() addresses them as slot indices 0 to 7.
     */
    final ArrayList<List<PacketHologram>> stands = new ArrayList<>();
    /**
     * Outer ring slots, matched by index with outerStandsSmall and addressed as slot index 8 plus
     * their position.
     */
    final ArrayList<List<PacketHologram>> outerStands = new ArrayList<>();
    ArrayList<PacketHologram> standsSmall = new ArrayList<>();
    ArrayList<PacketHologram> outerStandsSmall = new ArrayList<>();
    /**
     * Real-mode inner slots, appended by the same task that appends the matching label to
     * standsSmallReal, so both lists keep the same order.
     */
    final ArrayList<List<ArmorStands>> standsReal = new ArrayList<>();
    final ArrayList<List<ArmorStands>> outerStandsReal = new ArrayList<>();
    ArrayList<ArmorStands> standsSmallReal = new ArrayList<>();
    ArrayList<ArmorStands> outerStandsSmallReal = new ArrayList<>();
    /**
     * Current item per slot, keyed by the slot's holder list (packet or real). It is read at the
     * end to build the prize list.
     */
    HashMap<Object, ItemStack> hologramItem = new HashMap<>();
    /**
     * Current reward per slot, with the same keys as hologramItem. Winners for guaranteed rewards
     * are found by the path of this reward.
     */
    HashMap<Object, Reward> hologramReward = new HashMap<>();
    List<PacketHologram> publicHolograms = new ArrayList<>();
    List<ArmorStands> publicHologramsReal = new ArrayList<>();
    /**
     * Builds and sends the raw packets for lightning, destroy and head textures.
     */
    final INMSHandler handler = NameTagAPI.getNMSHandler();
    /**
     * For each packet slot, which of its three holders (0, 1 or 2) has the item; the others are
     * given air. Packet lists are complete when put and get no further elements, so their hash
     * stays the same.
     */
    HashMap<List<PacketHologram>, Integer> whichStandHasItem = new HashMap<>();
    /**
     * Keyed by the list itself: a real list is still empty when its entry is put, and the tasks
     * that spawn its stands fill it a tick later.
     */
    IdentityHashMap<List<ArmorStands>, Integer> whichStandHasItemReal = new IdentityHashMap<>();
    /**
     * Replaced in the constructor by the crate proximity squared, to compare with distanceSquared.
     */
    int proximityDistance = 7;
    /**
     * Replaced in the constructor by the squared packet view range, so it can be compared with
     * distanceSquared.
     */
    int howFarShown = MonthlyCrate.howFarShownPackets ^ 2;
    /**
     * Every player who was ever in shownToPlayers, kept after they leave the range.
     */
    private Set<Player> shownToPlayersAll = new HashSet<>();
    /**
     * Replaced in the constructor by the task helper's set, so the helper, this animation and
     * every Round2Ending share it. A player in it has already received the spawn packets.
     */
    Set<Player> shownToPlayers = new HashSet<>();
    /**
     * Lightning packets queued during a step. The next sendPackets takes all of them and clears
     * the list.
     */
    List<Object> lightningPackets = new ArrayList<>();
    /**
     * Working copy of the crate's guaranteed rewards. Draws take from it first and remove what
     * they take, and it is refilled from the crate before the spin and before each change round
     * without mystery items.
     */
    List<Reward> guaranteedRewards = new ArrayList<>();
    /**
     * Block shown as air to viewers while holograms are up, and restored afterwards.
     */
    Location blockPlacedLocation;
    /**
     * True for the "Individual" and "Opener" options. Both nearby-player lookups then return
     * nobody, so only the opener gets sounds, effects and packets.
     */
    boolean individual = false;
    /**
     * True for "All": packet viewers standing inside the proximity radius are also sent holograms.
     */
    boolean all = false;
    /**
     * Circle paths keyed by slot position in a ring (0 to 7 upper, 0 to 11 lower). Each list is
     * indexed by counter. The Small maps use a smaller radius for the name labels.
     */
    HashMap<Integer, List<Location>> nextPointLocationsLow, nextPointLocationsHigh, nextPointLocationsLowSmall, nextPointLocationsHighSmall;
    /**
     * Radius in blocks for sounds, squared when compared. It defaults to 8 when the setting is
     * absent.
     */
    int soundHearingDistance = MonthlyCrate.soundsVolumes.getOrDefault("Sound_Hearing_Distance", 8).intValue();
    boolean playPackets = true;
    /**
     * Does all setup before the first run: settings, blacklist filtering, holders with their first
     * items, best prize, first packet send and path precomputation. In real mode every stand is
     * spawned by a task queued here. The real lists are therefore still empty when the constructor
     * returns, and run() waits for them through the task helper counter.
     */
    public Round2Animation(RepeatingTaskHelper taskhelper, Location loc, Crate crate, String crateName, Player pl, Set<Listener> chunksLoad, Location placed, boolean playPackets) {
    	this.taskhelper = taskhelper;
    	this.blockLoc = loc;
    	this.crate = crate;
        this.blockPlacedLocation = placed;
        this.crateName = crateName;
        this.player = pl;
        this.playPackets = playPackets;
        this.chunksLoad = chunksLoad;
        // Number of ring slots. run() treats indices 0 to 7 as the inner ring and 8 and above as
        // the outer ring, so this must not exceed the slots built below.
        this.size = crate.getRound2CrateSize();
        // Shares the helper's set rather than the field's own empty set, so viewers recorded by
        // sendPackets are seen by the helper and by the endings.
        shownToPlayers = taskhelper.getShownToPlayers();
        this.onlySeeableByOpener = crate.getOnlySeeableByOpener();
        this.hasBestPrize =crate.hasBestPrizes();
        this.changeParticle = crate.getItemChangeParticleRound();
        // "Individual" and "Opener" both count as individual, in any letter case.
        individual = this.crate.getVisibilityOption().equalsIgnoreCase("Individual") || this.crate.getVisibilityOption().equalsIgnoreCase("Opener");
        all = this.crate.getVisibilityOption().equalsIgnoreCase("All");
        lightning = this.crate.isRound2Lightning();

        // Copies of the crate's maps, read only here to fill removeItems and removeItemsHigh.
        blacklistedPermissions = new HashMap<>(this.crate.getBlacklistedPermissions());
        blacklistedPermissionsHigh = new HashMap<>(this.crate.getBlacklistedPermissionsHigh());

        // One block in +x and two above the crate block: the centre of the upper ring's paths and
        // the spot of the final explosion.
        targetLocation = new Location(blockLoc.getWorld(), blockLoc.getX()+1, blockLoc.getY()+2, blockLoc.getZ());

        // Example: a configured speed of 18 gives 180/18 = 10, halved to 5. The paths below then
        // use a step of 3.7/5 = 0.74, so a larger configured value gives faster movement.
        this.animationSpeed= (float) (180.0 / crate.getRound2AnimationSpeed());
        this.animationSpeed /=2;
        this.animationLenght = crate.getRound2AnimationLenght();
        this.prizeSize = crate.getPrizeSize();
        this.guaranteedRewards.addAll(crate.getGuaranteedRewards());
        // Mystery items are shown only when both the round-two option and the general option are
        // on.
        this.showMysteryItems = crate.showRound2MysteryItems() && crate.showMysteryItems();
        // Spreads the reveals over the spin. Example: length 10 and size 20 give (int)(200/24) =
        // 8, halved below to 4, while the length halves to 5. The spin then has 100 steps and 25
        // change steps (counter 0, 4, ..., 96), enough to reveal all 20 slots one at a time with a
        // few steps left for the best prize.
        if(showMysteryItems)changeTime = (int) (animationLenght*20/(size+4));
        animationLenght /=2;
        // Integer halving, so 16 becomes 8 and an odd value such as 9 becomes 4.
        changeTime /=2;
        rewardsDontRepeat = crate.getRewardsDontRepeat();
        // For each blacklist group, holding any one of its permissions removes all of that group's
        // rewards. The break ends the check of the current group only, so every group is still
        // checked.
        for(List<String> list : blacklistedPermissions.keySet()){
            for(String perm : list){
                if(player.hasPermission(perm)){
                    removeItems.addAll(blacklistedPermissions.get(list));
                    break;
                }
            }
        }
        // Same rule for the high tier, filling removeItemsHigh for best-prize draws.
        if(player != null)
            for(List<String> list : blacklistedPermissionsHigh.keySet()){
                for(String perm : list){
                    if(player.hasPermission(perm)){
                        removeItemsHigh.addAll(blacklistedPermissionsHigh.get(list));
                        break;
                    }
                }
            }
        // Both thresholds are squared here, since every range check below compares them with
        // distanceSquared.
        howFarShown = MonthlyCrate.howFarShownPackets*MonthlyCrate.howFarShownPackets;
        proximityDistance = crate.getProximity()*crate.getProximity();
        // The public hologram sits four blocks above the ring centre (y + 6). In real mode it is
        // spawned by a task on the next tick.
        if(player != null) {
            if(playPackets) publicHolograms = MonthlyCrate.publicHologramPacket(new Location(blockLoc.getWorld(), blockLoc.getX() + 1, blockLoc.getY() + 6, blockLoc.getZ()), player, crate.getPublicHologramText(), handler);
            else{
                BukkitRunnable run =new BukkitRunnable() {
                    @Override
                    public void run() {
                        publicHologramsReal = MonthlyCrate.publicHologramPacketReal(new Location(blockLoc.getWorld(), blockLoc.getX() + 1, blockLoc.getY() + 6, blockLoc.getZ()), player, crate.getPublicHologramText());
                    }
                };
                run.runTask(MonthlyCrate.getInstance());
            }
        }
        // Same point as targetLocation. The upper ring is built around it.
        Location innerCenter = new Location(blockLoc.getWorld(), blockLoc.getX()+1, blockLoc.getY()+2, blockLoc.getZ());
        // Eight upper-ring spawn points, matching the slot indices 0 to 7 used by run().
        ArrayList<Location> spawnLocations = MonthlyCrateListener.getSpawnLocations(innerCenter, 8);
        // The outer ring is one block lower, matching the lower paths built from targetLocation
        // minus one in y.
        Location outerCenter = new Location(innerCenter.getWorld(), innerCenter.getX(), innerCenter.getY()-1, innerCenter.getZ());

        ArrayList<Location> outerSpawnLocations;
        // A size of 8 means only the inner ring, so no outer slots are built.
        if(size == 8){
            outerSpawnLocations = new ArrayList<>();
        }else outerSpawnLocations = MonthlyCrateListener.getOuterSpawnLocations(outerCenter, 12);

        // Each configured place sound is played. Empty entries are skipped. Hearers are the
        // players inside the sound range plus the opener when online; in individual mode only the
        // opener hears it.
        for(String s : MonthlyCrate.sounds.get("Round2_Animation_Sounds.On_Crate_Place")){
            if(s != null && !s.isEmpty()) {
                SoundData sound = new SoundData(XSound.matchXSound(s).get(), MonthlyCrate.soundsVolumes.get("Round2_Animation_Sounds.On_Crate_Place_Volume").intValue(), MonthlyCrate.soundsVolumes.get("Round2_Animation_Sounds.On_Crate_Place_Pitch").intValue());
                Set<Player> nearbyPlayers = new HashSet<>(getNearbyEntitiesSounds());
                if (player != null && player.isOnline()) nearbyPlayers.add(player);

                nearbyPlayers.forEach(p -> {
                    sound.playTo(p, blockLoc);
                });
            }
        }

        List<ItemStack> mysteryItems = crate.getMysteryItems();
        List<String> mysteryNames = crate.getMysteryNames();

        // Kept across slots. In mystery mode it is never assigned here, so the holders start with
        // no reward attached.
        Reward finalReward = null;
        // Starts the setup draws from the blacklist only; the same reset is repeated after setup
        // for run().
        excludeRewards.clear();
        excludeRewards.addAll(removeItems);
        // Each inner spawn point becomes one slot: three holders at set heights and arm poses, a
        // first item and a name label.
        for (Location sp: spawnLocations) {
            List<PacketHologram> stand = new ArrayList<>();
            ArrayList<ArmorStands> standReal = new ArrayList<>();
            int whichStand = 0;
            PacketHologram nameStand;
            // Three holders per slot at heights -1.45, -1.2 and -0.46. The item goes on holder 0
            // for tools, on 1 for the item group and on 2 for anything else, chosen below.
            for(int j = 0; j<3; j++){
                double offsetY =0;
                float addYaw = 0;
                if(j == 0) {
                    offsetY =-1.45;
                    addYaw = -36f;
                }
                else if(j == 1){
                    offsetY =-1.2;
                    addYaw = 64f;
                }else {
                    offsetY = -0.46;
                    addYaw = -9.1f;
                }
                // Turns the spawn point itself, so the yaw adds up over the three passes: after
                // them it is the base yaw plus 18.9 (-36 + 64 - 9.1).
                sp.setYaw(sp.getYaw()+addYaw);
                final double finalOffsetY = offsetY;
                // A one-element array, because the anonymous task cannot assign a local variable.
                ArmorStands[] spawnedStand = {null};
                PacketHologram standHigh = null;
                if(j == 0) {
                    // Packet holders are created at once with their arm pose in degrees.
                    if(playPackets) standHigh = new PacketHologram("", sp, sp.getY() + offsetY, handler, 260, 315, 0);
                    else {
                        // Runs on a later tick and clones sp only then. All three stands of a slot
                        // therefore use sp after all yaw changes, and before the label task below
                        // raises it.
                        BukkitRunnable run = new BukkitRunnable() {
                            @Override
                            public void run() {
                                spawnedStand[0] = new ArmorStands(new ArmorStandBuilder(sp.clone().add(0,finalOffsetY,0)).withInvisible().withRightArmPose(new EulerAngle(Math.toRadians(260), Math.toRadians(315),Math.toRadians(0))).spawn());
                                // The real list grows only when these tasks run, in j order. So
                                // holder index j in the real list matches the arm pose for j.
                                standReal.add(spawnedStand[0]);
                            }
                        };
                        run.runTask(MonthlyCrate.getInstance());
                    }
                }else if(j == 1){
                    if(playPackets) standHigh = new PacketHologram("", sp, sp.getY() + offsetY, handler, 275, 320, 0);
                    else{
                        BukkitRunnable run = new BukkitRunnable() {
                            @Override
                            public void run() {
                                spawnedStand[0] = new ArmorStands(new ArmorStandBuilder(sp.clone().add(0,finalOffsetY,0)).withInvisible().withRightArmPose(new EulerAngle(Math.toRadians(275), Math.toRadians(320),Math.toRadians(0))).spawn());
                                standReal.add(spawnedStand[0]);
                            }
                        };
                        run.runTask(MonthlyCrate.getInstance());
                    }
                }else{
                    if(playPackets) standHigh = new PacketHologram("", sp, sp.getY() + offsetY, handler, 350, 325, 345);
                    else{
                        BukkitRunnable run = new BukkitRunnable() {
                            @Override
                            public void run() {
                                spawnedStand[0] = new ArmorStands(new ArmorStandBuilder(sp.clone().add(0,finalOffsetY,0)).withInvisible().withRightArmPose(new EulerAngle(Math.toRadians(350), Math.toRadians(325),Math.toRadians(345))).spawn());
                                standReal.add(spawnedStand[0]);
                            }
                        };
                        run.runTask(MonthlyCrate.getInstance());

                    }
                }
                // Only packet holders are known now; real holders are added by the tasks above.
                if(playPackets) stand.add(standHigh);
            }
            ItemStack finalItemForHand;
            // Mystery mode shows a random copy from the mystery item list, renamed with a random
            // mystery name, or with no name when none are configured.
            if(showMysteryItems) {
                ItemStack item = mysteryItems.get(ThreadLocalRandom.current().nextInt(0, mysteryItems.size())).clone();
                ItemMeta itemMeta = item.getItemMeta();
                if(mysteryNames.isEmpty()) itemMeta.setDisplayName("");
                else itemMeta.setDisplayName(Common.colorize(mysteryNames.get(ThreadLocalRandom.current().nextInt(0, mysteryNames.size()))));
                item.setItemMeta(itemMeta);
                finalItemForHand = item;
            }else {
                finalReward = null;
                // Guaranteed rewards are placed first, each at most once, in random order, and are
                // removed from the working copy when used.
                if (!guaranteedRewards.isEmpty()) {
                    finalReward = guaranteedRewards.get(ThreadLocalRandom.current().nextInt(0, guaranteedRewards.size()));
                    guaranteedRewards.remove(finalReward);
                } else finalReward = crate.getRandomRewardLow(rewardsDontRepeat ? excludeRewards : new ArrayList<>(removeItems));
                finalItemForHand = finalReward.getReward().clone();
                // Keeps the same reward from showing in two slots while no-repeat is on.
                if (rewardsDontRepeat) excludeRewards.add(finalReward);
                // The random-number feature applies when either bound is non-zero. The value
                // starts at min and is redrawn only when max is positive and differs from min.
                if (finalReward.getRandomNumberMax() != 0 || finalReward.getRandomNumberMin() != 0) {
                    ItemMeta itemMeta = finalItemForHand.getItemMeta();
                    double max = finalReward.getRandomNumberMax();
                    double min = finalReward.getRandomNumberMin();
                    double randomNumber = min;
                    // A reversed range is only recorded as an error. The draw below then fails,
                    // the exception is caught, and the value stays at min.
                    if (max < min) MonthlyCrate.Errors.add("A Reward which path is ''" + finalReward.getPath() + "'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
                    if (max > 0 && max != min) {
                        if (finalReward.isRandomNumberDoubleValue()) {
                            try {
                                // The upper bound is exclusive, so adding 0.01 allows values just
                                // under max + 0.01. For example 1.5 to 3 can give up to about
                                // 3.0099.
                                randomNumber = ThreadLocalRandom.current().nextDouble(min, max + 0.01);
                            } catch (Exception e) {
                                if (MonthlyCrate.debug)
                                    System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
                                if (MonthlyCrate.debug) System.out.println(e);
                            }
                        } else {
                            try {
                                // Adding 1 makes max itself possible: min 5 and max 10 give one of
                                // 5 to 10. A reversed range such as min 10 and max 5 gives an
                                // invalid bound, so the value stays 10.
                                randomNumber = ThreadLocalRandom.current().nextLong((long) min, (long) max + 1);
                            } catch (Exception e) {
                                if (MonthlyCrate.debug)
                                    System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
                                if (MonthlyCrate.debug) System.out.println(e);
                            }
                        }
                    }
                    // Replaces {random_number} in the display name, as a whole number unless the
                    // reward uses doubles. An item without a display name gets its material name
                    // instead, with no replacement.
                    itemMeta.setDisplayName(finalItemForHand.getItemMeta().hasDisplayName() ? finalItemForHand.getItemMeta().getDisplayName().replaceAll("\\{random_number\\}", finalReward.isRandomNumberDoubleValue() ? Double.toString(randomNumber) : Long.toString((long) randomNumber)) : finalItemForHand.getType().name());
                    finalItemForHand.setItemMeta(itemMeta);
                    // Stores the drawn value on the item under AMC.RandomNumber, as a double or a
                    // long to match the reward.
                    NBTItem item = new NBTItem(finalItemForHand);
                    if (finalReward.isRandomNumberDoubleValue()) item.setDouble("AMC.RandomNumber", randomNumber);
                    else item.setLong("AMC.RandomNumber", (long) randomNumber);
                    finalItemForHand = item.getItem();
                }
            }
            // Picks the holder: 0 for tools, 1 for the item group, 2 for other materials, and 1
            // when the type is null or the check throws. The same index goes into the matching map
            // so later swaps know which holder to empty.
            if(Utils.checkIfContainsTools(finalItemForHand.getType())) {whichStand = 0; if(playPackets) whichStandHasItem.put(stand, 0); else whichStandHasItemReal.put(standReal, 0);}
            else if(Utils.checkIfContainsItems(finalItemForHand.getType())) {whichStand = 1; if(playPackets) whichStandHasItem.put(stand, 1); else whichStandHasItemReal.put(standReal, 1);}
            else {try {
            	if(finalItemForHand.getType() != null) {whichStand = 2; if(playPackets) whichStandHasItem.put(stand, 2);else whichStandHasItemReal.put(standReal, 2);}
            	else {whichStand = 1; if(playPackets) whichStandHasItem.put(stand, 1);else whichStandHasItemReal.put(standReal, 1);}
			} catch (Exception e) {
				 whichStand = 1; if(playPackets) whichStandHasItem.put(stand, 1);else whichStandHasItemReal.put(standReal, 1);
			}}
            // The label is placed 0.8 above the spawn point, which raises sp itself. It shows the
            // display name, the default item name when the display name is empty, or the material
            // name.
            if(playPackets) {
                nameStand = new PacketHologram(finalItemForHand.getItemMeta().hasDisplayName() ? finalItemForHand.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(finalItemForHand) : finalItemForHand.getItemMeta().getDisplayName() : finalItemForHand.getType().name(), sp.add(0, 0.8, 0), sp.getY(), handler);
                // All three holders get air first, then the chosen holder gets the item, so
                // exactly one shows it.
                for (PacketHologram st : stand) {
                    st.createEquipmentPacket(new ItemStack(Material.AIR));
                }
                stand.get(whichStand).createEquipmentPacket(finalItemForHand);
                stand.get(whichStand).setReward(finalReward);
                // Appended together, so stands and standsSmall share an index. The slot also joins
                // standsItemChanged, which only the mystery branch reads.
                stands.add(stand);
                standsSmall.add(nameStand);
                standsItemChanged.add(stand);
            }else{
                // Effectively final copies for the task below.
                int finalWhichStand = whichStand;
                ItemStack finalItemForHand1 = finalItemForHand;
                Reward finalReward1 = finalReward;
                // Queued after this slot's three spawn tasks, so it runs after them and standReal
                // already holds the holder it indexes. It appends to standsReal and
                // standsSmallReal in the same run, so their indexes stay matched.
                BukkitRunnable run = new BukkitRunnable() {
                    @Override
                    public void run() {
                        ArmorStands nameStandReal = new ArmorStands(new ArmorStandBuilder(sp.add(0,0.8,0)).withInvisible().spawn());
                        standsSmallReal.add(nameStandReal);
                        standReal.get(finalWhichStand).getStand().setItemInHand(finalItemForHand1);
                        standReal.get(finalWhichStand).setReward(finalReward1);
                        standsReal.add(standReal);
                        standsItemChangedReal.add(standReal);
                    }
                };
                run.runTask(MonthlyCrate.getInstance());
            }
        }
        // Builds the outer slots the same way. They are built after the inner ones, so they sit at
        // slot indices 8 and above.
        for (Location sp: outerSpawnLocations) {
            PacketHologram standLow = null;
            List<PacketHologram> outerStand = new ArrayList<>();
            ArrayList<ArmorStands> outerStandReal = new ArrayList<>();
            int whichStand = 0;
            PacketHologram nameStand = null;
            for(int j = 0; j<3; j++){
                double offsetY =0;
                float addYaw = 0;
                if(j == 0) {
                    offsetY =-1.45;
                    addYaw = -36f;
                }
                else if(j == 1){
                    offsetY =-1.2;
                    addYaw = 64f;
                }else {
                    offsetY = -0.46;
                    addYaw = -9.1f;
                }
                sp.setYaw(sp.getYaw()+addYaw);
                final double finalOffsetY = offsetY;
                ArmorStands[] spawnedStand = {null};
                // Cleared each pass so a holder from one pass is not added again in the next.
                standLow = null;
                if(j == 0) {
                    if(playPackets) standLow = new PacketHologram("", sp, sp.getY() + offsetY, handler, 260, 315, 0);
                    else{
                        BukkitRunnable run = new BukkitRunnable() {
                            @Override
                            public void run() {
                                spawnedStand[0] = new ArmorStands(new ArmorStandBuilder(sp.clone().add(0,finalOffsetY,0)).withInvisible().withRightArmPose(new EulerAngle(Math.toRadians(260), Math.toRadians(315),Math.toRadians(0))).spawn());
                                outerStandReal.add(spawnedStand[0]);
                            }
                        };
                        run.runTask(MonthlyCrate.getInstance());
                    }
                }else if(j == 1){
                    if(playPackets) standLow = new PacketHologram("", sp, sp.getY() + offsetY, handler, 275, 320, 0);
                    else{
                        BukkitRunnable run = new BukkitRunnable() {
                            @Override
                            public void run() {
                                spawnedStand[0] = new ArmorStands(new ArmorStandBuilder(sp.clone().add(0,finalOffsetY,0)).withInvisible().withRightArmPose(new EulerAngle(Math.toRadians(275), Math.toRadians(320),Math.toRadians(0))).spawn());
                                outerStandReal.add(spawnedStand[0]);
                            }
                        };
                        run.runTask(MonthlyCrate.getInstance());
                    }
                }else{
                    if(playPackets) standLow = new PacketHologram("", sp, sp.getY() + offsetY, handler, 350, 325, 345);
                    else{
                        BukkitRunnable run = new BukkitRunnable() {
                            @Override
                            public void run() {
                                spawnedStand[0] = new ArmorStands(new ArmorStandBuilder(sp.clone().add(0,finalOffsetY,0)).withInvisible().withRightArmPose(new EulerAngle(Math.toRadians(350), Math.toRadians(325),Math.toRadians(345))).spawn());
                                outerStandReal.add(spawnedStand[0]);
                            }
                        };
                        run.runTask(MonthlyCrate.getInstance());
                    }
                }
                if(playPackets) outerStand.add(standLow);
            }
            ItemStack finalItemForHand;
            if(showMysteryItems) {
                ItemStack item = mysteryItems.get(ThreadLocalRandom.current().nextInt(0, mysteryItems.size())).clone();
                ItemMeta itemMeta = item.getItemMeta();
                if(mysteryNames.isEmpty()) itemMeta.setDisplayName("");
                else itemMeta.setDisplayName(Common.colorize(mysteryNames.get(ThreadLocalRandom.current().nextInt(0, mysteryNames.size()))));
                item.setItemMeta(itemMeta);
                finalItemForHand = item;
            }else {
                finalReward = null;
                if (!guaranteedRewards.isEmpty()) {
                    finalReward = guaranteedRewards.get(ThreadLocalRandom.current().nextInt(0, guaranteedRewards.size()));
                    guaranteedRewards.remove(finalReward);
                } else finalReward = crate.getRandomRewardLow(rewardsDontRepeat ? excludeRewards : new ArrayList<>(removeItems));
                finalItemForHand = finalReward.getReward().clone();
                if (rewardsDontRepeat) excludeRewards.add(finalReward);
                if (finalReward.getRandomNumberMax() != 0 || finalReward.getRandomNumberMin() != 0) {
                    ItemMeta itemMeta = finalItemForHand.getItemMeta();
                    double max = finalReward.getRandomNumberMax();
                    double min = finalReward.getRandomNumberMin();
                    double randomNumber = min;
                    if (max < min) MonthlyCrate.Errors.add("A Reward which path is ''" + finalReward.getPath() + "'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
                    if (max > 0 && max != min) {
                        if (finalReward.isRandomNumberDoubleValue()) {
                            try {
                                randomNumber = ThreadLocalRandom.current().nextDouble(min, max + 0.01);
                            } catch (Exception e) {
                                if (MonthlyCrate.debug)
                                    System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
                                if (MonthlyCrate.debug) System.out.println(e);
                            }
                        } else {
                            try {
                                randomNumber = ThreadLocalRandom.current().nextLong((long) min, (long) max + 1);
                            } catch (Exception e) {
                                if (MonthlyCrate.debug)
                                    System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
                                if (MonthlyCrate.debug) System.out.println(e);
                            }
                        }
                    }
                    itemMeta.setDisplayName(finalItemForHand.getItemMeta().hasDisplayName() ? finalItemForHand.getItemMeta().getDisplayName().replaceAll("\\{random_number\\}", finalReward.isRandomNumberDoubleValue() ? Double.toString(randomNumber) : Long.toString((long) randomNumber)) : finalItemForHand.getType().name());
                    finalItemForHand.setItemMeta(itemMeta);
                    NBTItem item = new NBTItem(finalItemForHand);
                    if (finalReward.isRandomNumberDoubleValue()) item.setDouble("AMC.RandomNumber", randomNumber);
                    else item.setLong("AMC.RandomNumber", (long) randomNumber);
                    finalItemForHand = item.getItem();
                }
            }
            if(Utils.checkIfContainsTools(finalItemForHand.getType())) {whichStand = 0; if(playPackets) whichStandHasItem.put(outerStand, 0); else whichStandHasItemReal.put(outerStandReal, 0);}
            else if(Utils.checkIfContainsItems(finalItemForHand.getType())) {whichStand = 1; if(playPackets) whichStandHasItem.put(outerStand, 1);else whichStandHasItemReal.put(outerStandReal, 1);}
            else {try {
				if(finalItemForHand.getType() != null) {whichStand = 2; if(playPackets) whichStandHasItem.put(outerStand, 2);else whichStandHasItemReal.put(outerStandReal, 2);}
				else {whichStand = 1; if(playPackets) whichStandHasItem.put(outerStand, 1);else whichStandHasItemReal.put(outerStandReal, 1);}
			} catch (Exception e) {
				 whichStand = 1; if(playPackets) whichStandHasItem.put(outerStand, 1);else whichStandHasItemReal.put(outerStandReal, 1);
			}}
            if(playPackets) {
                nameStand = new PacketHologram(finalItemForHand.getItemMeta().hasDisplayName() ? finalItemForHand.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(finalItemForHand) : finalItemForHand.getItemMeta().getDisplayName() : finalItemForHand.getType().name(), sp.add(0, 0.8, 0), sp.getY(), handler);
                for (PacketHologram st : outerStand) {
                    st.createEquipmentPacket(new ItemStack(Material.AIR));
                }
                outerStand.get(whichStand).createEquipmentPacket(finalItemForHand);
                outerStand.get(whichStand).setReward(finalReward);
                outerStands.add(outerStand);
                outerStandsSmall.add(nameStand);
                // Outer slots join the same reveal list as the inner ones, so reveals pick from
                // both rings.
                standsItemChanged.add(outerStand);
            }else{
                int finalWhichStand = whichStand;
                ItemStack finalItemForHand1 = finalItemForHand;
                Reward finalReward1 = finalReward;
                BukkitRunnable run = new BukkitRunnable() {
                    @Override
                    public void run() {
                        ArmorStands nameStandReal = new ArmorStands(new ArmorStandBuilder(sp.add(0,0.8,0)).withInvisible().spawn());
                        outerStandsSmallReal.add(nameStandReal);
                        outerStandReal.get(finalWhichStand).getStand().setItemInHand(finalItemForHand1);
                        outerStandReal.get(finalWhichStand).setReward(finalReward1);
                        outerStandsReal.add(outerStandReal);
                        standsItemChangedReal.add(outerStandReal);
                    }
                };
                run.runTask(MonthlyCrate.getInstance());
            }
        }
        // The best prize is one slot of three holders above the ring, with its own label. Its
        // heights differ from the ring's (-1.45, -0.85, -0.11).
        if(hasBestPrize){
            // 0.9 in +x, three blocks up and one block in -z from the crate block. The holders sit
            // 0.3 further in +z.
            Location locBestPrize = new Location(blockLoc.getWorld(), blockLoc.getX()+0.9, blockLoc.getY()+3, blockLoc.getZ()-1);
            int whichStand = 0;
            for(int j = 0; j<3; j++){
                double offsetY =0;
                if(j == 0) {
                    offsetY =-1.45;
                }
                else if(j == 1){
                    offsetY =-0.85;
                }else {
                    offsetY = -0.11;
                }
                PacketHologram stand = null;
                if(j == 0) {
                    if(playPackets) stand = new PacketHologram("", locBestPrize.clone().add(0,0,0.3), locBestPrize.getY() + offsetY, handler, 260, 315, 0);
                    else{
                        double finalOffsetY = offsetY;
                        BukkitRunnable run = new BukkitRunnable() {
                            @Override
                            public void run() {
                                // BestStandReal is filled only when these tasks run, in j order.
                                BestStandReal.add(new ArmorStands(new ArmorStandBuilder(locBestPrize.clone().add(0,finalOffsetY,0.3)).withInvisible().withRightArmPose(new EulerAngle(Math.toRadians(260), Math.toRadians(315),Math.toRadians(0))).spawn()));
                            }
                        };
                        run.runTask(MonthlyCrate.getInstance());
                    }
                }else if(j == 1){
                    if(playPackets) stand = new PacketHologram("", locBestPrize.clone().add(0,0,0.3), locBestPrize.getY() + offsetY, handler, 275, 320, 0);
                    else{
                        double finalOffsetY = offsetY;
                        BukkitRunnable run = new BukkitRunnable() {
                            @Override
                            public void run() {
                                BestStandReal.add(new ArmorStands(new ArmorStandBuilder(locBestPrize.clone().add(0,finalOffsetY,0.3)).withInvisible().withRightArmPose(new EulerAngle(Math.toRadians(275), Math.toRadians(315),Math.toRadians(0))).spawn()));
                            }
                        };
                        run.runTask(MonthlyCrate.getInstance());
                    }
                }else{
                    if(playPackets) stand = new PacketHologram("", locBestPrize.clone().add(0,0,0.3), locBestPrize.getY() + offsetY, handler, 350, 325, 345);
                    else{
                        double finalOffsetY = offsetY;
                        BukkitRunnable run = new BukkitRunnable() {
                            @Override
                            public void run() {
                                BestStandReal.add(new ArmorStands(new ArmorStandBuilder(locBestPrize.clone().add(0,finalOffsetY,0.3)).withInvisible().withRightArmPose(new EulerAngle(Math.toRadians(350), Math.toRadians(325),Math.toRadians(345))).spawn()));
                            }
                        };
                        run.runTask(MonthlyCrate.getInstance());
                    }
                }
                if(playPackets){
                    BestStand.add(stand);
                }
            }
            ItemStack itemForHand;
            if(showMysteryItems) {
                ItemStack item = mysteryItems.get(ThreadLocalRandom.current().nextInt(0, mysteryItems.size())).clone();
                ItemMeta itemMeta = item.getItemMeta();
                // As for the ring slots, the name is cleared if no names are configured.
                if(mysteryNames.isEmpty()) itemMeta.setDisplayName("");
                else itemMeta.setDisplayName(Common.colorize(mysteryNames.get(ThreadLocalRandom.current().nextInt(0, mysteryNames.size()))));
                item.setItemMeta(itemMeta);
                itemForHand = item;
            }else {
                // Best-prize draws use the high tier with removeItemsHigh only. Guaranteed rewards
                // and the no-repeat list do not apply here.
                Reward rewardHigh = crate.getRandomRewardHigh(removeItemsHigh);
                itemForHand = rewardHigh.getReward().clone();
                ItemMeta itemMeta = itemForHand.getItemMeta();
                if (rewardHigh.getRandomNumberMax() != 0 || rewardHigh.getRandomNumberMin() != 0) {
                    double max = rewardHigh.getRandomNumberMax();
                    double min = rewardHigh.getRandomNumberMin();
                    double randomNumber = min;
                    if (max < min)MonthlyCrate.Errors.add("A Reward which path is ''" + rewardHigh.getPath() + "'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
                    if (max > 0 && max != min) {
                        if (rewardHigh.isRandomNumberDoubleValue()) {
                            try {
                                randomNumber = ThreadLocalRandom.current().nextDouble(min, max + 0.01);
                            } catch (Exception e) {
                                if (MonthlyCrate.debug)
                                    System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
                                if (MonthlyCrate.debug) System.out.println(e);
                            }
                        } else {
                            try {
                                randomNumber = ThreadLocalRandom.current().nextLong((long) min, (long) max + 1);
                            } catch (Exception e) {
                                if (MonthlyCrate.debug)
                                    System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
                                if (MonthlyCrate.debug) System.out.println(e);
                            }
                        }
                    }
                    itemMeta.setDisplayName(itemForHand.getItemMeta().hasDisplayName() ? itemForHand.getItemMeta().getDisplayName().replaceAll("\\{random_number\\}", rewardHigh.isRandomNumberDoubleValue() ? Double.toString(randomNumber) : Long.toString((long) randomNumber)) : itemForHand.getType().name());
                    itemForHand.setItemMeta(itemMeta);
                    NBTItem item = new NBTItem(itemForHand);
                    if (rewardHigh.isRandomNumberDoubleValue()) item.setDouble("AMC.RandomNumber", randomNumber);
                    else item.setLong("AMC.RandomNumber", (long) randomNumber);
                    itemForHand  = item.getItem();
                }
            }
            // The label raises locBestPrize itself by 1 in y and 0.8 in z. The packet holders
            // above were made from clones, so they are unaffected.
            if(playPackets) bestStandsSmall = new PacketHologram(itemForHand.getItemMeta().hasDisplayName() ? itemForHand.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(itemForHand) : itemForHand.getItemMeta().getDisplayName() : itemForHand.getType().name(), locBestPrize.add(0,1,0.8), locBestPrize.getY(), handler);
            else{
                ItemStack finalItemForHand2 = itemForHand;
                BukkitRunnable run = new BukkitRunnable() {
                    @Override
                    public void run() {
                        // The real label carries the same name rule as the packet label, as a
                        // visible custom name.
                        bestStandsSmallReal = new ArmorStands(new ArmorStandBuilder(locBestPrize.add(0,1,0.8)).withInvisible().withCustomName(true, finalItemForHand2.getItemMeta().hasDisplayName() ? finalItemForHand2.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(finalItemForHand2) : finalItemForHand2.getItemMeta().getDisplayName() : finalItemForHand2.getType().name()).spawn());
                    }
                };
                run.runTask(MonthlyCrate.getInstance());
            }
            // Same holder choice as for ring slots, keyed by the best-prize list of the current
            // mode.
            if(Utils.checkIfContainsTools(itemForHand.getType())) {whichStand = 0; if(playPackets) whichStandHasItem.put(BestStand, 0); else whichStandHasItemReal.put(BestStandReal, 0);}
            else if(Utils.checkIfContainsItems(itemForHand.getType())) {whichStand = 1; if(playPackets) whichStandHasItem.put(BestStand, 1); else whichStandHasItemReal.put(BestStandReal, 1);}
            else {try {
				if(itemForHand.getType() != null) {whichStand = 2; if(playPackets) whichStandHasItem.put(BestStand, 2);else whichStandHasItemReal.put(BestStandReal, 2);}
				else {whichStand = 1; if(playPackets) whichStandHasItem.put(BestStand, 1); else whichStandHasItemReal.put(BestStandReal, 1);}
			} catch (Exception e) {
				 whichStand = 1; if(playPackets) whichStandHasItem.put(BestStand, 1);else whichStandHasItemReal.put(BestStandReal, 1);
			}}
            ItemStack finalItemForHand = itemForHand;
            int finalWhichStand = whichStand;
            // In real mode the item is set one tick later by a task queued after the holder spawn
            // tasks, which fill the list it indexes. It also records the item in hologramItem.
            if(!playPackets){
                BukkitRunnable run = new BukkitRunnable() {
                    @Override
                    public void run() {
                        BestStandReal.get(finalWhichStand).getStand().setItemInHand(finalItemForHand);
                        hologramItem.put(BestStandReal, finalItemForHand);
                    }
                };
                run.runTaskLater(MonthlyCrate.getInstance(), 1);
            }
            // In packet mode the item is put on the chosen holder and recorded at once.
            if(playPackets) {
                BestStand.get(whichStand).createEquipmentPacket(itemForHand);
                hologramItem.put(BestStand, itemForHand);
            }
        }
        // First send, so players in range get the spawn packets before the spin starts.
        if(playPackets) sendPackets();
        // Resets the exclusions used during setup, so run() starts from the blacklist alone.
        excludeRewards.clear();
        excludeRewards.addAll(removeItems);
        // Lower paths: one block below the target, radius 4.5, 12 slots. Upper paths: radius 3.5,
        // 8 slots. The Small paths use radii of 4 and 3, which keep the labels half a block inward
        // of their holders.
        nextPointLocationsLow = Utils.getLocationsAroundCircle(targetLocation.clone().add(0,-1,0), 4.5, 3.7/animationSpeed, 12);
        nextPointLocationsHigh = Utils.getLocationsAroundCircle(targetLocation, 3.5, 3.7/animationSpeed, 8);
        nextPointLocationsLowSmall = Utils.getLocationsAroundCircle(targetLocation.clone().add(0,-1,0), 4, 3.7/animationSpeed, 12);
        nextPointLocationsHighSmall = Utils.getLocationsAroundCircle(targetLocation, 3, 3.7/animationSpeed, 8);
        // Refills the guaranteed rewards consumed during setup, so change rounds can place them
        // again.
        guaranteedRewards.clear();
        guaranteedRewards.addAll(crate.getGuaranteedRewards());
        // real armor stands are spawned by scheduled tasks, so wait a couple of ticks before animating
        if(!playPackets)taskhelper.setCounter(-2);
    }
	/**
	 * One step per call, in three phases. While the helper counter is negative it only counts up.
	 * While counter is below animationLenght*20 it spins and changes items. After that it picks
	 * winners once, schedules the endings and cancels itself.
	 */
	@Override
	public void run() {
		// In real mode the constructor sets the counter to -2, so the first two calls only count
		// up while the queued spawn tasks run.
		if(taskhelper.getCounter() < 0) {
			taskhelper.increment();
			return;
		}else if(counter < animationLenght*20) {
			// Spin sounds play on every fifth step (counter 0, 5, 10, ...), to nearby players and
			// the opener.
			if(counter % 5 == 0) {
				for(String s : MonthlyCrate.sounds.get("Round2_Animation_Sounds.While_Spinning")){
					if(s != null && !s.isEmpty()) {
						SoundData sound = new SoundData(XSound.matchXSound(s).get(), MonthlyCrate.soundsVolumes.get("Round2_Animation_Sounds.While_Spinning_Volume").intValue(), MonthlyCrate.soundsVolumes.get("Round2_Animation_Sounds.While_Spinning_Pitch").intValue());
						Set<Player> nearbyPlayers = new HashSet<>(getNearbyEntitiesSounds());
						if (player != null && player.isOnline()) nearbyPlayers.add(player);
						nearbyPlayers.forEach(p -> {
							sound.playTo(p, blockLoc);
						});
					}
				}
			}
			// Change steps. Example: with changeTime 8 they fall on counter 0, 8, 16 and so on.
			if(counter % changeTime == 0) {
				if(showMysteryItems) {
					// With mystery items, each change step reveals one slot, and only while
					// unrevealed slots remain.
					if(playPackets ? !standsItemChanged.isEmpty() : !standsItemChangedReal.isEmpty()) {
                    List<PacketHologram> list = null;
                    List<ArmorStands> listReal = null;
                    if(playPackets) {
                        // Takes a random unrevealed slot and removes it. When one is left it takes
                        // that slot and empties the list. Example: with three left, one of the
                        // three is picked at random.
                        list = standsItemChanged.get(0);
                        if(standsItemChanged.size() == 1) standsItemChanged.clear();
                        else {
                            list = standsItemChanged.get(ThreadLocalRandom.current().nextInt(0, standsItemChanged.size()));
                            standsItemChanged.remove(list);
                        }
                    }else{
                        listReal = standsItemChangedReal.get(0);
                        if(standsItemChangedReal.size() == 1) standsItemChangedReal.clear();
                        else {
                            listReal = standsItemChangedReal.get(ThreadLocalRandom.current().nextInt(0, standsItemChangedReal.size()));
                            standsItemChangedReal.remove(listReal);
                        }
                    }
                    PacketHologram nameStand = null;
                    ArmorStands nameStandReal = null;
                    ItemStack itemForHand;
                    // Reads which holder shows the mystery item, so it can be emptied if the
                    // reward needs another holder.
                    int whichStand = playPackets ? whichStandHasItem.get(list) : whichStandHasItemReal.get(listReal);
                    // Finds the slot's label through the matching index: a slot at position i in
                    // stands has its label at i in standsSmall. A slot not found in the inner list
                    // is looked up in the outer lists.
                    if(playPackets) nameStand = stands.contains(list) ? standsSmall.get(stands.indexOf(list)) : outerStandsSmall.get(outerStands.indexOf(list));
                    else nameStandReal = standsReal.contains(listReal) ? standsSmallReal.get(standsReal.indexOf(listReal)) : outerStandsSmallReal.get(outerStandsReal.indexOf(listReal));
                    // The strike packet is queued at holder 0 and goes out with this step's
                    // sendPackets. The strike sounds play at once.
                    if (lightning) {
						lightningPackets.add(handler.getLightningPacket(playPackets ? list.get(0).getLocation() : listReal.get(0).getStand().getLocation()));
						for(String s : MonthlyCrate.sounds.get("Round2_Animation_Sounds.On_Lightning_Strike")){
							if(s != null && !s.isEmpty()) {
								SoundData sound = new SoundData(XSound.matchXSound(s).get(), MonthlyCrate.soundsVolumes.get("Round2_Animation_Sounds.On_Lightning_Strike_Volume").intValue(), MonthlyCrate.soundsVolumes.get("Round2_Animation_Sounds.On_Lightning_Strike_Pitch").intValue());
								Set<Player> nearbyPlayers = new HashSet<>(getNearbyEntitiesSounds());
								if (player != null && player.isOnline()) nearbyPlayers.add(player);
								nearbyPlayers.forEach(p -> {
									sound.playTo(p, blockLoc);
								});
							}
						}
					}
                    // Older servers get the name as an Effect; newer ones get it as a Particle.
                    // Instant spell uses a value of 2 and flame a value of 3.
                    if (changeParticle.equalsIgnoreCase("Instant_Spell"))
                        sendParticlesAndEffects(playPackets ? list.get(0).getLocation() : listReal.get(0).getStand().getLocation(), Utils.isVersionOld() ? "INSTANT_SPELL" : null, Utils.isVersionOld() ? null : "SPELL_INSTANT", 2);
                    else if (changeParticle.equalsIgnoreCase("Flame"))
                        sendParticlesAndEffects(playPackets ? list.get(0).getLocation() : listReal.get(0).getStand().getLocation(), "MOBSPAWNER_FLAMES", null, 3);
                    // Same draw order as in setup: a guaranteed reward first if any is left,
                    // otherwise a low draw with the current exclusions.
                    Reward rewardLow = null;
                    if (guaranteedRewards.size() > 0) {
                        rewardLow = guaranteedRewards.get(ThreadLocalRandom.current().nextInt(0, guaranteedRewards.size()));
                        guaranteedRewards.remove(rewardLow);
                    } else rewardLow = crate.getRandomRewardLow(rewardsDontRepeat ? excludeRewards : new ArrayList<>(removeItems));
                    itemForHand = rewardLow.getReward().clone();
                    if (rewardsDontRepeat) excludeRewards.add(rewardLow);
                    // Moves the item to the right holder when its kind changes. Example: a slot
                    // showing a tool on holder 0 whose new reward is not a tool or item-group
                    // material gets air on holder 0, its map entry set to 2, and the item on
                    // holder 2.
                    if (Utils.checkIfContainsTools(itemForHand.getType())) {
                        if (whichStand != 0) {
                            if(playPackets) {
                                list.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
                                whichStandHasItem.put(list, 0);
                            }else{
                                listReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
                                whichStandHasItemReal.put(listReal, 0);
                            }
                            whichStand = 0;
                        }
                    }
                    else if (Utils.checkIfContainsItems(itemForHand.getType())) {
                        if (whichStand != 1) {
                            if(playPackets) {
                                list.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
                                whichStandHasItem.put(list, 1);
                            }else{
                                listReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
                                whichStandHasItemReal.put(listReal, 1);
                            }
                            whichStand = 1;
                        }
                    }
                    else if (whichStand != 2) {
                        if(playPackets) {
                            list.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
                            whichStandHasItem.put(list, 2);
                        }else{
                            listReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
                            whichStandHasItemReal.put(listReal, 2);
                        }
                        whichStand = 2;
                    }
                    itemForHand.getItemMeta();
                    // Same random-number rule as in setup: start at min and redraw only when max
                    // is positive and differs from min.
                    if (rewardLow.getRandomNumberMax() != 0 || rewardLow.getRandomNumberMin() != 0) {
                        ItemMeta itemMeta = itemForHand.getItemMeta();
                        double max = rewardLow.getRandomNumberMax();
                        double min = rewardLow.getRandomNumberMin();
                        double randomNumber = min;
                        if (max < min)MonthlyCrate.Errors.add("A Reward which path is ''" + rewardLow.getPath() + "'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
                        if (max > 0 && max != min) {
                            if (rewardLow.isRandomNumberDoubleValue()) {
                                try {
                                    randomNumber = ThreadLocalRandom.current().nextDouble(min, max + 0.01);
                                } catch (Exception e) {
                                    if (MonthlyCrate.debug)
                                        System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
                                    if (MonthlyCrate.debug) System.out.println(e);
                                }
                            } else {
                                try {
                                    randomNumber = ThreadLocalRandom.current().nextLong((long) min, (long) max + 1);
                                } catch (Exception e) {
                                    if (MonthlyCrate.debug)
                                        System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
                                    if (MonthlyCrate.debug) System.out.println(e);
                                }
                            }
                        }
                        itemMeta.setDisplayName(itemForHand.getItemMeta().hasDisplayName() ? itemForHand.getItemMeta().getDisplayName().replaceAll("\\{random_number\\}", rewardLow.isRandomNumberDoubleValue() ? Double.toString(randomNumber) : Long.toString((long) randomNumber)) : itemForHand.getType().name());
                        itemForHand.setItemMeta(itemMeta);
                        NBTItem item = new NBTItem(itemForHand);
                        if (rewardLow.isRandomNumberDoubleValue()) item.setDouble("AMC.RandomNumber", randomNumber);
                        else item.setLong("AMC.RandomNumber", (long) randomNumber);
                        itemForHand = item.getItem();
                    }
                    // In packet mode the label name changes, the slot's item and reward are
                    // recorded, and metadata and equipment packets are prepared. They reach
                    // viewers on the next sendPackets.
                    if(playPackets) {
                        nameStand.setCustomName(itemForHand.getItemMeta().hasDisplayName() ? itemForHand.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(itemForHand) : itemForHand.getItemMeta().getDisplayName() : itemForHand.getType().name());
                        hologramItem.put(list, itemForHand);
                        hologramReward.put(list, rewardLow);
                        list.get(whichStand).createMetadataPacket();
                        list.get(whichStand).createEquipmentPacket(itemForHand);
                        nameStand.createMetadataPacket();
                    }else{
                        nameStandReal.getStand().setCustomName(itemForHand.getItemMeta().hasDisplayName() ? itemForHand.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(itemForHand) : itemForHand.getItemMeta().getDisplayName() : itemForHand.getType().name());
                        hologramItem.put(listReal, itemForHand);
                        hologramReward.put(listReal, rewardLow);
                        listReal.get(whichStand).getStand().setItemInHand(itemForHand);
                    }
                    // Captured now because the delayed task below runs after this slot is no
                    // longer in hand.
                    Location particleLoc = playPackets ? list.get(0).getLocation() : listReal.get(0).getStand().getLocation();
					// The reveal that empties the list starts the best-prize reveal. Both tasks
					// below run changeTime*2 ticks later, for example 8 ticks when changeTime is
					// 4, off the main thread.
					if(standsItemChanged.isEmpty()&&standsItemChangedReal.isEmpty() && hasBestPrize) {
                        BukkitRunnable run = new BukkitRunnable() {
							@Override
							public void run() {
								// The strike is queued at the best prize's holder 0, while the
								// particles go to the location captured from the last revealed
								// slot.
								if (lightning) {
									lightningPackets.add(handler.getLightningPacket(playPackets ? BestStand.get(0).getLocation() : BestStandReal.get(0).getStand().getLocation()));
									for(String s : MonthlyCrate.sounds.get("Round2_Animation_Sounds.On_Lightning_Strike")) {
										if (s != null && !s.isEmpty()) {
											SoundData sound = new SoundData(XSound.matchXSound(s).get(), MonthlyCrate.soundsVolumes.get("Round2_Animation_Sounds.On_Lightning_Strike_Volume").intValue(), MonthlyCrate.soundsVolumes.get("Round2_Animation_Sounds.On_Lightning_Strike_Pitch").intValue());
											Set<Player> nearbyPlayers = new HashSet<>(getNearbyEntitiesSounds());
											if (player != null && player.isOnline()) nearbyPlayers.add(player);
											nearbyPlayers.forEach(p -> {
												sound.playTo(p, blockLoc);
											});
										}
									}
								}
								if (changeParticle.equalsIgnoreCase("Instant_Spell"))
									sendParticlesAndEffects(particleLoc, Utils.isVersionOld() ? "INSTANT_SPELL" : null, Utils.isVersionOld() ? null : "SPELL_INSTANT", 2);
								else if (changeParticle.equalsIgnoreCase("Flame"))
									sendParticlesAndEffects(particleLoc, "MOBSPAWNER_FLAMES", null, 3);
							}
						};
						run.runTaskLaterAsynchronously(MonthlyCrate.getInstance(), changeTime*2);
							// Draws a high-tier reward for the best prize, renames its label,
							// moves the item to the right holder and records the item and reward.
							BukkitRunnable bestPrizeChange = new BukkitRunnable() {
							@Override
							public void run() {
                                ItemStack itemForHand = null;
                                Reward rewardHigh = crate.getRandomRewardHigh(removeItemsHigh);
                                itemForHand = rewardHigh.getReward().clone();
                                ItemMeta itemMeta = itemForHand.getItemMeta();
                                if (rewardHigh.getRandomNumberMax() != 0 || rewardHigh.getRandomNumberMin() != 0) {
                                    double max = rewardHigh.getRandomNumberMax();
                                    double min = rewardHigh.getRandomNumberMin();
                                    double randomNumber = min;
                                    if (max < min)MonthlyCrate.Errors.add("A Reward which path is ''" + rewardHigh.getPath() + "'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
                                    if (max > 0 && max != min) {
                                        if (rewardHigh.isRandomNumberDoubleValue()) {
                                            try {
                                                randomNumber = ThreadLocalRandom.current().nextDouble(min, max + 0.01);
                                            } catch (Exception e) {
                                                if (MonthlyCrate.debug)
                                                    System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
                                                if (MonthlyCrate.debug) System.out.println(e);
                                            }
                                        } else {
                                            try {
                                                randomNumber = ThreadLocalRandom.current().nextLong((long) min, (long) max + 1);
                                            } catch (Exception e) {
                                                if (MonthlyCrate.debug)
                                                    System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
                                                if (MonthlyCrate.debug) System.out.println(e);
                                            }
                                        }
                                    }
                                    // Applies the random number to the display name as in the
                                    // other draws.
                                    itemMeta.setDisplayName(itemForHand.getItemMeta().getDisplayName().replaceAll("\\{random_number\\}", rewardHigh.isRandomNumberDoubleValue() ? Double.toString(randomNumber) : Long.toString((long) randomNumber)));
                                    itemForHand.setItemMeta(itemMeta);
                                    NBTItem item = new NBTItem(itemForHand);
                                    if (rewardHigh.isRandomNumberDoubleValue()) item.setDouble("AMC.RandomNumber", randomNumber);
                                    else item.setLong("AMC.RandomNumber", (long) randomNumber);
                                    itemForHand = item.getItem();
								}
								// The label shows the default item name when the display name is
								// empty.
								if(playPackets) bestStandsSmall.setCustomName(itemForHand.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(itemForHand) : itemForHand.getItemMeta().getDisplayName());
								else bestStandsSmallReal.getStand().setCustomName(itemForHand.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(itemForHand) : itemForHand.getItemMeta().getDisplayName());
								// Reads the holder that now shows the best prize's mystery item.
								int bestWhichStand = playPackets ? whichStandHasItem.get(BestStand) : whichStandHasItemReal.get(BestStandReal);
								if(Utils.checkIfContainsTools(itemForHand.getType())) {
                                    if(bestWhichStand != 0) {
                                        if(playPackets){
                                            BestStand.get(bestWhichStand).createEquipmentPacket(new ItemStack(Material.AIR));
                                            whichStandHasItem.put(BestStand, 0);
                                        }else {
                                            BestStandReal.get(bestWhichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
                                            whichStandHasItemReal.put(BestStandReal, 0);
                                        }
                                        bestWhichStand = 0;
                                    }
                                }
								else if(Utils.checkIfContainsItems(itemForHand.getType())) {
                                    if(playPackets){
                                    BestStand.get(bestWhichStand).createEquipmentPacket(new ItemStack(Material.AIR));
                                    whichStandHasItem.put(BestStand, 1);
                                    }else {
                                        BestStandReal.get(bestWhichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
                                        whichStandHasItemReal.put(BestStandReal, 1);
                                    }
	                                    bestWhichStand = 1;}
								else if(bestWhichStand != 2) {
                                    if(playPackets){
                                        BestStand.get(bestWhichStand).createEquipmentPacket(new ItemStack(Material.AIR));
                                        whichStandHasItem.put(BestStand, 2);
                                    }else {
                                        BestStandReal.get(bestWhichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
                                        whichStandHasItemReal.put(BestStandReal, 2);
                                    }
                                    bestWhichStand = 2;
                                }
								// Only the packet label needs a metadata packet; a real label's
								// name was set directly above.
								if(playPackets) {
									hologramItem.put(BestStand, itemForHand);
                                    hologramReward.put(BestStand, rewardHigh);
									bestStandsSmall.createMetadataPacket();
								}else {
									hologramItem.put(BestStandReal, itemForHand);
                                    hologramReward.put(BestStandReal, rewardHigh);
                                }
                                // The item goes on the holder chosen above; viewers get it on the
                                // next packet send.
                                if(playPackets) BestStand.get(bestWhichStand).createEquipmentPacket(itemForHand);
								else BestStandReal.get(bestWhichStand).getStand().setItemInHand(itemForHand);
							}
						};
						bestPrizeChange.runTaskLaterAsynchronously(MonthlyCrate.getInstance(), changeTime*2);
					}
				}
			}else {
				// Without mystery items, every slot and the best prize are redrawn on each change
				// step, with exclusions and guaranteed rewards reset each round.
				excludeRewards.clear();
				excludeRewards.addAll(removeItems);
				guaranteedRewards.clear();
				guaranteedRewards.addAll(crate.getGuaranteedRewards());
				// Each slot index maps to a ring: 0 to 7 inner, 8 and above outer at index minus
				// 8. For example, i = 10 is outerStands[2].
				for(int i=0; i<size; i++) {
                List<PacketHologram> list = null;
                PacketHologram nameStand = null;
                List<ArmorStands> listReal = null;
                ArmorStands nameStandReal = null;
                int whichStand = 0;
                ItemStack itemForHand;
                if(i<8) if(playPackets) {
                    list = stands.get(i);
                    nameStand = standsSmall.get(i);
                }else {
                    listReal = standsReal.get(i);
                    nameStandReal = standsSmallReal.get(i);
                }
                else if(playPackets) {
                    list = outerStands.get(i-8);
                    nameStand = outerStandsSmall.get(i-8);
                }else {
                    listReal = outerStandsReal.get(i-8);
                    nameStandReal = outerStandsSmallReal.get(i-8);
                }
                // The holder that showed the previous item, which may need to be emptied below.
                whichStand =playPackets ?  whichStandHasItem.get(list) : whichStandHasItemReal.get(listReal);
                Reward rewardLow = null;
                // Guaranteed rewards were refilled just above, so each of them shows again every
                // change round until placed.
                if (!guaranteedRewards.isEmpty()) {
                    rewardLow = guaranteedRewards.get(ThreadLocalRandom.current().nextInt(0, guaranteedRewards.size()));
                    guaranteedRewards.remove(rewardLow);
                } else rewardLow = crate.getRandomRewardLow(rewardsDontRepeat ? excludeRewards : new ArrayList<>(removeItems));
                itemForHand = rewardLow.getReward().clone();
                if (rewardsDontRepeat) excludeRewards.add(rewardLow);
                // Same holder switch as in the mystery branch: empty the old holder only when the
                // kind changes.
                if (Utils.checkIfContainsTools(itemForHand.getType())) {
                    if (whichStand != 0) {
                        if(playPackets) {
                            list.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
                            whichStandHasItem.put(list, 0);
                        }else {
                            listReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
                            whichStandHasItemReal.put(listReal, 0);
                        }
                        whichStand = 0;
                    }
                }
                else if (Utils.checkIfContainsItems(itemForHand.getType())) {
                    if (whichStand != 1) {
                        if(playPackets) {
                            list.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
                            whichStandHasItem.put(list, 1);
                        }else {
                            listReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
                            whichStandHasItemReal.put(listReal, 1);
                        }
                        whichStand = 1;
                    }
                }
                else if (whichStand != 2) {
                    if(playPackets) {
                        list.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
                        whichStandHasItem.put(list, 2);
                    }else {
                        listReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
                        whichStandHasItemReal.put(listReal, 2);
                    }
                    whichStand = 2;

                }
                // Random-number step as in setup: it renames the item and tags it under
                // AMC.RandomNumber.
                if (rewardLow.getRandomNumberMax() != 0 || rewardLow.getRandomNumberMin() != 0) {
                    ItemMeta itemMeta = itemForHand.getItemMeta();
                    double max = rewardLow.getRandomNumberMax();
                    double min = rewardLow.getRandomNumberMin();
                    double randomNumber = min;
                    if (max < min)MonthlyCrate.Errors.add("A Reward which path is ''" + rewardLow.getPath() + "'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
                    if (max > 0 && max != min) {
                        if (rewardLow.isRandomNumberDoubleValue()) {
                            try {
                                randomNumber = ThreadLocalRandom.current().nextDouble(min, max + 0.01);
                            } catch (Exception e) {
                                if (MonthlyCrate.debug)
                                    System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
                                if (MonthlyCrate.debug) System.out.println(e);
                            }
                        } else {
                            try {
                                randomNumber = ThreadLocalRandom.current().nextLong((long) min, (long) max + 1);
                            } catch (Exception e) {
                                if (MonthlyCrate.debug)
                                    System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
                                if (MonthlyCrate.debug) System.out.println(e);
                            }
                        }
                    }
                    itemMeta.setDisplayName(itemForHand.getItemMeta().hasDisplayName() ? itemForHand.getItemMeta().getDisplayName().replaceAll("\\{random_number\\}", rewardLow.isRandomNumberDoubleValue() ? Double.toString(randomNumber) : Long.toString((long) randomNumber)) : itemForHand.getType().name());
                    itemForHand.setItemMeta(itemMeta);
                    NBTItem item = new NBTItem(itemForHand);
                    if (rewardLow.isRandomNumberDoubleValue()) item.setDouble("AMC.RandomNumber", randomNumber);
                    else item.setLong("AMC.RandomNumber", (long) randomNumber);
                    itemForHand = item.getItem(); }
                // Records the item and reward under the slot's list, so the end phase sees what
                // was last shown.
                if(playPackets) {
                    nameStand.setCustomName(itemForHand.getItemMeta().hasDisplayName() ? itemForHand.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(itemForHand) : itemForHand.getItemMeta().getDisplayName() : itemForHand.getType().name());
                    hologramItem.put(list, itemForHand);
                    hologramReward.put(list, rewardLow);
                    list.get(whichStand).createMetadataPacket();
                    list.get(whichStand).createEquipmentPacket(itemForHand);
                    nameStand.createMetadataPacket();
                }else {
                    nameStandReal.getStand().setCustomName(itemForHand.getItemMeta().hasDisplayName() ? itemForHand.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(itemForHand) : itemForHand.getItemMeta().getDisplayName() : itemForHand.getType().name());
                    hologramItem.put(listReal, itemForHand);
                    hologramReward.put(listReal, rewardLow);
                    listReal.get(whichStand).getStand().setItemInHand(itemForHand);
                }
                // Particles go 1.4 above holder 0. The packet location is cloned so the holder's
                // own location is not moved; a real stand's getLocation already returns a new
                // object.
                Location loc = playPackets ? list.get(0).getLocation().clone() : listReal.get(0).getStand().getLocation();
                loc.add(0, 1.4, 0);
                if(changeParticle.equalsIgnoreCase("Instant_Spell"))sendParticlesAndEffects(loc, Utils.isVersionOld() ? "INSTANT_SPELL" : null, Utils.isVersionOld() ? null : "SPELL_INSTANT", 2);
                else if(changeParticle.equalsIgnoreCase("Flame"))sendParticlesAndEffects(loc,"MOBSPAWNER_FLAMES" , null, 3);
            }
            // Without mystery items the best prize is also redrawn on every change step, with
            // particles at its holder 0.
            if(hasBestPrize) {
					if(changeParticle.equalsIgnoreCase("Instant_Spell"))sendParticlesAndEffects(playPackets ? BestStand.get(0).getLocation() : BestStandReal.get(0).getStand().getLocation(), Utils.isVersionOld() ? "INSTANT_SPELL" : null, Utils.isVersionOld() ? null : "SPELL_INSTANT", 2);
					else if(changeParticle.equalsIgnoreCase("Flame"))sendParticlesAndEffects(playPackets ? BestStand.get(0).getLocation() : BestStandReal.get(0).getStand().getLocation(),"MOBSPAWNER_FLAMES" , null, 3);
                    ItemStack itemForHand = null;
                	Reward rewardHigh = crate.getRandomRewardHigh(removeItemsHigh);
                    itemForHand = rewardHigh.getReward().clone();
                    ItemMeta itemMeta = itemForHand.getItemMeta();
                    if (rewardHigh.getRandomNumberMax() != 0 || rewardHigh.getRandomNumberMin() != 0) {
                        double max = rewardHigh.getRandomNumberMax();
                        double min = rewardHigh.getRandomNumberMin();
                        double randomNumber = min;
                        if (max < min)MonthlyCrate.Errors.add("A Reward which path is ''" + rewardHigh.getPath() + "'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
                        if (max > 0 && max != min) {
                            if (rewardHigh.isRandomNumberDoubleValue()) {
                                try {
                                    randomNumber = ThreadLocalRandom.current().nextDouble(min, max + 0.01);
                                } catch (Exception e) {
                                    if (MonthlyCrate.debug)
                                        System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
                                    if (MonthlyCrate.debug) System.out.println(e);
                                }
                            } else {
                                try {
                                    randomNumber = ThreadLocalRandom.current().nextLong((long) min, (long) max + 1);
                                } catch (Exception e) {
                                    if (MonthlyCrate.debug)
                                        System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
                                    if (MonthlyCrate.debug) System.out.println(e);
                                }
                            }
                        }
                        itemMeta.setDisplayName(itemForHand.getItemMeta().hasDisplayName() ? itemForHand.getItemMeta().getDisplayName().replaceAll("\\{random_number\\}", rewardHigh.isRandomNumberDoubleValue() ? Double.toString(randomNumber) : Long.toString((long) randomNumber)) : itemForHand.getType().name());
                        itemForHand.setItemMeta(itemMeta);
                        NBTItem item = new NBTItem(itemForHand);
                        if (rewardHigh.isRandomNumberDoubleValue()) item.setDouble("AMC.RandomNumber", randomNumber);
                        else item.setLong("AMC.RandomNumber", (long) randomNumber);
                        itemForHand = item.getItem(); }
                    if(playPackets) bestStandsSmall.setCustomName(itemForHand.getItemMeta().hasDisplayName() ? itemForHand.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(itemForHand) : itemForHand.getItemMeta().getDisplayName() : itemForHand.getType().name());
                    else bestStandsSmallReal.getStand().setCustomName(itemForHand.getItemMeta().hasDisplayName() ? itemForHand.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(itemForHand) : itemForHand.getItemMeta().getDisplayName() : itemForHand.getType().name());
                    // Reads the best prize's current holder so the swap rule can empty it when the
                    // kind changes.
                    int whichStand = playPackets ? whichStandHasItem.get(BestStand) : whichStandHasItemReal.get(BestStandReal);
                    if(Utils.checkIfContainsTools(itemForHand.getType())) {
                        if(whichStand != 0) {
                            if(playPackets) {
                                BestStand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
                                whichStandHasItem.put(BestStand, 0);
                            }else {
                                BestStandReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
                                whichStandHasItemReal.put(BestStandReal, 0);
                            }
                            whichStand = 0;
                        }
                    }
                    else if(Utils.checkIfContainsItems(itemForHand.getType())) {
                        if(whichStand != 1) {
                            if(playPackets) {
                                BestStand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
                                whichStandHasItem.put(BestStand, 1);
                            }else {
                                BestStandReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
                                whichStandHasItemReal.put(BestStandReal, 1);
                            }
                            whichStand = 1;}
                    }
                    else if(whichStand != 2) {
                        if(playPackets) {
                            BestStand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
                            whichStandHasItem.put(BestStand, 2);
                        }else {
                            BestStandReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
                            whichStandHasItemReal.put(BestStandReal, 2);
                        }
                        whichStand = 2; }
                    // Puts the new item on the chosen holder and records it, packet or real.
                    if(playPackets) {
                        hologramItem.put(BestStand, itemForHand);
                        hologramReward.put(BestStand, rewardHigh);
                        bestStandsSmall.createMetadataPacket();
                        BestStand.get(whichStand).createEquipmentPacket(itemForHand);
                    }else {
                        hologramItem.put(BestStandReal, itemForHand);
                        hologramReward.put(BestStandReal, rewardHigh);
                        BestStandReal.get(whichStand).getStand().setItemInHand(itemForHand);
                    }
            }}
			}
				// Runs on every spin step, not only on change steps. It moves each slot's three
				// holders and its label to point counter on their path.
				for(int o = 0; o<size; o++) {
                    ArmorStands nameStandReal = null;
                    PacketHologram nameStand = null;
                    List<PacketHologram> list = null;
                    List<ArmorStands> listReal = null;
                    Location loc = null;
                    Location labelLoc = null;
					// Slots 0 to 7 follow the upper paths; slot o = 9 follows lower path key 1.
					if(o<=7) {
                        if(playPackets) {
                            list = stands.get(o);
                            nameStand = standsSmall.get(o);
                        } else {
                            listReal = standsReal.get(o);
                            nameStandReal = standsSmallReal.get(o);
                        }
                        // Path lists are indexed by counter, so each must hold at least
                        // animationLenght*20 points.
                        loc = nextPointLocationsHigh.get(o).get(counter);
                        labelLoc = nextPointLocationsHighSmall.get(o).get(counter);
                    } else {
                        if(playPackets) {
                            list = outerStands.get(o-8);
                            nameStand = outerStandsSmall.get(o-8);
                        }else {
                            listReal = outerStandsReal.get(o-8);
                            nameStandReal = outerStandsSmallReal.get(o-8);
                        }
                        loc = nextPointLocationsLow.get(o-8).get(counter);
                        labelLoc = nextPointLocationsLowSmall.get(o-8).get(counter);
                    }
					for(int j = 0; j<3; j++) {
						
						double offsetY =0;
						float addYaw = 0;
						if(j == 0) {
							offsetY =-1.45;
							addYaw = -36f;
						}
						else if(j == 1){
							offsetY =-1.2;
							addYaw = 64f;
						}else {
							offsetY = -0.46;
							addYaw = -9.1f;
						}
						// Turns the stored path point, then clones it for each holder. For a path
						// yaw of 0 the holders face -36, 28 and 18.9.
						loc.setYaw(loc.getYaw()+addYaw);
                        if(playPackets) {
                            PacketHologram stand = list.get(j);
                            // A packet holder moves only in its own record here; viewers see the
                            // move when the teleport packet goes out in sendPackets.
                            stand.teleport(loc.clone().add(0, offsetY, 0 ));
                            stand.createTeleportPacket();
                        }else{
                            // Real stands move at once on the server.
                            listReal.get(j).getStand().teleport(loc.clone().add(0, offsetY, 0 ));
                        }

					}
                    if(playPackets) {
                        // labelLoc is raised in place before teleporting the nameplate.
                        nameStand.teleport(labelLoc.add(0, 0.8, 0 ));
                        nameStand.createTeleportPacket();
                    }else nameStandReal.getStand().teleport(labelLoc.add(0, 0.8, 0 ));
				}
                // Sends this step's moves, item changes and queued strikes to every viewer.
                if(playPackets) sendPackets();
				counter++;
			}else {
               // Old servers take the name as an Effect, newer ones as a Particle.
               sendParticlesAndEffects(targetLocation,Utils.isVersionOld() ? "EXPLOSION_HUGE" : null, Utils.isVersionOld() ? null : "EXPLOSION_HUGE", 1);
                List<Reward> rewards = new ArrayList<>();
                List<Integer> usedStands = new ArrayList<>();
                // Slots showing a guaranteed reward win first. The inner ring is searched by
                // reward path, then the outer ring at slot index 8 plus position. Each index is
                // added once.
                for(Reward reward : crate.getGuaranteedRewards()) {
                    boolean found = false;
                    if(playPackets) {
                        for(List<PacketHologram> list : stands) {
                            if (hologramReward.get(list).getPath().equals(reward.getPath())) {
                                if(!usedStands.contains(stands.indexOf(list)))usedStands.add(stands.indexOf(list));
                                found = true;
                                break;
                            }
                        }
                    }else {
                        for(List<ArmorStands> list : standsReal) {
                            if (hologramReward.get(list).getPath().equals(reward.getPath())) {
                                if(!usedStands.contains(standsReal.indexOf(list)))usedStands.add(standsReal.indexOf(list));
                                found = true;
                                break;
                            }
                        }
                    }
                    if (found) {
                        continue;
                    } else {
                        int innerSize = 8;
                        if(playPackets) {
                            for (List<PacketHologram> list : outerStands) {
                                if (hologramReward.get(list).getPath().equals(reward.getPath())) {
                                    if(!usedStands.contains(innerSize + outerStands.indexOf(list)))usedStands.add(innerSize + outerStands.indexOf(list));
                                    break;
                                }
                            }
                        }else {
                            for (List<ArmorStands> list : outerStandsReal) {
                                if (hologramReward.get(list).getPath().equals(reward.getPath())) {
                                    if(!usedStands.contains(innerSize + outerStandsReal.indexOf(list)))usedStands.add(innerSize + outerStandsReal.indexOf(list));
                                    break;
                                }
                            }
                        }
                    }
                }
                // Fills the rest with distinct random slots. Example: prizeSize 3 and usedStands
                // [5] add two more indices from 0 to size-1, neither of them 5.
                while (usedStands.size()< prizeSize) {
                    int o = ThreadLocalRandom.current().nextInt(0, size);
                    while (usedStands.contains(o)) {
                        o = ThreadLocalRandom.current().nextInt(0, size);
                    }
                    usedStands.add(o);
                }
				// Hand-outs are 20 ticks apart. With prizeSize 3 and a best prize they start at
				// 20, 40, 60 and 80.
				int delay = 0;
				// One pass per winning slot, plus one more for the best prize when it exists.
				for(int l = 0; l < (hasBestPrize == true ? prizeSize+1 : prizeSize); l++) {
					List<PacketHologram> stand = null;
					PacketHologram nameStand = null;
					List<ArmorStands> standReal = null;
					ArmorStands nameStandReal = null;
					delay+=20;
					// The extra last pass is the best prize.
					if(l == prizeSize) {
                        if(playPackets) {
						stand =BestStand;
						nameStand = bestStandsSmall;
                        }else{
                            standReal = BestStandReal;
                            nameStandReal = bestStandsSmallReal;
                        }
						if(stand == null && standReal == null) return;
					}
					else {
                        // The same slot-index mapping as in the spin: below 8 inner, otherwise
                        // outer at index minus 8.
                        int index = usedStands.get(l);
                        if(index < 8) if(playPackets) {
                            stand =  stands.get(index);
                            nameStand = standsSmall.get(index);
                        } else {
                            standReal =  standsReal.get(index);
                            nameStandReal = standsSmallReal.get(index);
                        }
                        else if(playPackets) {
                            stand =  outerStands.get(index - 8);
                            nameStand = outerStandsSmall.get(index - 8);
                        }else {
                            standReal =  outerStandsReal.get(index - 8);
                            nameStandReal = outerStandsSmallReal.get(index - 8);
                        }
                    }
                    // Records the won item and reward in hand-out order for the final messages and
                    // the reroll menu.
                    prizes.add(hologramItem.get(playPackets ? stand : standReal));
                    rewards.add(hologramReward.get(playPackets ? stand : standReal));
                    if(crate.isRerollEnabled()) rewards.add(hologramReward.get(playPackets ? stand : standReal));
                    List<PacketHologram> finalStand = stand;
                    // The holder that shows the item, whose location the ending starts from.
                    int whichStandItem = playPackets ? whichStandHasItem.get(stand) : whichStandHasItemReal.get(standReal);
                    PacketHologram finalStandSmall = nameStand;
                    List<ArmorStands> finalStandReal = standReal;
                    ArmorStands finalStandSmallReal = nameStandReal;
                    // Registers a Round2Ending for this slot on the main thread, repeating every 2
                    // ticks. It receives the slot's holders, label, reward and the shared viewer
                    // set.
                    BukkitRunnable run = new BukkitRunnable() {
						@Override
						public void run() {
						RepeatingTaskHelper helper = new RepeatingTaskHelper();
						helper.setTaskID(Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(MonthlyCrate.getInstance(), new Round2Ending(helper, crateName, player != null ? player.getLocation() : targetLocation, finalStand, finalStandSmall, player, hologramReward.get(playPackets ? finalStand : finalStandReal) ,crate, playPackets ? finalStand.get(whichStandItem).getLocation() : finalStandReal.get(whichStandItem).getStand().getLocation(), handler, whichStandItem, 1.0, blockLoc, proximityDistance, shownToPlayers, finalStandReal, finalStandSmallReal), 0, 2));
						}
					};
					run.runTaskLaterAsynchronously(MonthlyCrate.getInstance(), delay);
				}
				// Runs 40 ticks after the last hand-out. Example: delay 80 puts it at 120.
				BukkitRunnable finish = new BukkitRunnable() {
					@Override
					public void run() {
                        // With reroll on, only the reroll menu opens, on the main thread.
                        // Guaranteed prizes and final messages are not run in this branch.
                        if(crate.isRerollEnabled()){
                            new BukkitRunnable() {
                                @Override
                                public void run() {
                                    RerollReward reward = new RerollReward(player, null, "&eWon Rewards Reroll", crate, rewards, prizes, playPackets);
                                    reward.openMenu();
                                }
                            }.runTask(MonthlyCrate.getInstance());
                        }else {
                            //Guaranteed Prizes
                            HashMap<String, List<List<?>>> guaranteedPrizes = crate.getGuaranteedPrizes();
                            // Each guaranteed prize entry is a list: commands, messages, broadcast
                            // messages, bounds and permission, read by position below.
                            if(guaranteedPrizes != null && !guaranteedPrizes.isEmpty()) {
                                for(String s : guaranteedPrizes.keySet()){
                                    List<List<?>> prizeData = guaranteedPrizes.get(s);
                                    List<String> cmds = (List<String>) prizeData.get(0);
                                    List<String> messages = (List<String>) prizeData.get(1);
                                    List<String> broadcastMessages = (List<String>) prizeData.get(2);
                                    // The bounds list holds max first and min second.
                                    long randomNumberMax = Long.parseLong(((List<String>) prizeData.get(3)).get(0));
                                    long randomNumberMin = Long.parseLong(((List<String>) prizeData.get(3)).get(1));
                                    long randomNumber = randomNumberMin;
                                    if (randomNumberMax < randomNumberMin) MonthlyCrate.Errors.add("RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin. (Crates." + crateName + ".GuaranteedPrizes." + s + ")");
                                    // Inclusive draw between min and max; a reversed range leaves
                                    // the value at min.
                                    if (randomNumberMax > 0 && randomNumberMax != randomNumberMin) {
                                        try {
                                            randomNumber = ThreadLocalRandom.current().nextLong(randomNumberMin, randomNumberMax + 1);
                                        } catch (Exception e) {
                                            if (MonthlyCrate.debug) System.out.println(e);
                                        }
                                    }
                                    // Private messages go to the opener with the name placeholders
                                    // filled in.
                                    if(messages != null) for (String m : messages) {
                                        Common.tell(player, m.replaceAll("%player%", player.getName()).replaceAll("%player_name%", player.getName()).replaceAll("\\{player_name\\}", player.getName()));
                                    }
                                    // Broadcasts go to every online player, each with their own
                                    // name filled in.
                                    if(broadcastMessages != null) Bukkit.getOnlinePlayers().forEach(p -> {
                                        for (String m : broadcastMessages) {
                                            Common.tell(p, m.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                                        }
                                    });
                                    // An empty permission runs the commands for anyone. Otherwise
                                    // the opener must hold it.
                                    String permission = ((List<String>) prizeData.get(4)).get(0);
                                    long finalRandNumber = randomNumber;
                                    // The commands run on the main thread as the console, with the
                                    // name and random-number placeholders filled in.
                                    BukkitRunnable run = new BukkitRunnable() {
                                        @Override
                                        public void run() {
                                            for (String s : cmds) {
                                                if (permission == null || permission.isEmpty())
                                                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), s.replaceAll("%player%", player.getName()).replaceAll("%player_name%", player.getName()).replaceAll("\\{player_name\\}", player.getName()).replaceAll("\\{random_number\\}", Long.toString(finalRandNumber)));
                                                else if (player.hasPermission(permission))
                                                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), s.replaceAll("%player%", player.getName()).replaceAll("%player_name%", player.getName()).replaceAll("\\{player_name\\}", player.getName()).replaceAll("\\{random_number\\}", Long.toString(finalRandNumber)));
                                            }
                                        }
                                    }; run.runTask(MonthlyCrate.getInstance());
                                }
                            }
                            Utils.sendFinalMessages(crate, rewards, player);
                            if (playPackets) sendPackets();
                        }
                        // Every viewer gets the crate block back; for viewers who had it hidden,
                        // the location is also recorded as unhidden.
                        shownToPlayers.forEach(p -> {
                            unhidePublicHolograms(p);
                        });
                        // Restores the placed block for the opener: a head texture packet for
                        // player heads (SKULL before 1.9), otherwise the real block type and data.
                        if(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_9_R1) ? blockPlacedLocation.getBlock().getType() == XMaterial.PLAYER_HEAD.parseMaterial() : blockPlacedLocation.getBlock().getType() == Material.valueOf("SKULL")){
                            handler.sendPlayerHeadTexturePacket(player, blockPlacedLocation);
                        }else player.sendBlockChange(blockPlacedLocation, blockPlacedLocation.getBlock().getType(), blockPlacedLocation.getBlock().getData());
                        MonthlyCrate.GlobalCratesOpening--;
                        // The opener's placed-crate count drops by one only when it is stored and
                        // not zero.
                        if(MonthlyCrate.PlayersPlacedCrates.containsKey(player.getUniqueId()) && MonthlyCrate.PlayersPlacedCrates.get(player.getUniqueId()) != 0) {
                            MonthlyCrate.PlayersPlacedCrates.put(player.getUniqueId(), MonthlyCrate.PlayersPlacedCrates.get(player.getUniqueId())-1);
                        }
                        PlayerData data = PlayerData.get(MonthlyCrate.getInstance(), player.getUniqueId());
                        data.setOpeningCrate(false, blockLoc);
                        // With reroll on, the crate stays open here; the reroll menu handles the
                        // rest.
                        if(!crate.isRerollEnabled())data.closeCrate();
					}
				};
				// Example: delay 80 gives a finish at 120 ticks.
				finish.runTaskLater(MonthlyCrate.getInstance(), delay+40);
                // Removes the crate after every hand-out: final send, disappear sounds, location
                // bookkeeping, listeners and the remaining holders.
                BukkitRunnable teardown = new BukkitRunnable() {
					@Override
					public void run() {
						sendPackets();
						for(String s : MonthlyCrate.sounds.get("Round2_Animation_Sounds.On_Crate_Disappear")) {
							if(s != null && !s.isEmpty()) {
								SoundData sound = new SoundData(XSound.matchXSound(s).get(), MonthlyCrate.soundsVolumes.get("Round2_Animation_Sounds.On_Crate_Disappear_Volume").intValue(), MonthlyCrate.soundsVolumes.get("Round2_Animation_Sounds.On_Crate_Disappear_Pitch").intValue());
								Set<Player> nearbyPlayers = new HashSet<>(getNearbyEntitiesSounds());
								if (player != null && player.isOnline()) nearbyPlayers.add(player);
								nearbyPlayers.forEach(p -> {
									sound.playTo(p, blockLoc);
								});
							}
						}
						// Tries the crate block and the blocks above and below. If none was
						// listed, it removes the first location in the same world within 0.01 of
						// the crate block lowered by the round height.
						int cratesLocationsSize = MonthlyCrate.CratesLocations.size();
						MonthlyCrate.CratesLocations.remove(blockLoc);
						MonthlyCrate.CratesLocations.remove(blockLoc.clone().add(0,1,0));
						MonthlyCrate.CratesLocations.remove(blockLoc.clone().add(0,-1,0));
						if(cratesLocationsSize == MonthlyCrate.CratesLocations.size()) for(int o = 0;o<MonthlyCrate.CratesLocations.size(); o++)if(MonthlyCrate.CratesLocations.get(o).getWorld() == blockLoc.getWorld() && MonthlyCrate.CratesLocations.get(o).distance(blockLoc.clone().add(0,-crate.getRoundHowHigh(), 0)) < 0.01) {
							MonthlyCrate.CratesLocations.remove(MonthlyCrate.CratesLocations.get(o));
							break;
						}
						// Frees the opener to open another crate.
						if(MonthlyCrate.PlayersOpeningCrate.contains(player))MonthlyCrate.PlayersOpeningCrate.remove(player);
						MonthlyCrate.CratesLocationsWithoutPackets.remove(blockPlacedLocation);
                        // Unregisters every chunk listener this animation owns.
                        for(Listener l:chunksLoad){ HandlerList.unregisterAll(l); }
                        if(playPackets) sendPackets();
                        // Real stands that were not won go with the crate, as clear() destroys the
                        // packet ones.
                        if(!playPackets) {
                            List<ArmorStands> left = new ArrayList<>(standsSmallReal);
                            left.addAll(outerStandsSmallReal);
                            left.addAll(publicHologramsReal);
                            standsReal.forEach(left::addAll);
                            outerStandsReal.forEach(left::addAll);
                            left.forEach(s -> { s.getStand().remove(); s.clear(); });
                        }
						// Sends destroy packets for all holograms, removes them and cancels the
						// task if it is still set.
						clear();
					}
				};
				// Fixed at prizeSize*20+62 ticks. Example: prizeSize 3 gives 122, two ticks after
				// a finish at 120 when a best prize exists.
				teardown.runTaskLater(MonthlyCrate.getInstance(), prizeSize*20+62);
				// Stops run() from being called again; the scheduled tasks above carry on by
				// themselves.
				if (taskhelper != null) {
					Bukkit.getScheduler().cancelTask(taskhelper.getTaskID());
					taskhelper = null;
				}
			}
	}
	/**
	 * Sends the current hologram state to everyone in range plus the opener, in async batches.
	 * Players who left the range get destroy packets and their block back.
	 */
	public void sendPackets(){
        // A copy, so adding the opener does not change the set returned by getNearbyEntities.
        List<Player> nearbyEntities = new CopyOnWriteArrayList<>(getNearbyEntities());
        if(player != null && player.isOnline()) nearbyEntities.add(player);
        int batchSize = 10;  // Number of players to process in each batch
        List<Player> allPlayersList = new ArrayList<>(nearbyEntities);
        // Takes the queued strikes once, so each strike is sent once per viewer and later sends
        // start empty.
        List<Object> strikes = new ArrayList<>(lightningPackets);
        lightningPackets.clear();
        Consumer<Player> sendPackets = p -> {
            if(p != null && p.isOnline()) {
                // Known viewers get updates, or a destroy packet for each hologram marked for
                // destruction.
                if (shownToPlayers.contains(p)) {
                    getAllHolograms().forEach(h -> {
                        if (h.isTimeToDestroy()) {
                            handler.sendPacket(p, h.getDestroyPacket());
                        } else h.sendAllPackets(p);
                    });
                } else {
                    // New viewers get full spawn packets, except for holograms already marked for
                    // destruction, and the crate block is hidden from them. hidePublicHolograms
                    // runs once per hologram but changes anything only on the first call, as later
                    // calls find the location already recorded.
                    getAllHolograms().forEach(h -> {
                        if (!h.isTimeToDestroy()) h.sendAllPackets(p, true );
                        hidePublicHolograms(p);
                    });
                    shownToPlayers.add(p);
                }
                // Lightning packets are taken once per send and go to every viewer of it, so a
                // strike queued during a change plays on the next send.
                strikes.forEach(packet -> handler.sendPacket(p, packet));
            }
        };

        // Splits the recipients into groups of ten, each sent by its own async task. Example: 23
        // players give groups of 10, 10 and 3.
        for (int i = 0; i < allPlayersList.size(); i += batchSize) {
            final List<Player> batch = new ArrayList<>(allPlayersList.subList(i, Math.min(i + batchSize, allPlayersList.size())));
            BukkitRunnable run = new BukkitRunnable() {
                @Override
                public void run() {
                    batch.forEach(sendPackets);
                }
            };
            run.runTaskAsynchronously(MonthlyCrate.getInstance());
        }
        // Built now, while the holograms are still listed, for players who have left the range.
        List<Object> packetsRemove = getDestroyPackets();
        Set<OfflinePlayer> toBeRemoved = new HashSet<>();
        // Fills toBeRemoved before the next lines read it, because the helper runs its body at
        // once.
        removeOfflinePlayers(shownToPlayers, allPlayersList, packetsRemove, toBeRemoved);
        shownToPlayersAll.addAll(shownToPlayers);
        // Leavers are dropped from the shared set, so they get full spawn packets if they come
        // back into range.
        shownToPlayers.removeAll(toBeRemoved);
        // Gives each leaver the crate block back.
        toBeRemoved.forEach(of -> unhidePublicHolograms((Player) of));
    }
    /**
     * Runs right away and fills toRemove, so the caller's removal step sees every viewer out of
     * range.
     */
    private void removeOfflinePlayers(Set<Player> shownPlayers, List<Player> currentPlayers, List<Object> destroyPackets, Set<OfflinePlayer> toRemove) {
        // Checks every viewer who is still online but not in the current list, sends them all
        // destroy packets and adds them to toRemove.
        BukkitRunnable run = new BukkitRunnable() {
            @Override
            public void run() {
                shownPlayers.stream()
                        .filter(p -> !currentPlayers.contains(p) && p.isOnline())
                        .forEach(p -> {
                            destroyPackets.forEach(packet -> handler.sendPacket(p, packet));
                            toRemove.add(p);
                        });
            }
        };
        run.run();
    }

    /**
     * Lists every packet hologram: inner and outer holders, their labels, the best-prize holders
     * and label, then the public holograms. In real mode all these lists stay empty, so it returns
     * an empty list.
     */
    public List<PacketHologram> getAllHolograms(){
        List<PacketHologram> holograms = new ArrayList<>();
        if(stands != null && !stands.isEmpty()) stands.forEach(i -> holograms.addAll(i));
        if(outerStands != null && !outerStands.isEmpty()) outerStands.forEach(i -> holograms.addAll(i));
        if(standsSmall != null) holograms.addAll(standsSmall);
        if(outerStandsSmall != null && !outerStandsSmall.isEmpty()) holograms.addAll(outerStandsSmall);
        if(BestStand != null) holograms.addAll(BestStand);
        if(bestStandsSmall != null) holograms.add(bestStandsSmall);
        if(publicHolograms != null && !publicHolograms.isEmpty()) holograms.addAll(publicHolograms);
        return holograms;
    }
    /**
     * Sends one strike packet at loc to nearby players and the opener, in async groups of ten.
     */
    public void sendLightningPacket(Location loc) {
        Object packet = handler.getLightningPacket(loc);
        Set<Player> allPlayers = new HashSet<>(getNearbyEntities());
        if(player != null && player.isOnline()) allPlayers.add(player);


        // Up to ten players go in one group; more are split into groups of ten.
        List<List<Player>> batches = allPlayers.size() <= 10 ? Arrays.asList(new ArrayList<>(allPlayers)) : Lists.partition(new ArrayList<>(allPlayers), 10);
        batches.forEach(list -> {
            BukkitRunnable run = new BukkitRunnable() {
                @Override
                public void run() {
                    list.forEach(p -> {
                        if(p != null && p.isOnline()) handler.sendPacket(p, packet);
                    });
                }
            };
            run.runTaskAsynchronously(MonthlyCrate.getInstance());
        });
    }
    /**
     * Plays an effect or spawns particles at loc for nearby players and the opener. value goes to
     * the effect as its data or to the particle as its count.
     */
    public void sendParticlesAndEffects(Location loc, String effect, String particles, int value){
        Set<Player> allPlayers = new HashSet<>(getNearbyEntities());
        if(player != null && player.isOnline()) allPlayers.add(player);
        allPlayers.forEach(p -> {
            if(p == null || !p.isOnline())return;
            // A non-null effect name wins; otherwise the particle name is used, and neither is
            // checked before valueOf.
            if(effect != null)p.playEffect(loc, Effect.valueOf(effect), value); else p.spawnParticle(Particle.valueOf(particles), loc, value);
        });
    }
    /**
     * Sound hearers: online players in the crate's world within soundHearingDistance blocks. In
     * individual mode it returns nobody.
     */
    public Set<Player> getNearbyEntitiesSounds(){
        if(individual) return new HashSet<>();
        Set<Player> nearbyEntities = new HashSet<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if(p.getLocation().getWorld() != blockLoc.getWorld()) continue;
            double distance = blockLoc.distanceSquared(p.getLocation());
            // Both sides are squared, so a value of 8 covers under 8 blocks.
            if(distance < soundHearingDistance * soundHearingDistance) nearbyEntities.add(p);
        }
        return nearbyEntities;
    }
    /**
     * One destroy packet per hologram from getAllHolograms, in the same order.
     */
    public List<Object> getDestroyPackets() {
        List<Object> toDestroyPackets = new ArrayList<>();
        getAllHolograms().forEach(h -> toDestroyPackets.add(h.getDestroyPacket()));
        return toDestroyPackets;
    }
    /**
     * Ends the packet side. Destroy packets are stored per opener in the crate, sent to every
     * online player and the holograms removed. The task is cancelled if it still runs.
     */
    public void clear() {
        // Appends to the opener's stored destroy packets when an entry exists, otherwise starts
        // one.
        if(crate.getDeletePacketForPlayer().containsKey(player)) crate.getDeletePacketForPlayer().get(player).addAll(getDestroyPackets());
        else crate.getDeletePacketForPlayer().put(player, getDestroyPackets());
        // Every online player gets the destroy packets, not only viewers, in async groups of ten.
        List<List<Player>> batches = Bukkit.getOnlinePlayers().size() <= 10 ? Arrays.asList(new ArrayList<>(Bukkit.getOnlinePlayers())) : Lists.partition(new ArrayList<>(Bukkit.getOnlinePlayers()), 10);
        batches.forEach(list -> {
            BukkitRunnable run = new BukkitRunnable() {
                @Override
                public void run() {
                    list.forEach(p -> {
                        if(p != null && p.isOnline()) {
                            // The packets are rebuilt from the current hologram list for each
                            // player when the task runs.
                            getDestroyPackets().forEach(packet -> handler.sendPacket(p, packet));
                        }
                    });
                }
            };
            run.runTaskAsynchronously(MonthlyCrate.getInstance());
        });
        getAllHolograms().forEach(h -> {
            h.removeEntity();
        });
        if (taskhelper != null) {
            Bukkit.getScheduler().cancelTask(taskhelper.getTaskID());
            taskhelper = null;
        }
    }
    /**
     * Uses the squared crate proximity, which selects the range rules below.
     */
    public Set<Player> getNearbyEntities() {
        return getNearbyEntities(proximityDistance);
    }
    /**
     * Range rules by mode. Packet mode with the default proximity: squared distance under
     * howFarShown, and beyond proximity unless "All". Real mode with the default: under 10 blocks
     * (squared 100). Any other value is taken as already squared: squared distance ≤ proximity.
     */
    public Set<Player> getNearbyEntities(double proximity) {
        if(individual) return new HashSet<>();
        Set<Player> nearbyEntities = new HashSet<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if(p.getLocation().getWorld() != blockLoc.getWorld()) continue;
            double distance = blockLoc.distanceSquared(p.getLocation());
            if (proximity == proximityDistance && playPackets) {
                // Example: proximity 7 gives 49 and a view range of 40 gives 1600. A player 5
                // blocks away (25) is left out unless "All", one at 20 blocks (400) is included,
                // and one at 45 (2025) is left out.
                if (distance < howFarShown && (distance > proximityDistance || all)) nearbyEntities.add(p);
            }
            else if( proximity == proximityDistance){
                if(distance < 100) nearbyEntities.add(p);
            }
            else {
                if (distance <= proximity) nearbyEntities.add(p);
            } }
        return nearbyEntities;
    }
    /**
     * Hides the crate block from p by sending air and records the location under p's ID. A second
     * call for the same location returns before sending anything.
     */
    public void hidePublicHolograms(Player p){
        if(crate.getHiddenHologramsLocations() == null || !crate.getHiddenHologramsLocations().containsKey(p.getUniqueId()) || crate.getHiddenHologramsLocations().get(p.getUniqueId()) == null){
            Set<Location> locs = new HashSet<>();
            locs.add(blockPlacedLocation);
            crate.getHiddenHologramsLocations().put(p.getUniqueId(), locs);
        }else{
            if(crate.getHiddenHologramsLocations().get(p.getUniqueId()).contains(blockPlacedLocation))return;
            crate.getHiddenHologramsLocations().get(p.getUniqueId()).add(blockPlacedLocation);
        }
        p.sendBlockChange(blockPlacedLocation, Material.AIR, (byte) 0);
    }
    /**
     * Records the location as unhidden for p when it was hidden, then sends p the real block.
     */
    public void unhidePublicHolograms(Player p){
        if(crate.getHiddenHologramsLocations().containsKey(p.getUniqueId()) && crate.getHiddenHologramsLocations().get(p.getUniqueId()).contains(blockPlacedLocation)) {
            if(crate.getUnhideHologramLocations().containsKey(p.getUniqueId())) crate.getUnhideHologramLocations().get(p.getUniqueId()).add(blockPlacedLocation);
            else crate.getUnhideHologramLocations().put(p.getUniqueId(), new HashSet<>(Arrays.asList(blockPlacedLocation)));
        }
        // From 1.9 a player head is checked through XMaterial, before that through the SKULL
        // material. Heads get a texture packet so the skin shows; any other block is resent with
        // its type and data.
        if(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_9_R1) ? blockPlacedLocation.getBlock().getType() == XMaterial.PLAYER_HEAD.parseMaterial() : blockPlacedLocation.getBlock().getType() == Material.valueOf("SKULL")){
            handler.sendPlayerHeadTexturePacket(p, blockPlacedLocation);
        }else p.sendBlockChange(blockPlacedLocation, blockPlacedLocation.getBlock().getType(), blockPlacedLocation.getBlock().getData());
    }
}
