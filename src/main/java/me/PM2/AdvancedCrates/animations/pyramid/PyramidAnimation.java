/*
 * Runs a crate-opening animation in which one display per prize, made of three armor stands and a
 * name label, rises above the crate block, flies into a pyramid pattern and then reveals its
 * reward. The displays are either client-side packet holograms or real spawned armor stands,
 * chosen by playPackets, and every per-prize map is keyed by that prize's list of stands. The
 * constructor fixes the prize count, builds every display at one start point and, outside mystery
 * mode, draws the rewards. Each later run call moves the displays one step until the task helper's
 * counter reaches 21. That call cancels the repeating task and schedules the reveals, then an
 * asynchronous cleanup that removes the displays, releases the crate's shared bookkeeping and
 * calls clear(). sendPackets keeps the packet viewers in step with who is in range, hiding the
 * crate block from newcomers and restoring it for those who leave.
 */
package me.PM2.AdvancedCrates.animations.pyramid;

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
import java.util.concurrent.ThreadLocalRandom;

import me.PM2.AdvancedCrates.ArmorStands;
import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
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
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.EulerAngle;

public class PyramidAnimation extends BukkitRunnable {
    double yDif;
    boolean up;
    /**
     * Supplies the tick counter, the shared shown-players set and the opening ID. It is set to
     * null once the repeating task is cancelled, and code that can run after that checks for null
     * first.
     */
    RepeatingTaskHelper taskHelper;
    final World world;

    String crateName;
    Player pl;
    /**
     * Prize count: capped at 5 from the crate size, then possibly replaced by the min/max prize
     * settings in the constructor.
     */
    int size = 0;
    /**
     * Start point of the flight and origin of most sounds: the crate block's position shifted by
     * half a block on x and z and two blocks up.
     */
    Location Loc;
    String direction;
    /**
     * Step divisor handed to Utils.stepTowards while the stands fly. It drops by one per tick,
     * starting at 20.
     */
    double reductant = 20;
    /**
     * Counts prize steps since the divisor was last lowered; reset once it reaches size, see the
     * flight loop in run.
     */
    double changetime = 0.0;

    /**
     * Point the stands are turned toward: the opener's position moved 20 blocks along the facing
     * axis by the constructor.
     */
    Location center;
    Location blockLocation;

    Set<Listener> chunksLoad = null;

    boolean mysteryItems = true;
    Crate crate;

    /**
     * One list of three packet stands per prize, index i matching standsSmall; stays empty when
     * playPackets is false.
     */
    final ArrayList<List<PacketHologram>> stands = new ArrayList<>();

    /**
     * Real-entity counterpart of stands, index i matching standsSmallReal; stays empty in packet
     * mode.
     */
    final ArrayList<List<ArmorStands>> standsReal = new ArrayList<>();
    ArrayList<PacketHologram> standsSmall = new ArrayList<>();
    ArrayList<ArmorStands> standsSmallReal = new ArrayList<>();
    /**
     * Item currently shown by each prize, keyed by that prize's stand list. ArrayList keys hash by
     * their contents, so a list must not be changed after it is used as a key, or later lookups
     * miss.
     */
    HashMap<Object, ItemStack> hologramItem = new HashMap<>();
    List<PacketHologram> publicHolograms = new ArrayList<>();
    List<ArmorStands> publicHologramsReal = new ArrayList<>();
    final INMSHandler handler = NameTagAPI.getNMSHandler();
    /**
     * Index 0, 1 or 2 of the stand in a prize's list that holds the item; the other two stands
     * stay empty.
     */
    HashMap<Object, Integer> whichStandHasItem = new HashMap<>();
    /**
     * Rewards blacklisted for the opener through any permission they hold; every random draw
     * excludes them.
     */
    final Set<Reward> removeItems = new HashSet<>();
    HashMap<List<String>, List<Reward>> blacklistedPermissions;
    boolean rewardsDontRepeat = false;
    boolean onlySeeableByOpener;
    /**
     * Exclusion list used when rewardsDontRepeat is set: it starts as removeItems and gains each
     * reward drawn, so no reward comes up twice in one opening.
     */
    List<Reward> excludeRewards = new ArrayList<>();
    boolean northSouth = false;
    boolean eastWest = false;
    private String uniqueOpeningID;
    /**
     * Players currently sent the packet holograms, taken from taskHelper; sendPackets adds players
     * entering range and drops those leaving it.
     */
    Set<Player> shownToPlayers;
    /**
     * Squared view distance, compared with distanceSquared to avoid square roots; a setting of 30
     * becomes 900.
     */
    int howFarShown = MonthlyCrate.howFarShownPackets * MonthlyCrate.howFarShownPackets;
    /**
     * Squared minimum distance; the constructor overwrites it with the crate's proximity squared.
     */
    int proximityDistance = 7;
    Location blockLoc;
    Location previousPoint;
    /**
     * Base point of each stand, without its height offset, from which the next flight step starts.
     */
    HashMap<Object, Location> armorStandLocations = new HashMap<>();
    /**
     * Working copy of the crate's guaranteed rewards; each draw removes what it took, so each
     * guaranteed reward is handed out once before random draws start.
     */
    List<Reward> guaranteedRewards = new ArrayList<>();
    Location blockPlacedLocation;
    boolean individual = false;
    boolean all = false;
    int minPrizeSize = 1;
    int maxPrizeSize = 1;
    /**
     * Radius in blocks, squared only at comparison time; 8 when the setting is missing.
     */
    int soundHearingDistance = MonthlyCrate.soundsVolumes.getOrDefault("Sound_Hearing_Distance", 8);
    /**
     * Reward drawn in the constructor for each prize, keyed by stand list; null in mystery mode,
     * where the reward is drawn at reveal time.
     */
    HashMap<Object, Reward> rewardByList = new HashMap<>();
    /**
     * True for packet holograms, false for spawned armor stands; each branch below touches only
     * its own collections.
     */
    boolean playPackets = true;
    /**
     * Rewards in the order they were drawn, later passed to Utils.sendFinalMessages.
     */
    List<Reward> wonRewards = new ArrayList<>();
    /**
     * Every player ever sent the holograms, gathered by sendPackets so clear() can register
     * destroy packets for each of them.
     */
    private Set<Player> shownToPlayersAll = new HashSet<>();

