/*
 * Runs one pouch opening as a repeating task. The constructor places a floating stand wearing the
 * pouch's head item, plays place sounds, runs place commands and messages, may draw a particle
 * spiral, and rolls the reward amount with an optional short form. Each run call reads the counter
 * in RepeatingTaskHelper to raise and spin the stand until it finishes a turn or reaches
 * endingTick. At that point it shows the end holograms, ending effect and title and queues the
 * rewards in the pouch; after a holding phase, lastTick destroys the holograms, frees the location
 * and cancels the task through clear. Holograms are sent as packets on every second call to
 * players in range, tracked in a set shared with taskHelper, and Individual or Opener pouches show
 * only to the opener.
 */
package me.PM2.AdvancedCrates.animations.pouches;

import com.cryptomorin.xseries.XSound;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import me.PM2.AdvancedCrates.ArmorStands;
import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Pouch;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.rewards.GiveOutRewards;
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
import org.bukkit.scheduler.BukkitRunnable;

public class PouchAnimation extends BukkitRunnable {

    /**
     * Supplies the tick counter that drives run, the task id that clear cancels, the opening id
     * used as the reward-queue key, and the set of players already sent this animation.
     */
    RepeatingTaskHelper taskHelper;
    World world;
    Location targetLocation;
    String crateName;
    Player pl;
    /**
     * Yaw written to the stand on each teleport; teleportStand then advances it by 6 degrees, so a
     * full turn takes about 60 ticks.
     */
    float Yaw = 0F;
    /**
     * Spawn facing normalised into 0 to 360 so run can detect when the spin comes back to it; set
     * to -1000 once matched so the match cannot fire again.
     */
    float StartingYaw = 0F;
    Location Loc;
    /**
     * Tick at which the reveal happens if the spin has not already jumped the counter here. Ticks
     * between this and lastTick only count up, so the end holograms stay up for 138 - 82 = 56
     * ticks.
     */
    int endingTick = 82;
    int lastTick = 138;
    int conditionDeleteWhen = 65;
    Set<Listener> chunkLoad;
    Pouch pouch;
    PacketHologram holo;
    ArmorStands holoReal;
    /**
     * Rolled reward amount, kept as a double for both whole-number and decimal pouches and rounded
     * to two places in the constructor.
     */
    double randomNumber = 0;
    boolean bigNumbers = false;

    /**
     * Short form of randomNumber such as "1.23 Mil", filled only when bigNumbers stays on.
     */
    String newRandomNumber = "";
    /**
     * Starting yaw turned back 54 degrees and wrapped into 0 to 360: North (0) gives 306, East
     * (90) gives 36.
     */
    float yawForSpawningHolos = 0;
    /**
     * End holograms created at endingTick; null before then, which getAllHolograms and the
     * lastTick branch check for.
     */
    List<PacketHologram> publicStands = null;
    List<ArmorStands> publicStandsReal = null;
    boolean onlyVisibleByOpener;
    /**
     * Squared show range, so it can be compared with distanceSquared without a square root; a
     * setting of 20 gives 400.
     */
    int howFarShown = MonthlyCrate.howFarShownPackets * MonthlyCrate.howFarShownPackets;
    /**
     * Also compared with a squared distance, so players with a squared distance of 7 or less
     * (about 2.6 blocks) are left out of getNearbyEntities; each caller adds the opener back.
     */
    int proximityDistance = 7;
    final INMSHandler handler = NameTagAPI.getNMSHandler();
    /**
     * Players that have received the first-sight packets; replaced in the constructor by the set
     * owned by taskHelper.
     */
    Set<Player> shownToPlayers = new HashSet<>();
    /**
     * Set when the head item is a tool or plain item, which lifts the end holograms to 1.5 instead
     * of 1.25 above the stand.
     */
    boolean isNotHelmet = false;
    /**
     * Toggled by sendPackets so packets go out on every second call.
     */
    boolean timeToSkip = false;
    /**
     * Sound radius in blocks, 8 unless configured; squared when compared.
     */
    int soundHearingDistance = MonthlyCrate.soundsVolumes.getOrDefault("Sound_Hearing_Distance", 8);
    boolean playPackets = true;
    Location currentLoc;
    /**
     * True for the Individual and Opener visibility options; both nearby-player lookups then
     * return an empty set, leaving only the opener.
     */
    boolean individual = false;
    /**
     * Players that received the lightning packet; clear stores destroy packets for each of them in
     * the pouch.
     */
    private Set<Player> shownToPlayersAll = new HashSet<>();
    boolean all = false;
    /**
     * Number of pouches opened at once; when the opener sneaks with the multiplier on, it scales
     * the amount or repeats the rewards.
     */
    private int crateNumber = 1;