    /**
     * Builds all prize displays at one start point and, outside mystery mode, draws each prize's
     * reward; nothing moves until run is called. It reads stands.get(0) or standsReal.get(0) at
     * the end, so it needs at least one prize.
     */
    public PyramidAnimation(RepeatingTaskHelper taskHelper, Location blockLoc, String crateName, Player pl,
                            String direction, Crate crate, boolean playPackets) {
        this.taskHelper = taskHelper;
        this.world = blockLoc.getWorld();
        this.Loc = blockLoc.clone().add(0.5, 2, 0.5);
        this.blockLoc = blockLoc;
        this.shownToPlayers = taskHelper.getShownToPlayers();
        this.yDif = 0;
        this.uniqueOpeningID = taskHelper.getUniqueOpeningID();
        this.playPackets = playPackets;
        this.blockPlacedLocation = blockLoc;
        up = false;
        // Opener visibility is handled like Individual: both make getNearbyEntities and
        // getNearbyEntitiesSounds return nobody, so only the opener sees and hears the animation.
        this.individual = crate.getVisibilityOption().equalsIgnoreCase("Individual") || crate.getVisibilityOption().equalsIgnoreCase("Opener");
        this.all = crate.getVisibilityOption().equalsIgnoreCase("All");
        this.center = pl.getLocation();
        this.crateName = crateName;
        this.howFarShown = MonthlyCrate.howFarShownPackets * MonthlyCrate.howFarShownPackets;
        // Squared like howFarShown, so a proximity of 7 gives 49.
        this.proximityDistance = crate.getProximity() * crate.getProximity();
        this.pl = pl;
        this.size = crate.getSize();
        if (size > 5) size = 5;

        minPrizeSize = crate.getMinPrizeSize();
        maxPrizeSize = crate.getMaxPrizeSize();
        // A fixed range (max not above min) uses max as the count unless max is 1, which keeps the
        // capped crate size. Otherwise the count is drawn inclusively: min 2 and max 4 call
        // nextInt(2, 5), giving 2, 3 or 4.
        if (maxPrizeSize <= minPrizeSize) {
            if (maxPrizeSize != 1)
                size = maxPrizeSize;
        } else {
            size = ThreadLocalRandom.current().nextInt(minPrizeSize, maxPrizeSize + 1);
        }
        this.direction = direction;
        this.crate = crate;
        this.blockLocation = blockLoc;
        this.crateName = crateName;
        this.direction = direction;
        this.crate = crate;
        this.guaranteedRewards.addAll(crate.getGuaranteedRewards());
        this.mysteryItems = crate.showMysteryItems();
        this.blacklistedPermissions = new HashMap<>(crate.getBlacklistedPermissions());
        this.rewardsDontRepeat = crate.getRewardsDontRepeat();
        this.onlySeeableByOpener = crate.getOnlySeeableByOpener();
        // Shifts center 20 blocks away from the named side: NORTH adds 20 to z, SOUTH subtracts
        // 20, WEST adds 20 to x, EAST subtracts 20. The outer tests are case-sensitive, so any
        // other string sets neither flag, leaves center on the opener and gives run no flight
        // targets.
        if (direction.equals("NORTH") || direction.equals("SOUTH")) {

            northSouth = true;
            if (direction.equalsIgnoreCase("NORTH")) {
                center.add(0, 0, 20);
            } else {
                center.add(0, 0, -20);
            }
        } else if (direction.equals("EAST") || direction.equals("WEST")) {

            eastWest = true;
            if (direction.equals("WEST"))
                center.add(20, 0, 0);
            else
                center.add(-20, 0, 0);
        }
        // Holding any one permission of a list costs the opener all rewards mapped to that list;
        // the break leaves only the inner loop, so the remaining lists are still checked.
        for (List<String> list : blacklistedPermissions.keySet())
            for (String s : list)
                if (pl.hasPermission(s)) {
                    removeItems.addAll(blacklistedPermissions.get(list));
                    break;
                }
        // The mystery lists are loaded only in mystery mode; otherwise they stay null and the
        // per-prize loop never reads them.
        List<ItemStack> mysteryItems = null;
        List<String> mysteryNames = null;
        if (this.mysteryItems) {
            mysteryItems = MonthlyCrate.getPyramidMysteryItems();
            mysteryNames = MonthlyCrate.PyramidMysteryNames();
        }
        excludeRewards.clear();
        excludeRewards.addAll(removeItems);
        // Reference point just inside the crate block, used for the placing sound and as the base
        // of the public hologram.
        Location tempLoc = new Location(blockLoc.getWorld(), blockLoc.getX() + 0.55, blockLoc.getY(), blockLoc.getZ() + 0.7);
        Set<Location> locs = new HashSet<>();
        locs.add(tempLoc);
        locs.add(new Location(tempLoc.getWorld(), tempLoc.getX() + 6, tempLoc.getY(), tempLoc.getZ() + 6));
        locs.add(new Location(tempLoc.getWorld(), tempLoc.getX() - 6, tempLoc.getY(), tempLoc.getZ() + 6));
        locs.add(new Location(tempLoc.getWorld(), tempLoc.getX() + 6, tempLoc.getY(), tempLoc.getZ() - 6));
        locs.add(new Location(tempLoc.getWorld(), tempLoc.getX() - 6, tempLoc.getY(), tempLoc.getZ() - 6));

        // Each configured sound name is matched through XSound and empty entries are skipped;
        // listeners are the nearby players plus the online opener, collected in a set so nobody
        // hears it twice.
        for (String s : MonthlyCrate.sounds.get("Pyramid_Animation_Sounds.On_Crate_Place")) {
            if (s != null && !s.isEmpty()) {
                final SoundData data = new SoundData(XSound.matchXSound(s).get(), MonthlyCrate.soundsVolumes.get("Pyramid_Animation_Sounds.On_Crate_Place_Volume"), MonthlyCrate.soundsVolumes.get("Pyramid_Animation_Sounds.On_Crate_Place_Pitch"));
                Set<Player> players = new HashSet<>(getNearbyEntitiesSounds());
                if (pl != null && pl.isOnline())
                    players.add(pl);
                players.forEach(player -> data.playTo(player, tempLoc));
            }
        }
        // Packet mode places the public hologram three blocks above tempLoc and one block along x;
        // real mode places it two blocks lower.
        List<String> hologramLines = crate.getPublicHologramText();
        Location hdLoc = new Location(tempLoc.getWorld(), tempLoc.getX() + 1, tempLoc.getY() + 3, tempLoc.getZ());

        if (hologramLines != null) {
            if (playPackets)
                publicHolograms = MonthlyCrate.publicHologramPyramidPacket(hdLoc, pl, hologramLines, direction, handler);
            else
                publicHologramsReal = MonthlyCrate.publicHologramPyramidPacketReal(hdLoc.clone().add(0, -2, 0), pl, hologramLines, direction);
        }
        // Every prize starts at this same point; prizes only separate when run steps each one
        // toward its own target.
        Location standLoc = Loc.clone();
        // Height offsets of stands 0, 1 and 2, applied below a point two blocks under standLoc;
        // stand 0 thus sits at Loc.y - 2 - 1.45.
        double pos1 = -1.45;
        double pos2 = -1.2;
        double pos3 = -0.46;
        for (int i = 0; i < size; i++) {
            PacketHologram nameStand = null;
            List<PacketHologram> stand = new ArrayList<>();

            ArmorStands nameStandReal = null;
            List<ArmorStands> standReal = new ArrayList<>();
            int whichStand = 0;
            double upX = 0;
            double upZ = 0;
            // Builds the three stands of one prize, each with its own height, sideways nudge and
            // arm pose; only one of them later holds the item.
            for (int k = 0; k < 3; k++) {
                upX = 0;
                upZ = 0;
                double heightOffset = pos1;
                if (k == 0) {
                    heightOffset = pos1;
                    // The nudge runs along x for north/south and along z for east/west: -0.1, 0.3
                    // and 0 for stands 0, 1 and 2.
                    if (northSouth)
                        upX = -0.1;
                    else
                        upZ = -0.1;
                } else if (k == 1) {
                    heightOffset = pos2;
                    if (northSouth)
                        upX = 0.3;
                    else
                        upZ = 0.3;
                } else {
                    heightOffset = pos3;
                    if (northSouth)
                        upX = 0.0;
                    else
                        upZ = 0.0;
                }
                // Turns the stand toward center as seen from its nudged position.
                standLoc.setDirection(center.toVector().clone().subtract(standLoc.clone().add(upX, 0, upZ).toVector()));

                if (playPackets) {
                    // The last three arguments repeat the angles, in degrees, that the real stands
                    // below use for their right-arm pose.
                    PacketHologram standsHolder;
                    if (k == 0)
                        standsHolder = new PacketHologram("", standLoc.clone().add(upX, 0, upZ), (standLoc.getY() - 2) + heightOffset, handler, 260, 315, 0);
                    else if (k == 1) {
                        standsHolder = new PacketHologram("", standLoc.clone().add(upX, 0, upZ), (standLoc.getY() - 2) + heightOffset, handler, 275, 320, 0);
                    } else {
                        standsHolder = new PacketHologram("", standLoc.clone().add(upX, 0, upZ), (standLoc.getY() - 2) + heightOffset, handler, 350, 325, 345);
                    }
                    stand.add(standsHolder);
                    // Stores the base point without heightOffset; run steps from this point and
                    // adds the offset again, so offsets never pile up.
                    armorStandLocations.put(standsHolder, standLoc.clone().add(upX, -2, upZ));
                } else {
                    // Real stands are spawned invisible and without gravity at the same point the
                    // packet version would use.
                    ArmorStands standsHolder;
                    if (k == 0)
                        standsHolder = new ArmorStands(new ArmorStandBuilder(standLoc.clone().add(upX, -2 + heightOffset, upZ)).
                                withRightArmPose(new EulerAngle(Math.toRadians(260), Math.toRadians(315), Math.toRadians(0))).
                                        withInvisible().withNoGravity().spawn());
                    else if (k == 1) {
                        standsHolder = new ArmorStands(new ArmorStandBuilder(standLoc.clone().add(upX, -2 + heightOffset, upZ)).
                                withRightArmPose(new EulerAngle(Math.toRadians(275), Math.toRadians(320), Math.toRadians(0))).
                                        withInvisible().withNoGravity().spawn());
                    } else {
                        standsHolder = new ArmorStands(new ArmorStandBuilder(standLoc.clone().add(upX, -2 + heightOffset, upZ)).
                                withRightArmPose(new EulerAngle(Math.toRadians(350), Math.toRadians(325), Math.toRadians(345))).
                                        withInvisible().withNoGravity().spawn());
                    }

                    standReal.add(standsHolder);
                    armorStandLocations.put(standsHolder, standLoc.clone().add(upX, -2, upZ));
                }
            }
            Reward rewardItem = null;
            ItemStack itemToShow;
            // In mystery mode the prize shows a random mystery item with a random configured name,
            // blank when there are no names; the real reward is chosen only at reveal time in run.
            if (this.mysteryItems) {
                itemToShow = mysteryItems.get(ThreadLocalRandom.current().nextInt(0, mysteryItems.size())).clone();
                ItemMeta itemMeta = itemToShow.getItemMeta();
                if (mysteryNames.isEmpty())
                    itemMeta.setDisplayName("");
                else
                    itemMeta.setDisplayName(Common.colorize(mysteryNames.get(ThreadLocalRandom.current().nextInt(0, mysteryNames.size()))));
                itemToShow.setItemMeta(itemMeta);
            } else {
                // Guaranteed rewards come first, one picked at random per prize and removed. After
                // that, draws exclude excludeRewards when rewards must not repeat, or only the
                // blacklisted removeItems otherwise.
                if (!guaranteedRewards.isEmpty()) {
                    rewardItem = guaranteedRewards.get(ThreadLocalRandom.current().nextInt(0, guaranteedRewards.size()));
                    guaranteedRewards.remove(rewardItem);
                } else
                    rewardItem = crate.getRandomRewardLow(rewardsDontRepeat ? excludeRewards : new ArrayList<>(removeItems));
                wonRewards.add(rewardItem);
                itemToShow = rewardItem.getReward().clone();
                if (rewardsDontRepeat) {
                    excludeRewards.add(rewardItem);
                }

                // The random-number feature is on when either bound is non-zero. randNumber starts
                // at min and is redrawn only when max is positive and differs from min.
                if (rewardItem.getRandomNumberMax() != 0 || rewardItem.getRandomNumberMin() != 0) {
                    double randNumber = 1;
                    ItemMeta itemMeta = itemToShow.getItemMeta();

                    double rewardRandomMax = rewardItem.getRandomNumberMax();
                    double rewardNumberMin = rewardItem.getRandomNumberMin();
                    randNumber = rewardNumberMin;
                    if (rewardRandomMax < rewardNumberMin) {
                        MonthlyCrate.Errors.add("A Reward which path is ''" + rewardItem.getPath() + "'' " +
                                "RandomNumberMin is bigger than RandomNumberMax, please fix this, " +
                                "otherwise randomNumber will always be RandomNumberMin.");
                    }
                    // Long draws include max: min 5 and max 10 call nextLong(5, 11), giving 5 to
                    // 10. Double draws add 0.01 to the bound so values up to max can come up. When
                    // min exceeds max the draw throws, the catch swallows it and randNumber stays
                    // min.
                    if (rewardRandomMax > 0 && rewardRandomMax != rewardNumberMin) {
                        if (rewardItem.isRandomNumberDoubleValue())
                            try {
                                randNumber = ThreadLocalRandom.current().nextDouble(rewardNumberMin, rewardRandomMax + 0.01);
                            } catch (Exception error) {
                                if (MonthlyCrate.debug)
                                    System.out.println("AMC: " + error.getStackTrace()[0].getLineNumber());
                                if (MonthlyCrate.debug)
                                    System.out.println(error);
                            }
                        else
                            try {
                                randNumber = ThreadLocalRandom.current().nextLong((long) rewardNumberMin, (long) rewardRandomMax + 1);
                            } catch (Exception error) {
                                if (MonthlyCrate.debug)
                                    System.out.println("AMC: " + error.getStackTrace()[0].getLineNumber());
                                if (MonthlyCrate.debug)
                                    System.out.println(error);
                            }
                    }
                    // Replaces each {random_number} in the display name, written as a whole number
                    // for long rewards and through Double.toString otherwise. An item without a
                    // display name gets its material name instead, with no number.
                    itemMeta.setDisplayName(itemToShow.getItemMeta().hasDisplayName() ?
                            itemToShow.getItemMeta().getDisplayName().replaceAll("\\{random_number\\}", rewardItem.isRandomNumberDoubleValue() ? Double.toString(randNumber) : Long.toString((long) randNumber)) : itemToShow.getType().name());
                    itemToShow.setItemMeta(itemMeta);
                    // The drawn number is also written to the item's NBT under AMC.RandomNumber,
                    // as a double or a long to match the reward, and the tagged copy replaces
                    // itemToShow.
                    NBTItem nbtItem = new NBTItem(itemToShow);
                    if (rewardItem.isRandomNumberDoubleValue()) {
                        nbtItem.setDouble("AMC.RandomNumber", randNumber);
                    } else {
                        nbtItem.setLong("AMC.RandomNumber", (long) randNumber);
                    }
                    itemToShow = nbtItem.getItem();
                }
            }
            // Tools go to stand 0, items accepted by Utils.checkIfContainsItems to stand 1,
            // everything else to stand 2. The stored index is what run must clear if a mystery
            // reward needs a different stand.
            if (Utils.checkIfContainsTools(itemToShow.getType())) {
                whichStand = 0;
                whichStandHasItem.put(playPackets ? stand : standReal, 0);
            } else if (Utils.checkIfContainsItems(itemToShow.getType())) {
                whichStand = 1;

                whichStandHasItem.put(playPackets ? stand : standReal, 1);
            } else if (itemToShow == null || itemToShow.getType() == null) {
                whichStand = 1;
                whichStandHasItem.put(playPackets ? stand : standReal, 1);

            } else {
                whichStand = 2;
                whichStandHasItem.put(playPackets ? stand : standReal, 2);
            }
            // Label text: the material name when there is no display name,
            // Utils.getDefaultItemName when the display name is empty, otherwise the display name.
            if (playPackets)
                nameStand = new PacketHologram(!itemToShow.getItemMeta().hasDisplayName() ? itemToShow.getType().name() :
                        itemToShow.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(itemToShow) : itemToShow.getItemMeta().getDisplayName(),
                        northSouth ? standLoc.clone().add(0, 0, 0.3) : standLoc.clone().add(-0.3, 0, 0),
                        (standLoc.getY() - 2) + 0.8, handler);
            else {
                // The real label sits at standLoc.y - 3.2, two blocks below the packet label's
                // standLoc.y - 1.2, the same shift the real public hologram gets.
                nameStandReal = new ArmorStands(new ArmorStandBuilder(northSouth ? standLoc.clone().add(0, -3.2, 0.3) : standLoc.clone().add(-0.3, -3.2, 0)).
                        withNoGravity().withInvisible()
                        .withCustomName(true, Common.colorize(!itemToShow.getItemMeta().hasDisplayName() ? itemToShow.getType().name() :
                                itemToShow.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(itemToShow) : itemToShow.getItemMeta().getDisplayName()))
                        .spawn());
            }
            // The stand list is complete at this point, so it is safe to use as a hash key from
            // here on.
            hologramItem.put(playPackets ? stand : standReal, itemToShow);
            if (playPackets) {
                // Only the chosen stand gets an equipment packet; metadata packets are built here
                // and again for every stand after the first sendPackets.
                stand.get(whichStand).createEquipmentPacket(itemToShow);
                stand.get(whichStand).createMetadataPacket();
                stands.add(stand);
                standsSmall.add(nameStand);
            } else {
                standReal.get(whichStand).getStand().setItemInHand(itemToShow);
                standsReal.add(standReal);
                standsSmallReal.add(nameStandReal);
            }
            // Holds null in mystery mode, where rewardItem is never drawn here.
            this.rewardByList.put(playPackets ? stand : standReal, rewardItem);
        }
        // Shows the displays to players in range at once, then rebuilds the metadata packets of
        // every stand.
        if (playPackets) {
            sendPackets();

            stands.forEach(stand -> stand.forEach(standsPackets -> {
                standsPackets.createMetadataPacket();
            }));
        }
        // Starts at the first stand's position; the flight loop in run overwrites it on each step.
        previousPoint = playPackets ? stands.get(0).get(0).getLocation() : standsReal.get(0).get(0).getStand().getLocation();
    }

    /**
     * Called once per tick by the repeating task. Until the helper's counter equals 21, each call
     * moves every prize one step and increments the counter; the call that sees 21 runs the reveal
     * branch once and cancels the task.
     */
    @Override
    public void run() {
        // Flight finished: reveal the rewards one by one and schedule the cleanup
        if (taskHelper.getCounter() == 21) {
            // Key under which this crate is listed in MonthlyCrate.CratesLocations; the cleanup
            // task removes it.
            Location cratesKey = blockLocation.clone().add(-0.2, 0, 0.7);

            for (String s : MonthlyCrate.sounds.get("Pyramid_Animation_Sounds.On_Flying_Stop")) {
                if (s != null && !s.isEmpty()) {
                    SoundData data = new SoundData(XSound.matchXSound(s).get(), MonthlyCrate.soundsVolumes.get("Pyramid_Animation_Sounds.On_Flying_Stop_Volume"), MonthlyCrate.soundsVolumes.get("Pyramid_Animation_Sounds.On_Flying_Stop_Pitch"));
                    Set<Player> players = new HashSet<>(getNearbyEntitiesSounds());
                    if (pl != null && pl.isOnline())
                        players.add(pl);
                    players.forEach(player -> data.playTo(player, Loc));
                }
            }

            // Reveal delay in ticks by prize index: 15, 16, 45, 46 and 75, so prizes appear in
            // pairs 30 ticks apart with a fifth one last. Smaller counts use the first entries,
            // and a single prize uses 15.
            for (int i = 0; i < size; i++) {
                List<PacketHologram> stand = playPackets ? stands.get(i) : null;
                PacketHologram nameStand = playPackets ? standsSmall.get(i) : null;
                List<ArmorStands> standReal = playPackets ? null : standsReal.get(i);
                ArmorStands nameStandReal = playPackets ? null : standsSmallReal.get(i);

                long time = 0;
                if (size == 5) {
                    switch (i) {
                        case 0:
                            time = 15;
                            break;
                        case 1:
                            time = 16;
                            break;
                        case 2:
                            time = 45;
                            break;
                        case 3:
                            time = 46;
                            break;
                        case 4:
                            time = 75;
                            break;
                    }
                } else if (size == 4) {
                    switch (i) {
                        case 0:
                            time = 15;
                            break;
                        case 1:
                            time = 16;
                            break;
                        case 2:
                            time = 45;
                            break;
                        case 3:
                            time = 46;
                            break;
                    }
                } else if (size == 3) {
                    switch (i) {
                        case 0:
                            time = 15;
                            break;
                        case 1:
                            time = 16;
                            break;
                        case 2:
                            time = 45;
                            break;
                    }
                } else if (size == 2) {
                    if (i == 0)
                        time = 15;
                    else
                        time = 16;
                } else {
                    time = 15;
                }

                // Mystery mode draws the actual reward now, guaranteed rewards first; otherwise
                // the reward drawn in the constructor is looked up by the prize's stand list.
                Reward item = null;
                if (mysteryItems) {
                    if (!guaranteedRewards.isEmpty()) {
                        item = guaranteedRewards.get(ThreadLocalRandom.current().nextInt(0, guaranteedRewards.size()));
                        guaranteedRewards.remove(item);
                    } else {
                        item = crate.getRandomRewardLow(rewardsDontRepeat ? excludeRewards : new ArrayList<>(removeItems));
                        if (rewardsDontRepeat)
                            excludeRewards.add(item);
                    }
                    wonRewards.add(item);
                } else {
                    item = rewardByList.get(playPackets ? stand : standReal);
                }
                // Final copies let the delayed task capture the reward and the prize index.
                final Reward reward = item;
                final int finalI = i;
                // Runs on the main thread, as in real-entity mode it calls setItemInHand on the
                // stands.
                new BukkitRunnable() {

                    @Override
                    public void run() {
                        // In mystery mode the real reward may belong on another stand than the
                        // mystery item: a tool reward replacing an item shown on stand 2 empties
                        // stand 2 with AIR and moves the index to 0 before the reward is equipped.
                        int whichStand = 0;

                        whichStand = whichStandHasItem.get(playPackets ? stand : standReal);
                        if (mysteryItems) {
                            ItemStack item = reward.getReward().clone();
                            if (Utils.checkIfContainsTools(item.getType())) {
                                if (whichStand != 0) {
                                    if (playPackets)
                                        stand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
                                    else
                                        standReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
                                    whichStand = 0;
                                    whichStandHasItem.put(playPackets ? stand : standReal, whichStand);
                                }
                            } else if (Utils.checkIfContainsItems(item.getType())) {
                                if (whichStand != 1) {
                                    if (playPackets)
                                        stand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
                                    else
                                        standReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
                                    whichStand = 1;
                                    whichStandHasItem.put(playPackets ? stand : standReal, whichStand);
                                }
                            } else {
                                if (whichStand != 2) {
                                    if (playPackets)
                                        stand.get(whichStand).createEquipmentPacket(new ItemStack(Material.AIR));
                                    else
                                        standReal.get(whichStand).getStand().setItemInHand(new ItemStack(Material.AIR));
                                    whichStand = 2;
                                    whichStandHasItem.put(playPackets ? stand : standReal, whichStand);
                                }
                            }
                            // Same random-number handling as in the constructor, applied to a
                            // fresh clone of the reward item.
                            if (reward.getRandomNumberMax() != 0 || reward.getRandomNumberMin() != 0) {
                                double randNumber = 1;
                                ItemMeta itemMeta = item.getItemMeta();

                                double rewardRandomMax = reward.getRandomNumberMax();
                                double rewardNumberMin = reward.getRandomNumberMin();
                                randNumber = rewardNumberMin;
                                if (rewardRandomMax < rewardNumberMin)
                                    MonthlyCrate.Errors.add("A Reward which path is ''" + reward.getPath() + "'' " +
                                            "RandomNumberMin is bigger than RandomNumberMax, please fix this, " +
                                            "otherwise randomNumber will always be RandomNumberMin.");
                                if (rewardRandomMax > 0 && rewardRandomMax != rewardNumberMin) {
                                    if (reward.isRandomNumberDoubleValue())
                                        try {
                                            randNumber = ThreadLocalRandom.current().nextDouble(rewardNumberMin, rewardRandomMax + 0.01);
                                        } catch (Exception error) {
                                            if (MonthlyCrate.debug)
                                                System.out.println("AMC: " + error.getStackTrace()[0].getLineNumber());
                                            if (MonthlyCrate.debug)
                                                System.out.println(error);
                                        }
                                    else
                                        try {
                                            randNumber = ThreadLocalRandom.current().nextLong((long) rewardNumberMin, (long) rewardRandomMax + 1);
                                        } catch (Exception error) {
                                            if (MonthlyCrate.debug)
                                                System.out.println("AMC: " + error.getStackTrace()[0].getLineNumber());
                                            if (MonthlyCrate.debug)
                                                System.out.println(error);
                                        }
                                }
                                itemMeta.setDisplayName(item.getItemMeta().hasDisplayName() ?
                                        item.getItemMeta().getDisplayName().replaceAll("\\{random_number\\}", reward.isRandomNumberDoubleValue() ? Double.toString(randNumber) : Long.toString((long) randNumber)) : item.getType().name());
                                item.setItemMeta(itemMeta);
                                NBTItem nbtItem = new NBTItem(item);
                                if (reward.isRandomNumberDoubleValue()) {
                                    nbtItem.setDouble("AMC.RandomNumber", randNumber);
                                } else {
                                    nbtItem.setLong("AMC.RandomNumber", (long) randNumber);
                                }
                                item = nbtItem.getItem();
                            }


                            // The label is renamed with the same text rules as in the constructor;
                            // only packet mode needs a new metadata packet afterwards.
                            if (playPackets)
                                nameStand.setCustomName(!item.getItemMeta().hasDisplayName() ? item.getType().name() :
                                        (item.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(item) : item.getItemMeta().getDisplayName()));
                            else
                                nameStandReal.getStand().setCustomName(!item.getItemMeta().hasDisplayName() ? item.getType().name() :
                                        (item.getItemMeta().getDisplayName().equals("") ? Utils.getDefaultItemName(item) : item.getItemMeta().getDisplayName()));
                            if (playPackets)
                                nameStand.createMetadataPacket();
                            // Updates the shown item so the list built by the cleanup task holds
                            // the real rewards, not the mystery items.
                            hologramItem.put(playPackets ? stand : standReal, item);
                            if (playPackets)
                                stand.get(whichStand).createEquipmentPacket(item);
                            else standReal.get(whichStand).getStand().setItemInHand(item);
                        }
                        // The reward is queued under the opening ID plus the prize's index, so no
                        // prize of this opening replaces another.
                        crate.getRewardsGiveQueue().
                                put(uniqueOpeningID + finalI, new GiveOutRewards(uniqueOpeningID + finalI, pl, reward, 0,
                                        System.currentTimeMillis(), crate));
                        // Pushes the changes at once, since the repeating task is cancelled by now
                        // and run no longer sends packets each tick.
                        if (playPackets)
                            sendPackets();
                    }
                }.runTaskLater(MonthlyCrate.getInstance(), time);

            }
            // Cleanup runs 100 ticks after the reveal branch, after the last reveal at 75 ticks.
            // It runs off the main thread, so work on real entities is passed back to the main
            // thread with runTask.
            new BukkitRunnable() {

                @Override
                public void run() {
                    for (String s : MonthlyCrate.sounds.get("Pyramid_Animation_Sounds.On_Crate_Disappear")) {
                        if (s != null && !s.isEmpty()) {
                            SoundData sound = new SoundData(XSound.matchXSound(s).get(), MonthlyCrate.soundsVolumes.get("Pyramid_Animation_Sounds.On_Crate_Disappear_Volume"), MonthlyCrate.soundsVolumes.get("Pyramid_Animation_Sounds.On_Crate_Disappear_Pitch"));

                            Set<Player> players = new HashSet<>(getNearbyEntitiesSounds());
                            if (pl != null && pl.isOnline())
                                players.add(pl);
                            players.forEach(player -> sound.playTo(player, Loc));
                        }
                    }
                    // Older servers get the Effect PARTICLE_SMOKE, newer ones the Particle
                    // SMOKE_LARGE; each name must match an enum constant, or valueOf throws
                    // IllegalArgumentException.
                    sendParticlesAndEffects(Loc, Utils.isVersionOld() ? "PARTICLE_SMOKE" : null, Utils.isVersionOld() ? null : "SMOKE_LARGE", 30);

                    for (int i = 0; i < size; i++) {
                        if (playPackets) {
                            List<PacketHologram> stand = stands.get(i);
                            PacketHologram nameStand = standsSmall.get(i);
                            for (PacketHologram as : stand)
                                as.createDestroyPacket();

                            nameStand.createDestroyPacket();
                            for (PacketHologram as : publicHolograms)
                                as.createDestroyPacket();
                        } else {
                            // Real stands are removed on the main thread, as the Bukkit entity API
                            // must not be used from this asynchronous task.
                            final int finalI = i;
                            new BukkitRunnable() {

                                public void run() {
                                    standsReal.get(finalI).forEach(as -> {
                                        as.getStand().remove();
                                        as.clear();
                                    });
                                    standsSmallReal.get(finalI).getStand().remove();
                                    standsSmallReal.get(finalI).clear();
                                }
                            }.runTask(MonthlyCrate.getInstance());
                        }
                    }

                    new BukkitRunnable() {

                        public void run() {
                            publicHologramsReal.forEach(as -> {
                                as.getStand().remove();
                                as.clear();
                            });
                        }
                    }.runTask(MonthlyCrate.getInstance());
                    // Sends the holograms' current state, now set up for destruction above, to the
                    // players in range.
                    if (playPackets)
                        sendPackets();
                    crate.getFinalMessages();
                    List<ItemStack> items = new ArrayList<>(hologramItem.values());
                    // Final messages are built from wonRewards, in the order the rewards were
                    // drawn.
                    Utils.sendFinalMessages(crate, wonRewards, pl);
                    // remove matches Locations by exact coordinates; when it removed nothing (size
                    // unchanged), the first entry in the same world within 0.01 blocks of
                    // cratesKey is removed instead.
                    int cratesLocationsSize = MonthlyCrate.CratesLocations.size();
                    MonthlyCrate.CratesLocations.remove(cratesKey);
                    if (cratesLocationsSize == MonthlyCrate.CratesLocations.size())
                        for (int i = 0; i < MonthlyCrate.CratesLocations.size(); i++)
                            if (MonthlyCrate.CratesLocations.get(i).getWorld().getName().equals(cratesKey.getWorld().getName())
                                    && MonthlyCrate.CratesLocations.get(i).distance(cratesKey) < 0.01) {
                                MonthlyCrate.CratesLocations.remove(MonthlyCrate.CratesLocations.get(i));
                                break;
                            }
                    // If the crate block was hidden from the opener, its location is queued in the
                    // crate's unhide set for that player.
                    if (crate.getHiddenHologramsLocations().containsKey(pl.getUniqueId())) {
                        if (crate.getHiddenHologramsLocations().get(pl.getUniqueId()).contains(blockPlacedLocation)) {
                            if (crate.getUnhideHologramLocations().containsKey(pl.getUniqueId()))
                                crate.getUnhideHologramLocations().get(pl.getUniqueId()).add(blockPlacedLocation);
                            else
                                crate.getUnhideHologramLocations().put(pl.getUniqueId(), new HashSet<>(Arrays.asList(blockPlacedLocation)));
                        }
                    }
                    // Everyone still viewing gets the crate block restored and, where it was
                    // hidden, queued for unhiding.
                    shownToPlayers.forEach(player -> unhidePublicHolograms(player));
                    // A player head needs its texture resent, while any other block is restored
                    // with a plain block change. Before 1.9 a placed head's material is SKULL.
                    if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_9_R1) ?
                            (blockPlacedLocation.getBlock().getType() == XMaterial.PLAYER_HEAD.parseMaterial()) :
                            blockPlacedLocation.getBlock().getType() == Material.valueOf("SKULL"))
                        handler.sendPlayerHeadTexturePacket(pl, blockPlacedLocation);
                    else
                        pl.sendBlockChange(blockPlacedLocation,
                                blockPlacedLocation.getBlock().getType(), blockPlacedLocation.getBlock().getData());
                    // Releases the shared opening state: the opener, the crate's location without
                    // packets and one count of global openings.
                    if (MonthlyCrate.PlayersOpeningCrate.contains(pl))
                        MonthlyCrate.PlayersOpeningCrate.remove(pl);
                    MonthlyCrate.CratesLocationsWithoutPackets.remove(blockPlacedLocation);

                    MonthlyCrate.GlobalCratesOpening--;

                    // Crates shown as an NPC or MOB get their placeholder put back on the block.
                    if (!crate.getDisplayType().isEmpty()&&
                            (crate.getDisplayType().equalsIgnoreCase("NPC") || crate.getDisplayType().equalsIgnoreCase("MOB")))
                        crate.getDynamicCratePlaceholder().place(blockLoc);

                    // Lowers the opener's placed-crate count by one, never below zero.
                    if (MonthlyCrate.PlayersPlacedCrates.containsKey(pl.getUniqueId()))
                        if (MonthlyCrate.PlayersPlacedCrates.get(pl.getUniqueId()) != 0)
                            MonthlyCrate.PlayersPlacedCrates.put(pl.getUniqueId(),
                                    MonthlyCrate.PlayersPlacedCrates.get(pl.getUniqueId()) - 1);
                    // The opener's data marks the opening as over; the crate is closed as well
                    // unless rerolls are enabled.
                    PlayerData playerData = PlayerData.get(MonthlyCrate.getInstance(), pl.getUniqueId());
                    playerData.setOpeningCrate(false, blockLoc);
                    if (!crate.isRerollEnabled()) {
                        playerData.closeCrate();
                    }
                    // Removes the packet holograms and registers their destroy packets for every
                    // past viewer.
                    clear();
                }

            }.runTaskLaterAsynchronously(MonthlyCrate.getInstance(), 100);
            {
                // Cancelling here stops further run calls at once, so the reveal branch runs only
                // once; the reveal and cleanup tasks scheduled above are separate and keep
                // running.
                if (taskHelper != null)
                    Bukkit.getScheduler().cancelTask(taskHelper.getTaskID());
                taskHelper = null;
            }
        } else {
            // Flight step: picks each prize's target in the pyramid and moves all its stands one
            // step toward it.
            double yaw = 0;
            double upX = 0;
            double upZ = 0;
            double pos = 0;
            // Target positions of the pyramid, by prize count and facing
            List<Location> initialLocs = new ArrayList<>();

            double radius = crate.getPyramidRadius();
            // The else below belongs to the inner if, so it runs for SOUTH only.
            if (northSouth) if (direction.equals("NORTH")) {
                // NORTH layout for five prizes with radius 3, relative to Loc: prizes 0 and 1 at x
                // ±3, z +1; prizes 2 and 3 at x ±1.5, z -0.5; prize 4 at x 0, z -2. Entry i is the
                // target of prize i.
                if (size == 5) {
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + radius, Loc.getY(), Loc.getZ() + 1));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - radius, Loc.getY(), Loc.getZ() + 1));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + radius / 2, Loc.getY(), Loc.getZ() - 0.5));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - radius / 2, Loc.getY(), Loc.getZ() - 0.5));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX(), Loc.getY(), Loc.getZ() - 2));
                } else if (size == 4) {
                    // Four prizes place the outer pair at three quarters of the radius and the
                    // inner pair at a third; radius 4 gives ±3 and about ±1.33.
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + radius / 4 * 3, Loc.getY(), Loc.getZ() + 1));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - radius / 4 * 3, Loc.getY(), Loc.getZ() + 1));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + radius / 3, Loc.getY(), Loc.getZ() - 0.5));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - radius / 3, Loc.getY(), Loc.getZ() - 0.5));
                } else if (size == 3) {
                    // Three prizes drop the outer pair, two keep only the inner pair, and one
                    // keeps only the apex.
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + radius / 2, Loc.getY(), Loc.getZ() - 0.5));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - radius / 2, Loc.getY(), Loc.getZ() - 0.5));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX(), Loc.getY(), Loc.getZ() - 2));
                } else if (size == 2) {
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + radius / 2, Loc.getY(), Loc.getZ() - 0.5));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - radius / 2, Loc.getY(), Loc.getZ() - 0.5));
                } else
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX(), Loc.getY(), Loc.getZ() - 2));

            } else {
                // SOUTH mirrors the NORTH layout along z.
                if (size == 5) {
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + radius, Loc.getY(), Loc.getZ() - 1));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - radius, Loc.getY(), Loc.getZ() - 1));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + radius / 2, Loc.getY(), Loc.getZ() + 0.5));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - radius / 2, Loc.getY(), Loc.getZ() + 0.5));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX(), Loc.getY(), Loc.getZ() + 2));
                } else if (size == 4) {
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + radius / 4 * 3, Loc.getY(), Loc.getZ() - 1));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - radius / 4 * 3, Loc.getY(), Loc.getZ() - 1));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + radius / 3, Loc.getY(), Loc.getZ() + 0.5));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - radius / 3, Loc.getY(), Loc.getZ() + 0.5));
                } else if (size == 3) {
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + radius / 2, Loc.getY(), Loc.getZ() + 0.5));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - radius / 2, Loc.getY(), Loc.getZ() + 0.5));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX(), Loc.getY(), Loc.getZ() + 2));
                } else if (size == 2) {
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + radius / 2, Loc.getY(), Loc.getZ() + 0.5));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - radius / 2, Loc.getY(), Loc.getZ() + 0.5));
                } else
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX(), Loc.getY(), Loc.getZ() + 2));
            }
            if (eastWest) {
                // Without braces, the chain that follows belongs to the WEST test, and the later
                // else if on size 5 handles EAST; both swap the roles of x and z from the
                // north/south layouts.
                if (direction.equals("WEST"))
                    if (size == 5) {
                        initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + 1, Loc.getY(), Loc.getZ() + radius));
                        initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + 1, Loc.getY(), Loc.getZ() - radius));
                        initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - 0.5, Loc.getY(), Loc.getZ() + radius / 2));
                        initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - 0.5, Loc.getY(), Loc.getZ() - radius / 2));
                        initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - 2, Loc.getY(), Loc.getZ()));
                    } else if (size == 4) {
                        initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + 1, Loc.getY(), Loc.getZ() + radius / 4 * 3));
                        initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + 1, Loc.getY(), Loc.getZ() - radius / 4 * 3));
                        initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - 0.5, Loc.getY(), Loc.getZ() + radius / 3));
                        initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - 0.5, Loc.getY(), Loc.getZ() - radius / 3));
                    } else if (size == 3) {
                        initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - 0.5, Loc.getY(), Loc.getZ() + radius / 2));
                        initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - 0.5, Loc.getY(), Loc.getZ() - radius / 2));
                        initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - 2, Loc.getY(), Loc.getZ()));
                    } else if (size == 2) {
                        initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - 0.5, Loc.getY(), Loc.getZ() + radius / 2));
                        initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - 0.5, Loc.getY(), Loc.getZ() - radius / 2));
                    } else
                        initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - 2, Loc.getY(), Loc.getZ()));
                else if (size == 5) {
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - 1, Loc.getY(), Loc.getZ() + radius));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - 1, Loc.getY(), Loc.getZ() - radius));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + 0.5, Loc.getY(), Loc.getZ() + radius / 2));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + 0.5, Loc.getY(), Loc.getZ() - radius / 2));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + 2, Loc.getY(), Loc.getZ()));
                } else if (size == 4) {
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - 1, Loc.getY(), Loc.getZ() + radius / 4 * 3));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() - 1, Loc.getY(), Loc.getZ() - radius / 4 * 3));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + 0.5, Loc.getY(), Loc.getZ() + radius / 3));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + 0.5, Loc.getY(), Loc.getZ() - radius / 3));
                } else if (size == 3) {
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + 0.5, Loc.getY(), Loc.getZ() + radius / 2));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + 0.5, Loc.getY(), Loc.getZ() - radius / 2));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + 2, Loc.getY(), Loc.getZ()));
                } else if (size == 2) {
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + 0.5, Loc.getY(), Loc.getZ() + radius / 2));
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + 0.5, Loc.getY(), Loc.getZ() - radius / 2));
                } else
                    initialLocs.add(new Location(Loc.getWorld(), Loc.getX() + 2, Loc.getY(), Loc.getZ()));
            }
            // Prizes larger than the layout lists have no target and stay where they are.
            for (int i = 0; i < size; i++) {
                upX = 0;
                upZ = 0;
                yaw = 0;
                // A prize without an entry in initialLocs, as when no direction flag is set, is
                // not moved this tick.
                if (initialLocs.size() > i) {
                    Location nextLoc = initialLocs.get(i);
                    // Steps from stand 0's recorded base point toward the target, passing the
                    // current divisor and prize count to Utils.stepTowards.
                    Location corner = Utils.stepTowards(armorStandLocations.get(playPackets ? stands.get(i).get(0) : standsReal.get(i).get(0)), nextLoc, reductant, changetime);

                    // The divisor is lowered after the first prize of each tick has been stepped.
                    // With three prizes, tick 1 passes (20, 0), (20, 1), (20, 2); tick 2 passes
                    // (20, 3), then resets and passes (19, 1), (19, 2). At 1 the divisor is raised
                    // to 2 and lowered back, so it never drops below 1.
                    if (changetime == size) {
                        if (reductant == 1)
                            reductant += 1;
                        changetime = 0;
                        reductant = reductant - 1;
                    }
                    changetime += 1;

                    // Repositions all three stands of the prize at the new point, each with its
                    // usual height, nudge and yaw.
                    for (int j = 0; j < 3; j++) {
                        if (j == 0) {
                            pos = -1.45;
                            yaw = -34;

                            if (northSouth) upX = -0.1;
                            else {
                                yaw = 56;
                                upZ = -0.1;
                            }
                        } else if (j == 1) {
                            pos = -1.2;
                            yaw = 38;

                            if (northSouth) upX = 0.3;
                            else {
                                yaw = 128;
                                upZ = 0.3;
                            }
                        } else {
                            pos = -0.46;
                            yaw = -9.1;
                            if (northSouth)
                                upX = 0.0;
                            else {
                                yaw = 80.9;
                                upZ = 0.0;
                            }
                        }
                        // setDirection sets both yaw and pitch, and setYaw then overrides the yaw,
                        // so only the pitch comes from facing center. East/west yaws are the
                        // north/south ones plus 90, e.g. -34 becomes 56.
                        corner.setDirection(center.toVector().clone().subtract(corner.clone().add(upX, 0.0, upZ).toVector()));
                        corner.setYaw((float) yaw);
                        previousPoint = corner.clone();

                        if (playPackets) {
                            PacketHologram stand = stands.get(i).get(j);
                            stand.teleport(corner.clone().add(upX, pos, upZ));
                            // The same corner instance is stored for all three stands; only stand
                            // 0's entry is read as the next starting point.
                            armorStandLocations.put(stand, corner);
                            stand.createTeleportPacket();
                        } else {
                            standsReal.get(i).get(j).getStand().teleport(corner.clone().add(upX, pos, upZ));
                            armorStandLocations.put(standsReal.get(i).get(j), corner);
                        }
                    }

                    // The label follows the prize, 0.8 above the stepped point and shifted like in
                    // the constructor.
                    if (playPackets) {
                        PacketHologram nameStand = standsSmall.get(i);
                        nameStand.teleport(northSouth ? corner.clone().add(0, 0.8, 0.3) : corner.clone().add(-0.3, 0.8, 0));
                        nameStand.createTeleportPacket();
                    } else {
                        standsSmallReal.get(i).getStand().teleport(northSouth ? corner.clone().add(0, 0.8, 0.3) : corner.clone().add(-0.3, 0.8, 0));
                    }

                }
            }
            // Advances the counter that ends the flight at 21.
            taskHelper.increment();
        }
        // In packet mode the current positions go out every tick, including the tick that starts
        // the reveal.
        if (playPackets)
            sendPackets();
    }

    /**
     * Syncs packet viewers with the players in range plus the online opener. Current viewers get
     * updates, newcomers get the full state and have the crate block hidden, and viewers who left
     * range get destroy packets and their block restored.
     */
    public void sendPackets() {
        Set<Player> nearByPlayers = getNearbyEntities();
        if (pl != null && pl.isOnline())
            nearByPlayers.add(pl);


        // A hologram marked for destruction sends its destroy packet in place of its regular
        // packets.
        nearByPlayers.forEach(player -> {
            if (player == null || !player.isOnline()) return;
            if (shownToPlayers.contains(player)) {
                getAllHolograms().forEach(holo -> {
                    if (holo.isTimeToDestroy())
                        handler.sendPacket(player, holo.getDestroyPacket());
                    else holo.sendAllPackets(player);
                });
            } else {
                getAllHolograms().forEach(holo -> {
                    if (holo.isTimeToDestroy())
                        handler.sendPacket(player, holo.getDestroyPacket());
                    else {
                        // For a newcomer, hidePublicHolograms returns early after the first
                        // hologram has recorded blockLoc, so the block change goes out once.
                        holo.sendAllPackets(player, true);
                        hidePublicHolograms(player);
                    }
                });
                shownToPlayers.add(player);
            }
        });

        // Players who are no longer near get every hologram's destroy packet and are dropped from
        // shownToPlayers.
        List<Object> destroyPackets = getDestroyPackets();
        List<Player> needRemoval = new ArrayList<>();
        shownToPlayers.forEach(player -> {
            if (player == null || !player.isOnline()) return;
            if (!nearByPlayers.contains(player)) {
                destroyPackets.forEach(pack -> handler.sendPacket(player, pack));
                needRemoval.add(player);
            }
        });
        // Recorded before removal so players leaving this tick still reach clear().
        this.shownToPlayersAll.addAll(this.shownToPlayers);
        shownToPlayers.removeAll(needRemoval);
        // Leaving players see the crate block again and have it queued for unhiding.
        needRemoval.forEach(removePlayer -> unhidePublicHolograms(removePlayer));
    }

    /**
     * Returns the stand holograms prize by prize, then the labels, then the public holograms. The
     * first two come only from the packet lists, so in real-entity mode this returns only the
     * public holograms, which then are empty.
     */
    public List<PacketHologram> getAllHolograms() {

        List<PacketHologram> holograms = new ArrayList<>();
        stands.forEach(st -> holograms.addAll(st));
        holograms.addAll(standsSmall);
        if (publicHolograms != null && !publicHolograms.isEmpty())
            holograms.addAll(publicHolograms);

        return holograms;

    }

    /**
     * One destroy packet per hologram, in the order of getAllHolograms.
     */
    public List<Object> getDestroyPackets() {
        ArrayList<Object> destroyPackets = new ArrayList<>();
        getAllHolograms().forEach(holo -> destroyPackets.add(holo.getDestroyPacket()));
        return destroyPackets;
    }

    /**
     * Sends one lightning packet at loc to the players in range plus the online opener.
     */
    public void sendLightningPacket(Location loc) {
        Object packet = handler.getLightningPacket(loc);
        Set<Player> players = getNearbyEntities();
        if (pl != null && pl.isOnline())
            players.add(pl);

        players.forEach(player -> {
            if (player != null && player.isOnline())
                handler.sendPacket(player, packet);
        });
    }

    /**
     * Only players in the crate's world closer than Sound_Hearing_Distance blocks.
     * Returns nobody for individual visibility.
     */
    public Set<Player> getNearbyEntitiesSounds() {
        if (individual) return new HashSet<Player>();
        Set<Player> players = new HashSet<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getLocation().getWorld() != blockLoc.getWorld()) continue;
            // The test is strict: with the default 8, a player exactly 8 blocks away (64 squared)
            // hears nothing.
            if (blockLoc.distanceSquared(p.getLocation()) < soundHearingDistance * soundHearingDistance) {
                players.add(p);
            }
        }
        return players;
    }

    /**
     * Plays to the players in range plus the online opener; a non-null effectBukkit selects a
     * Bukkit Effect, otherwise effect names a Particle.
     */
    public void sendParticlesAndEffects(Location location, String effectBukkit, String effect, int amount) {
        Set<Player> players = getNearbyEntities();
        if (pl != null && pl.isOnline())
            players.add(pl);

        players.forEach(player -> {
            if (player != null && player.isOnline()) {
                if (effectBukkit != null)
                    player.playEffect(location, Effect.valueOf(effectBukkit), amount);
                else
                    player.spawnParticle(Particle.valueOf(effect), location, amount);
            }
        });
    }

    /**
     * Registers this animation's destroy packets for every past viewer with the crate, then in
     * packet mode sends them to all online players and removes the hologram entities; lastly
     * cancels the task if it is still running.
     */
    public void clear() {
        for (Player player : shownToPlayersAll) {
            crate.getDeletePacketForPlayer().put(player, getDestroyPackets());
        }
        if(playPackets) {
            Bukkit.getOnlinePlayers().forEach(player -> {
                getDestroyPackets().forEach(destroyPacket -> handler.sendPacket(player, destroyPacket));
            });
        }
        if (playPackets)
            getAllHolograms().forEach(hologram -> hologram.removeEntity());

        if (taskHelper != null)
            Bukkit.getScheduler().cancelTask(taskHelper.getTaskID());
        taskHelper = null;
    }

    /**
     * Returns online players in the crate's world who are inside the view distance and, unless
     * visibility is All, beyond the proximity distance; nobody for individual visibility. Callers
     * add the opener themselves.
     */
    public Set<Player> getNearbyEntities() {

        if (individual) return new HashSet<Player>();
        Set<Player> players = new HashSet<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getLocation().getWorld() != blockLoc.getWorld()) continue;
            double distance = blockLoc.distanceSquared(p.getLocation());
            // With a view setting of 30 (900) and proximity 7 (49), a player 10 blocks away (100)
            // is included, one 5 blocks away (25) only when visibility is All.
            if (distance < howFarShown && (distance > proximityDistance || all)) players.add(p);
        }
        return players;
    }

    /**
     * Records blockLoc in the player's hidden-location set and sends a client-side AIR block at
     * the placed location; once blockLoc is recorded, later calls return before sending anything.
     */
    public void hidePublicHolograms(Player player) {
        if (crate.getHiddenHologramsLocations().containsKey(player.getUniqueId())) {
            if (crate.getHiddenHologramsLocations().get(player.getUniqueId()).contains(blockLoc)) return;
            crate.getHiddenHologramsLocations().get(player.getUniqueId()).add(blockLoc);
        } else {
            Set<Location> locs = new HashSet<>();
            locs.add(blockLoc);
            crate.getHiddenHologramsLocations().put(player.getUniqueId(), locs);
        }
        player.sendBlockChange(blockPlacedLocation, Material.AIR, (byte) 0);
    }

    /**
     * Queues blockLoc in the player's unhide set, without duplicates, when it was recorded as
     * hidden, then restores the player's view of the crate block in every case.
     */
    public void unhidePublicHolograms(Player player) {
        if (crate.getHiddenHologramsLocations().containsKey(player.getUniqueId()))
            if (crate.getHiddenHologramsLocations().get(player.getUniqueId()).contains(blockLoc)) {
                if (crate.getUnhideHologramLocations().containsKey(player.getUniqueId())) {
                    if (!crate.getUnhideHologramLocations().get(player.getUniqueId()).contains(blockLoc))
                        crate.getUnhideHologramLocations().get(player.getUniqueId()).add(blockLoc);
                } else crate.getUnhideHologramLocations().put(player.getUniqueId(), new HashSet<>(Arrays.asList(blockLoc)));
            }
        // Before 1.9 a placed head's material is SKULL, from 1.9 on it is PLAYER_HEAD; a head gets
        // its texture resent, while any other block is restored with its current type and data.
        if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_9_R1) ?
                (blockPlacedLocation.getBlock().getType() == XMaterial.PLAYER_HEAD.parseMaterial()) :
                blockPlacedLocation.getBlock().getType() == Material.valueOf("SKULL"))
            handler.sendPlayerHeadTexturePacket(player, blockPlacedLocation);
        else
            player.sendBlockChange(blockPlacedLocation,
                    blockPlacedLocation.getBlock().getType(), blockPlacedLocation.getBlock().getData());
    }
}