    /**
     * player must be non-null, since isSneaking is called on it below; holoLoc's yaw is
     * overwritten for the four known directions.
     */
    public PouchAnimation(RepeatingTaskHelper taskHelper, World world, Location Loc, String crateName, Player player, Pouch pouch, Location holoLoc, String direction, int crateNumber) {
        this.taskHelper = taskHelper;
        this.world = world;
        this.crateNumber = crateNumber;
        this.targetLocation = new Location(world, Loc.getX() + 1, Loc.getY(), Loc.getZ());
        this.Loc = Loc;
        this.crateName = crateName;
        this.pl = player;
        this.shownToPlayers = taskHelper.getShownToPlayers();
        // Maps the facing name to a yaw, ignoring case; any other text keeps holoLoc's own yaw.
        if (direction.equalsIgnoreCase("South")) {
            holoLoc.setYaw(180F);
        } else if (direction.equalsIgnoreCase("East")) {
            holoLoc.setYaw(90F);
        } else if (direction.equalsIgnoreCase("North")) {
            holoLoc.setYaw(0F);
        } else if (direction.equalsIgnoreCase("West")) {
            holoLoc.setYaw(-90F);
        }
        Yaw = holoLoc.getYaw();
        StartingYaw = holoLoc.getYaw();
        // West gives -90, stored here as 270. Yaw keeps -90 and climbs by 6, reaching 270 after 60
        // steps, so the spin check in run can match it; once Yaw wraps into 0 to 360 it would
        // never return to -90.
        if (StartingYaw < 0F) {
            StartingYaw += 360;
        }

        yawForSpawningHolos = StartingYaw - 54;
        if (yawForSpawningHolos < 0F) {
            yawForSpawningHolos += 360;
        }

        this.pouch = pouch;
        this.individual = pouch.getVisibilityOption().equalsIgnoreCase("Individual") || pouch.getVisibilityOption().equalsIgnoreCase("Opener");
        // An ender chest is the head item unless the pouch sets one.
        ItemStack stack = new ItemStack(Material.ENDER_CHEST);
        if (pouch.getArmorStandHeadItem() != null) {
            stack = pouch.getArmorStandHeadItem();
        }

        if (Utils.checkIfContainsTools(stack.getType()) || Utils.checkIfContainsItems(stack.getType())) {
            isNotHelmet = true;
        }

        // Packet mode builds a client-side hologram and its helmet packet; the other mode spawns a
        // real invisible, gravity-free stand and tracks its position in currentLoc.
        if (playPackets) {
            holo = new PacketHologram("", holoLoc, holoLoc.getY(), handler);
            holo.createEquipmentPacketHelmet(stack);
        } else {
            holoReal = new ArmorStands(new ArmorStandBuilder(holoLoc).withInvisible().withNoGravity().withHelmet(stack).spawn());
            this.currentLoc = holoLoc;
        }

        // Place sounds run off the main thread. Each configured name is matched to a sound and
        // played at Loc to players in hearing range plus the opener, and the set keeps the opener
        // from hearing it twice.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (String sound : MonthlyCrate.sounds.get("Pouch_Sounds.On_Pouch_Place")) {
                    if (sound != null && !sound.isEmpty()) {
                        SoundData soundData = new SoundData(XSound.matchXSound(sound).get(), MonthlyCrate.soundsVolumes.get("Pouch_Sounds.On_Pouch_Place_Volume"), MonthlyCrate.soundsVolumes.get("Pouch_Sounds.On_Pouch_Place_Pitch"));
                        Set<Player> players = new HashSet<>(getNearbyEntitiesSounds());
                        if (player != null && player.isOnline()) {
                            players.add(player);
                        }
                        players.forEach(p -> soundData.playTo(p, Loc));

                    }
                }
            }
        }.runTaskAsynchronously(MonthlyCrate.getInstance());


        // Place commands, broadcasts and opener messages run once, at construction.
        pouch.sendCommandsOnCratePlace(pl);
        pouch.broadcastMessagesOnCratePlace(pl);
        pouch.sendMessagesToOpener(pl);
        // Six rings at 1.5, 1.9, 2.3, 2.6, 2.9 and 3.1 above holoLoc, with 40, 35, 30, 25, 20 and
        // 15 points and radii 1.4, 1.4, 1.25, 1.1, 0.85 and 0.55: 165 locations in all.
        if (pouch.isPouchSpiralEffect()) {
            Location cloneLoc = holoLoc.clone().add(0, 1.5, 0);


            int points = 40;
            double radius = 1.4;

            /*  Rings of particles stacked upward, each with fewer points and a smaller radius.  */
            List<Location> highlightLocations = new ArrayList<>();
            highlightLocations.addAll(getCircleLocations(cloneLoc, radius, points));

            // add changes cloneLoc in place and returns it, so each ring starts from the height of
            // the one below.
            cloneLoc = cloneLoc.add(0, .4, 0);
            points -= 5;
            highlightLocations.addAll(getCircleLocations(cloneLoc, radius, points));

            cloneLoc = cloneLoc.add(0, .4, 0);
            points -= 5;
            radius -= .15;
            highlightLocations.addAll(getCircleLocations(cloneLoc, radius, points));

            cloneLoc = cloneLoc.add(0, .3, 0);
            points -= 5;
            radius -= .15;
            highlightLocations.addAll(getCircleLocations(cloneLoc, radius, points));

            cloneLoc = cloneLoc.add(0, .3, 0);
            points -= 5;
            radius -= .25;
            highlightLocations.addAll(getCircleLocations(cloneLoc, radius, points));

            cloneLoc = cloneLoc.add(0, .2, 0);
            points -= 5;
            radius -= .3;
            highlightLocations.addAll(getCircleLocations(cloneLoc, radius, points));

            // Old servers get the name as a legacy effect and newer ones as a particle, one spark
            // per location.
            highlightLocations.forEach(location -> {
                sendParticlesAndEffects(location, Utils.isVersionOld() ? "FIREWORKS_SPARK" : null, Utils.isVersionOld() ? null : "FIREWORKS_SPARK", 1);

            });
        }
        this.onlyVisibleByOpener = pouch.getOnlyVisibleByOpener();
        // Skipped when both bounds are zero, which leaves the amount at 0.
        if (pouch.getRandomNumberMax() != 0 || pouch.getRandomNumberMin() != 0) {
            if (pouch.isRandomNumberDoubleValue()) {
                // Adding 0.01 to the exclusive upper bound lets draws run up to just under max +
                // 0.01, so the max itself can come up after rounding.
                this.randomNumber = ThreadLocalRandom.current().nextDouble(pouch.getRandomNumberMin(), pouch.getRandomNumberMax() + .01);
            } else {
                // Adding one to the upper bound makes both ends inclusive: min 1, max 3 yields 1,
                // 2 or 3. Decimals in the bounds are cut off first.
                this.randomNumber = ThreadLocalRandom.current().nextLong((long) pouch.getRandomNumberMin(), (long) pouch.getRandomNumberMax() + 1);
            }
        }

        // With the multiplier on and the opener sneaking, the amount is scaled by crateNumber only
        // if some reward line uses the placeholder in either form; otherwise run repeats the
        // rewards instead.
        if (pouch.isPouchMultiplier() && pl.isSneaking()) {
            Optional<String> optional = pouch.getRewards().stream().filter(s -> s.contains("%random_number%")).findAny();
            optional = optional.isPresent() ? optional : pouch.getRewards().stream().filter(s -> s.contains("{random_number}")).findAny();
            if (optional.isPresent()) {
                this.randomNumber *= crateNumber;
            }
        }

        this.bigNumbers = pouch.isConvertBigNumbers();

        // Amounts under 1000 are always shown in full.
        if (this.randomNumber < 1000) {
            this.bigNumbers = false;
        }
        this.randomNumber = Utils.round(this.randomNumber, 2);
        // Each range covers one power of a thousand and divides by its lower bound. Example:
        // 1,234,567 / 1,000,000 = 1.234567, rounded to 1.23, giving "1.23 Mil".
        if (this.bigNumbers) {
            if (this.randomNumber < 1_000_000 && this.randomNumber > 999) {
                double number = Utils.round(this.randomNumber / 1_000, 2);
                this.newRandomNumber = this.newRandomNumber + number + " K";
            } else if (this.randomNumber < 1_000_000_000 && this.randomNumber > 999_999) {
                double number = Utils.round(this.randomNumber / 1_000_000, 2);
                this.newRandomNumber = this.newRandomNumber + number + " Mil";
            } else if (this.randomNumber < 1_000_000_000_000L && this.randomNumber > 999_999_999) {
                double number = Utils.round(this.randomNumber / 1_000_000_000, 2);
                this.newRandomNumber = this.newRandomNumber + number + " Bil";
            } else if (this.randomNumber < 1_000_000_000_000_000L && this.randomNumber > 999_999_999_999L) {
                double number = Utils.round(this.randomNumber / 1_000_000_000_000L, 2);
                this.newRandomNumber = this.newRandomNumber + number + " Tril";
            } else if (this.randomNumber < 1_000_000_000_000_000_000L && this.randomNumber > 999_999_999_999_999L) {
                double number = Utils.round(this.randomNumber / 1_000_000_000_000_000L, 2);
                this.newRandomNumber = this.newRandomNumber + number + " Quad";
            } else if (this.randomNumber < 3.8758200196842127E18 && this.randomNumber > 999_999_999_999_999_999L) {
                double number = Utils.round(this.randomNumber / 1_000_000_000_000_000_000L, 2);
                this.newRandomNumber = this.newRandomNumber + number + " Quint";
            }
        }

    }

    /**
     * The counter picks the branch. At lastTick the animation tears down, between endingTick and
     * lastTick it only counts up, at endingTick it reveals and queues rewards, and below
     * endingTick it moves the stand. After clear, taskHelper is null and every later call returns
     * at once.
     */
    public void run() {
        if (taskHelper == null) {
            return;
        }
        // A counter of 999 makes the call do nothing.
        if (taskHelper.getCounter() != 999) {
            // Reads the yaw set by the previous teleport. The counter floor of 10 stops the spawn
            // yaw, which equals StartingYaw, from matching at once; South starts at 180 and
            // matches again after one full turn. The jump is made before the branch checks below.
            float currentYaw = playPackets ? holo.getLocation().getYaw() : holoReal.getStand().getLocation().getYaw();
            if (currentYaw == StartingYaw && taskHelper.getCounter() > 10) {
                StartingYaw = -1000F;
                // Jumping the counter to endingTick starts the ending step on the next tick: the
                // reveal hologram, the ending effect and the queued rewards.
                taskHelper.setCounter(endingTick);
            }
            // lastTick is the final tick. Holograms are flagged for destruction, the disappear
            // sound plays, the location is freed and clear() cancels the task.
            if (taskHelper.getCounter() == lastTick) {
                // Packet holograms are only flagged here; the sendPackets call after this branch
                // and clear send their destroy packets. Real stands must be removed on the main
                // thread, hence runTask.
                if (playPackets) {
                    holo.setTimeToDestroy(true);
                    if (publicStands != null && !publicStands.isEmpty()) {
                        for (PacketHologram stand : publicStands) {
                            stand.setTimeToDestroy(true);
                        }
                    }
                } else {
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            holoReal.getStand().remove();
                            holoReal.clear();
                            if (publicStandsReal != null && !publicStandsReal.isEmpty()) {
                                for (ArmorStands stand : publicStandsReal) {
                                    stand.getStand().remove();
                                    stand.clear();
                                }
                            }
                        }
                    }.runTask(MonthlyCrate.getInstance());
                }


                // Disappear sounds go to players in hearing range plus the opener, as at
                // placement.
                for (String sound : MonthlyCrate.sounds.get("Pouch_Sounds.On_Pouch_Disappear")) {
                    if (sound != null && !sound.isEmpty()) {
                        SoundData soundData = new SoundData(XSound.matchXSound(sound).get(), MonthlyCrate.soundsVolumes.get("Pouch_Sounds.On_Pouch_Disappear_Volume"), MonthlyCrate.soundsVolumes.get("Pouch_Sounds.On_Pouch_Disappear_Pitch"));
                        Set<Player> players = new HashSet<>(getNearbyEntitiesSounds());
                        if (pl != null && pl.isOnline()) {
                            players.add(pl);
                        }
                        players.forEach(player -> soundData.playTo(player, Loc));
                    }
                }


                // Frees the pouch location in the shared map before clear cancels this task.
                MonthlyCrate.PouchLocations.remove(Loc);
                clear();

            } else if (taskHelper.getCounter() < lastTick && taskHelper.getCounter() > endingTick) {

                // Holding phase: the end holograms stay up and nothing moves while the counter
                // climbs to lastTick.
                taskHelper.increment();

            } else if (taskHelper.getCounter() == endingTick) {
                // Reset so the sendPackets call at the end of this run is not skipped. By then the
                // counter is endingTick + 1, which sendPackets checks to push the new end
                // holograms to players already shown.
                timeToSkip = false;

                if (pouch.getEndHologram() != null || !pouch.getEndHologram().isEmpty()) {
                    if (playPackets) {
                        if (this.bigNumbers) {
                            // Packet end holograms sit 1.5 above the stand for tool or item heads
                            // and 1.25 for others; the short-form text is used when bigNumbers is
                            // on.
                            publicStands = MonthlyCrate.publicPouchHologram2Packet(holo.getLocation().clone().add(0, isNotHelmet ? 1.5 : 1.25, 0), pl, pouch, newRandomNumber, handler, crateNumber);
                        } else {
                            publicStands = MonthlyCrate.publicPouchHologramPacket(holo.getLocation().clone().add(0, isNotHelmet ? 1.5 : 1.25, 0), pl, pouch, randomNumber, handler, crateNumber);
                        }
                    } else {
                        // Real-stand holograms are spawned on the main thread, 2 lower than the
                        // packet offset; for a helmet that is 1.25 - 2 = -0.75 from the stand's
                        // location.
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                if (bigNumbers) {
                                    publicStandsReal = MonthlyCrate.publicPouchHologram2(holoReal.getStand().getLocation().clone().add(0, (isNotHelmet ? 1.5 : 1.25) - 2, 0), pl, pouch, newRandomNumber);
                                } else {
                                    publicStandsReal = MonthlyCrate.publicPouchHologram(holoReal.getStand().getLocation().clone().add(0, (isNotHelmet ? 1.5 : 1.25) - 2, 0), pl, pouch, randomNumber);
                                }
                            }
                        }.runTask(MonthlyCrate.getInstance());
                    }
                }

                // The ending name picks the effect, ignoring case. Lightning sends a client-side
                // bolt plus its sounds unless lightning is disabled; the other three names show
                // one particle at Loc; any other name shows nothing.
                if (pouch.getPouchEnding().equalsIgnoreCase("Lightning")) {
                    if (!pouch.isDisableLightning()) {

                        if (playPackets) {
                            sendLightningPacket(holo.getLocation());
                        } else {
                            sendLightningPacket(holoReal.getStand().getLocation());
                        }

                        for (String sound : MonthlyCrate.sounds.get("Pouch_Sounds.On_Lightning_Strike")) {
                            if (sound != null && !sound.isEmpty()) {
                                SoundData soundData = new SoundData(XSound.matchXSound(sound).get(), MonthlyCrate.soundsVolumes.get("Pouch_Sounds.On_Lightning_Strike_Volume"), MonthlyCrate.soundsVolumes.get("Pouch_Sounds.On_Lightning_Strike_Pitch"));
                                Set<Player> players = new HashSet<>(getNearbyEntitiesSounds());
                                if (pl != null && pl.isOnline()) {
                                    players.add(pl);
                                }
                                players.forEach(player -> soundData.playTo(player, Loc));
                            }
                        }
                    }
                } else if (pouch.getPouchEnding().equalsIgnoreCase("Explosion")) {
                    sendParticlesAndEffects(Loc, Utils.isVersionOld() ? "EXPLOSION_HUGE" : null, Utils.isVersionOld() ? null : "EXPLOSION_HUGE", 1);
                } else if (pouch.getPouchEnding().equalsIgnoreCase("Smoke")) {
                    sendParticlesAndEffects(Loc, Utils.isVersionOld() ? "LARGE_SMOKE" : null, Utils.isVersionOld() ? null : "SMOKE_LARGE", 1);
                } else if (pouch.getPouchEnding().equalsIgnoreCase("FLAME")) {
                    sendParticlesAndEffects(Loc, Utils.isVersionOld() ? "FLAME" : null, Utils.isVersionOld() ? null : "FLAME", 1);
                }
                // A copy of the reward lines, handed to every queued GiveOutRewards.
                List<String> rewards = new ArrayList<>(pouch.getRewards());

                // The placeholder gets the short form when bigNumbers is on, or else the amount
                // grouped by the default locale, e.g. 12345.5 as 12,345.5 in an English locale. If
                // formatting throws, title stays null and nothing is sent.
                if (pouch.getTitleMessage() != null && !pouch.getTitleMessage().isEmpty()) {
                    String title = null;
                    try {
                        if (bigNumbers) {
                            title = Common.colorize(pouch.getTitleMessage()).replaceAll("\\{random_number\\}", newRandomNumber);
                        } else {
                            title = Common.colorize(pouch.getTitleMessage()).replaceAll("\\{random_number\\}", NumberFormat.getInstance().format(randomNumber));
                        }
                    } catch (Exception ex) {
                        if (MonthlyCrate.debug) {
                            System.out.println(ex);
                        }
                    }
                    if (title != null) {
                        // Old servers use the two-argument title; newer ones fade in over 4 ticks,
                        // stay 24 and fade out over 4.
                        if (Utils.isVersionOld()) {
                            if (bigNumbers) {
                                pl.sendTitle("", title.replaceAll("\\{random_number\\}", newRandomNumber));
                            } else {
                                pl.sendTitle("", title.replaceAll("\\{random_number\\}", NumberFormat.getInstance().format(randomNumber)));
                            }
                        } else {
                            if (bigNumbers) {
                                pl.sendTitle("", title.replaceAll("\\{random_number\\}", newRandomNumber), 4, 24, 4);
                            } else {
                                pl.sendTitle("", title.replaceAll("\\{random_number\\}", NumberFormat.getInstance().format(randomNumber)), 4, 24, 4);
                            }
                        }
                    }

                }


                // Both arms of the bigNumbersRewards choice build the same text, so rewards always
                // get the full amount: Double.toString for decimal pouches, or else the value cut
                // to a long, e.g. 1500.0 becomes "1500".
                double giveoutDouble = this.randomNumber;
                boolean bigNumbersRewards = this.bigNumbers;

                // If no reward line has the placeholder, the rewards are queued crateNumber times
                // under keys uniqueOpeningID, uniqueOpeningID + 1 and so on, so 3 pouches give 3
                // entries. With a placeholder the amount was already scaled in the constructor, so
                // one entry is queued.
                if (pouch.isPouchMultiplier() && pl.isSneaking()) {
                    Optional<String> optional = pouch.getRewards().stream().filter(s -> s.contains("%random_number%")).findAny();
                    optional = optional.isPresent() ? optional : pouch.getRewards().stream().filter(s -> s.contains("{random_number}")).findAny();
                    if (!optional.isPresent()) {
                        for (int i = 0; i < crateNumber; i++) {
                            pouch.getRewardsGiveQueue().put((taskHelper.getUniqueOpeningID() + i), new GiveOutRewards((taskHelper.getUniqueOpeningID()), pl, rewards, bigNumbersRewards ? pouch.isRandomNumberDoubleValue() ? Double.toString(giveoutDouble) : Long.toString((long) giveoutDouble) : pouch.isRandomNumberDoubleValue() ? Double.toString(giveoutDouble) : Long.toString((long) giveoutDouble), System.currentTimeMillis(), pouch));
                        }
                    } else {
                        pouch.getRewardsGiveQueue().put(taskHelper.getUniqueOpeningID(), new GiveOutRewards((taskHelper.getUniqueOpeningID()), pl, rewards, bigNumbersRewards ? pouch.isRandomNumberDoubleValue() ? Double.toString(giveoutDouble) : Long.toString((long) giveoutDouble) : pouch.isRandomNumberDoubleValue() ? Double.toString(giveoutDouble) : Long.toString((long) giveoutDouble), System.currentTimeMillis(), pouch));
                    }
                } else {
                    pouch.getRewardsGiveQueue().put(taskHelper.getUniqueOpeningID(), new GiveOutRewards((taskHelper.getUniqueOpeningID()), pl, rewards, bigNumbersRewards ? pouch.isRandomNumberDoubleValue() ? Double.toString(giveoutDouble) : Long.toString((long) giveoutDouble) : pouch.isRandomNumberDoubleValue() ? Double.toString(giveoutDouble) : Long.toString((long) giveoutDouble), System.currentTimeMillis(), pouch));
                }
                // Moves past endingTick so the next call enters the holding phase.
                taskHelper.increment();
            } else {
                // Below endingTick the stand keeps rising and spinning.
                teleportStand();
            }

            if (playPackets) {
                sendPackets();
            }

        }
    }

    /**
     * Lifts the stand 0.03 per call, which is 1.8 blocks over 60 ticks, applies the current Yaw,
     * then advances Yaw and the counter.
     */
    public void teleportStand() {
        // Packet mode moves from the hologram's location and sends a teleport packet; the other
        // mode moves the real stand from currentLoc.
        Location location = playPackets ? holo.getLocation() : currentLoc;
        location.add(0, .03, 0); // rise a little each tick
        location.setYaw(Yaw);


        if (playPackets) {
            holo.teleport(location);

            holo.createTeleportPacket();
        } else {
            holoReal.getStand().teleport(location);
            currentLoc = location;
        }

        // The 360 check fires when stepping from a multiple of 6 such as 180, 90 or 0, and the
        // next call then applies 0. The greater-than case covers a start yaw that steps past 360:
        // 357 goes to 363 and then to 3.
        if (Yaw == 360F) {
            Yaw = 0F;
        } else if (Yaw > 360) {
            Yaw = Yaw - 360;
        } else {
            Yaw = Yaw + 6;
        }
        taskHelper.increment();
    }

    /**
     * Runs on every second call. Players in range plus the opener get refreshes or first-sight
     * packets; players shown before who have left range then get destroy packets and are dropped
     * from the set, so coming back sends them the first-sight packets again.
     */
    public void sendPackets() {
        if (timeToSkip) {
            timeToSkip = false;
            return;
        }
        timeToSkip = true;
        Set<Player> nearbyPlayers = getNearbyEntities();
        if (pl != null && pl.isOnline()) {
            nearbyPlayers.add(pl);
        }


        // Inside the lambda, pl is each nearby player and not the opener field.
        nearbyPlayers.forEach(pl -> {

            if (pl != null && pl.isOnline()) {
                // Players already shown get destroy packets for flagged holograms and a refresh
                // for the rest.
                if (shownToPlayers.contains(pl)) {

                    getAllHolograms().forEach(hologram -> {
                        if (hologram.isTimeToDestroy()) {
                            handler.sendPacket(pl, hologram.getDestroyPacket());
                        } else {
                            hologram.sendAllPackets(pl);
                        }
                    });
                    // At lastTick clear has already set taskHelper to null before this runs, so
                    // the counter is not read then.
                    if (taskHelper == null) {
                        return;
                    }

                    // On the call right after the reveal, players already shown get the new end
                    // holograms through the same two-argument call used for first sight.
                    if (taskHelper.getCounter() == endingTick + 1) {
                        publicStands.forEach(hologram -> {
                            hologram.sendAllPackets(pl, true);
                        });
                    }
                } else {
                    // First sight: each hologram is sent with the two-argument form, or destroyed
                    // if flagged, and the player is recorded.
                    getAllHolograms().forEach(hologram -> {
                        if (hologram.isTimeToDestroy()) {
                            handler.sendPacket(pl, hologram.getDestroyPacket());
                        } else {
                            hologram.sendAllPackets(pl, true);
                        }
                    });

                    shownToPlayers.add(pl);
                }
            }
        });

        // Destroy packets are built once and reused for each player who left range.
        List<Object> destroyPackets = getDestroyPackets();
        List<Player> playerRemoved = new ArrayList<>();
        shownToPlayers.forEach(pl -> {
            if (pl != null && pl.isOnline()) {
                if (!nearbyPlayers.contains(pl)) {
                    destroyPackets.forEach(o -> handler.sendPacket(pl, o));
                    playerRemoved.add(pl);
                }
            }
        });
        shownToPlayers.removeAll(playerRemoved);
    }

    /**
     * End holograms first, then the main one. The list is rebuilt on each call, so it picks up
     * publicStands once it is set.
     */
    public List<PacketHologram> getAllHolograms() {
        List<PacketHologram> all = new ArrayList<>();
        if (publicStands != null && !publicStands.isEmpty()) {
            all.addAll(publicStands);

        }
        if (holo != null) {
            all.add(holo);
        }

        return all;
    }

    /**
     * One destroy packet per hologram, in getAllHolograms order.
     */
    public List<Object> getDestroyPackets() {
        List<Object> all = new ArrayList<>();
        getAllHolograms().forEach(hologram -> all.add(hologram.getDestroyPacket()));

        return all;
    }

    /**
     * Spreads points evenly around a horizontal circle at the location's height, starting on the
     * +X side and turning toward +Z. With 40 points the step is 2π/40, which is 9 degrees, so
     * point 10 lands at 90 degrees, radius blocks along +Z from the centre. With zero points the
     * loop does not run and the list is empty.
     */
    List<Location> getCircleLocations(Location location, double radius, int points) {

        double angle = (2 * Math.PI) / points;
        World world = location.getWorld();
        double centerX = location.getX();
        double theY = location.getY();

        double centerZ = location.getZ();
        List<Location> locations = new ArrayList<>();
        for (int i = 0; i < points; i++) {
            double curAngle = i * angle;
            double theX = centerX + radius * Math.cos(curAngle);
            double theZ = centerZ + radius * Math.sin(curAngle);
            locations.add(new Location(world, theX, theY, theZ));
        }

        return locations;
    }

    /**
     * Plays a named effect to players in range plus the opener. A non-null oldVersion is played as
     * a legacy Effect, except FIREWORKS_SPARK, which goes through Utils; otherwise newerVersion is
     * spawned as a Particle, the spark with zero offset and speed. valueOf throws for a name the
     * server's enum lacks.
     */
    public void sendParticlesAndEffects(Location loc, String oldVersion, String newerVersion, int amount) {
        Set<Player> nearbyPlayers = getNearbyEntities();
        if (pl != null && pl.isOnline()) {
            nearbyPlayers.add(pl);
        }
        nearbyPlayers.forEach(pl -> {
            if (pl != null && pl.isOnline()) {
                if (oldVersion != null) {
                    if (oldVersion.equalsIgnoreCase("FIREWORKS_SPARK")) {
                        Utils.playEffect(pl, oldVersion, amount, loc);
                    } else {
                        pl.playEffect(loc, Effect.valueOf(oldVersion), amount);
                    }
                } else {
                    if (newerVersion.equalsIgnoreCase("FIREWORKS_SPARK")) {
                        pl.spawnParticle(Particle.FIREWORKS_SPARK, loc, amount, 0, 0, 0, 0);
                    } else {
                        pl.spawnParticle(Particle.valueOf(newerVersion), loc, amount);
                    }
                }
            }

        });
    }

    /**
     * Players in the pouch's world within the sound radius. A radius of 8 admits squared distances
     * under 64, so a player 7 blocks away hears it and one 9 blocks away does not. Individual
     * pouches get an empty set.
     */
    public Set<Player> getNearbyEntitiesSounds() {
        if (individual) {
            return new HashSet<>();
        }
        Set<Player> nearbyPlayers = new HashSet<>();

        for (Player player : Bukkit.getOnlinePlayers()) {
            // distanceSquared throws for locations in different worlds, so players in other worlds
            // are skipped first.
            if (player.getLocation().getWorld() != Loc.getWorld()) {
                continue;
            }
            // This is a squared distance, compared against the setting in blocks squared.
            double distance = Loc.distanceSquared(player.getLocation());
            if (distance < soundHearingDistance * soundHearingDistance) {
                nearbyPlayers.add(player);
            }
        }

        return nearbyPlayers;
    }

    /**
     * Destroy packets are stored in the pouch for each lightning viewer and sent to every online
     * player, then the hologram entities are removed and the task is cancelled. Nulling taskHelper
     * makes later run calls return at once and stops a second clear from cancelling again.
     */
    public void clear() {
        for (Player pl : shownToPlayersAll) {
            pouch.getDeletePacketForPlayer().put(pl, getDestroyPackets());
        }
        for (Player pl : Bukkit.getOnlinePlayers()) {
            getDestroyPackets().forEach(o -> handler.sendPacket(pl, o));
        }
        getAllHolograms().forEach(hologram -> hologram.removeEntity());
        if (taskHelper != null) {
            Bukkit.getScheduler().cancelTask(taskHelper.getTaskID());
            taskHelper = null;
        }
    }

    /**
     * Viewers in range are recorded in shownToPlayersAll before the opener is added, so the opener
     * is recorded only when getNearbyEntities returns them.
     */
    public void sendLightningPacket(Location loc) {
        Object lightning = handler.getLightningPacket(loc);
        Set<Player> nearbyPlayers = getNearbyEntities();
        shownToPlayersAll.addAll(nearbyPlayers); //this will be for packets sending
        if (pl != null && pl.isOnline()) {
            nearbyPlayers.add(pl);
        }

        nearbyPlayers.forEach(pl -> {
            if (pl != null && pl.isOnline()) {
                handler.sendPacket(pl, lightning);
            }
        });
    }

    /**
     * Players in the pouch's world whose squared distance is under howFarShown and over
     * proximityDistance; individual pouches get an empty set, so callers fall back to the opener
     * alone. A new set is built on each call, so callers may add to it.
     */
    public Set<Player> getNearbyEntities() {
        if (individual) {
            return new HashSet<>();
        }
        Set<Player> nearbyPlayers = new HashSet<>();

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getLocation().getWorld() != Loc.getWorld()) {
                continue;
            }
            double distance = Loc.distanceSquared(player.getLocation());
            if (distance < howFarShown && distance > proximityDistance) {
                nearbyPlayers.add(player);
            }
        }

        return nearbyPlayers;
    }
}
