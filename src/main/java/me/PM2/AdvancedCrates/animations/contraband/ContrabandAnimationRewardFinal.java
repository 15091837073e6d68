/*
 * Runs the last phase of a contraband crate animation for one reward slot. The constructor picks
 * the reward's random number, builds the name label, places the item and label in front of or
 * around the opener, and plays the reveal sounds. run() is scheduled repeatedly: each tick it
 * moves the item and label along a circle and advances the counter shared through the
 * RepeatingTaskHelper. clear() only sets a flag, so teardown happens in clearRunnable() at the end
 * of the next tick. A null holo selects real armor stands (holoReal/textHoloReal) in place of
 * packet holograms, and sendPackets() keeps shownToPlayers in step with who is in range.
 */
package me.PM2.AdvancedCrates.animations.contraband;

import com.cryptomorin.xseries.XSound;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import me.PM2.AdvancedCrates.ArmorStands;
import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.AdvancedCrates.utils.SoundData;
import me.PM2.AdvancedCrates.utils.Utils;
import me.PM2.HologramPackets.INMSHandler;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * One instance per reward slot, identified by whichStand out of size slots; all slots share one
 * taskhelper and so one counter.
 */
public class ContrabandAnimationRewardFinal extends BukkitRunnable {
    /**
     * Holds the shared tick counter and the scheduler task id; this instance registers itself on
     * it so other code can reach clear().
     */
    RepeatingTaskHelper taskhelper;
    Player player;
    Crate crate;
    PacketHologram holo, textHolo;
    ArmorStands holoReal, textHoloReal;
    Reward prize;

    int size;
    /**
     * offset is a turn around the player in fifths of a degree of yaw: getFixedLocation multiplies
     * it by 5, so -3.5 means 17.5 degrees to the left of the view direction.
     */
    double offset = 0, correctionY, correctionText = 0, randNumber;
    double distance = 0, offsetIncrement = 0, startY = 0, incrementOfY = 0, differenceY = 0, aboveNormalY = 0;
    boolean isDoubleValue = false;

    final INMSHandler handler;
    int whichStand;

    Location middle;
    int howFarShown = (MonthlyCrate.howFarShownPackets^2);
    int proximityDistance = 7;
    /**
     * Players who have already been sent the full hologram; it starts as a copy of the helper's
     * set, so changes here never reach the helper's set.
     */
    Set<Player> shownToPlayers;

    /**
     * individual limits viewers and listeners to the opener; all drops the minimum-proximity check
     * for viewers.
     */
    boolean individual = false, all = false;

    boolean contrabandItemsFollowing = true;

    /**
     * Positions frozen at construction, used instead of the live player position when items do not
     * follow the player.
     */
    Location contrabandFloatingLocation, contrabandFloatingLocationText, contrabandPlayerLocation;
    /**
     * Radius of the circle the items orbit on for crates of size 5 or more.
     */
    float wide;
    /**
     * clear asks for teardown on the next tick; cleared makes teardown happen only once.
     */
    boolean clear = false, cleared = false;

    int soundHearingDistance;

    public ContrabandAnimationRewardFinal(RepeatingTaskHelper taskHelper, Crate crate, Player player, PacketHologram holo, Reward prize, int size, int whichStand, final INMSHandler handler, Location middle, ArmorStands holoReal, ArmorStands textHoloReal, int soundHearingDistance) {
        this.wide = 3;
        this.taskhelper = taskHelper;
        this.player = player;
        this.crate = crate;
        this.soundHearingDistance = soundHearingDistance;

        this.whichStand = whichStand;

        this.holo = holo;
        this.holoReal = holoReal;
        this.textHoloReal = textHoloReal;
        this.middle = middle;

        // "Individual" and "Opener" are treated the same: no other players are collected for
        // packets or sounds.
        this.individual = crate.getVisibilityOption().equalsIgnoreCase("Individual") || crate.getVisibilityOption().equalsIgnoreCase("Opener");
        this.all = crate.getVisibilityOption().equalsIgnoreCase("All");

        this.prize = prize;

        // Both ranges are stored squared so they can be compared with distanceSquared without a
        // square root; for example, a proximity of 3 becomes 9.
        howFarShown = MonthlyCrate.howFarShownPackets * MonthlyCrate.howFarShownPackets;
        proximityDistance = crate.getProximity() * crate.getProximity();
        shownToPlayers = new HashSet<>(this.taskhelper.getShownToPlayers());

        this.size = size;
        this.handler = handler;

        this.taskhelper.setMysteryFinalInstance(this);
        contrabandItemsFollowing = crate.isContrabandRewardsFollowing();

        // Vertical corrections depend on the item kind and on whether the crate is small (under 5
        // slots, fixed spots in front of the player) or large (orbiting circle).
        if(Utils.checkIfContainsTools(prize.getReward().getType())) {
            if (size < 5) {
                this.correctionText = 0.54;
                this.correctionY = -0.41;
            } else {
                this.correctionText = 0.8;
                this.correctionY = -0.65;
            }
        } else if(Utils.checkIfContainsItems(prize.getReward().getType())) {
            if (size < 5) {
                this.correctionText = 0.15;
            } else {
                this.correctionText = 0.8;
                this.correctionY = -0.3;
            }
        } else {
            if (size < 5) {
                this.correctionY = 0.765;
                this.correctionText = -0.48;
            } else {
                this.correctionText = 0.8;
                this.correctionY = 0.45;
            }
        }

        // Width grows with slot count: 8 or 9 slots give 3.5, 10 or 11 give 3.8, 12 or more give
        // 4.4; a nonzero configured width replaces all of these.
        if (size > 7) {
            wide = 3.5f;
        }
        if (size > 9) {
            wide = 3.8f;
        }
        if (size > 11) {
            wide = 4.4f;
        }
        if(crate.getContrabandWidth() != 0)
            wide = crate.getContrabandWidth();

        // Added on top of every branch above, so a small tool gets a label lift of 0.54 + 0.8 =
        // 1.34.
        correctionText += 0.8;

        contrabandPlayerLocation = player.getLocation();

        // An empty display name falls back to the item's default name.
        String realName = !prize.getItemBuilder().getDisplayName().equals("") ? prize.getItemBuilder().getDisplayName() : Utils.getDefaultItemName(prize.getReward());

        try {
            double chosen = 0;
            String path = prize.getPath();
            double randomNumberMax = prize.getRandomNumberMax();
            double randomNumberMin = prize.getRandomNumberMin();
            // chosen starts at the minimum, so it stays the minimum when the maximum is zero or
            // below, equals the minimum, or the random call fails.
            chosen = randomNumberMin;

            if (randomNumberMax < randomNumberMin) {
                MonthlyCrate.Errors.add("RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin. ("+path+")");
            }

            // The bounds are exclusive at the top, hence + 0.01 and + 1: with min 1 and max 3 as
            // whole numbers, the result is 1, 2 or 3. If max is below min both calls throw, the
            // exception is caught, and chosen stays at min.
            if (randomNumberMax > 0 && randomNumberMax != randomNumberMin) {
                try {
                    if (prize.isRandomNumberDoubleValue()) {
                        chosen = ThreadLocalRandom.current().nextDouble(randomNumberMin, randomNumberMax + 0.01);
                    } else {
                        chosen = ThreadLocalRandom.current().nextLong((long) randomNumberMin, (long) randomNumberMax + 1);
                    }
                } catch (Exception e) {
                    if (MonthlyCrate.debug)
                        System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
                    if (MonthlyCrate.debug)
                        System.out.println(e);
                }
            }
            // Rounded to two decimals before it is shown in the label.
            randNumber = Utils.round(chosen, 2);
            isDoubleValue = prize.isRandomNumberDoubleValue();
        } catch (Exception e) {
            if (MonthlyCrate.debug)
                System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
            System.out.println(e);
        }

        // {random_number} becomes the rounded value, or its whole-number form when the reward is
        // not a double value, so 3.0 shows as "3".
        if(holo != null)
            this.textHolo = new PacketHologram(realName.replaceAll("\\{random_number\\}", isDoubleValue ? Double.toString(randNumber) : Long.toString((long) randNumber)), holo.getLocation(), holo.getLocation().getY() + correctionText, handler);
        else {
            // With real stands, the label stand is lifted by correctionText above the item stand.
            textHoloReal.getStand().teleport(this.holoReal.getStand().getLocation().add(0, correctionText, 0));
            textHoloReal.getStand().setCustomName(realName.replaceAll("\\{random_number\\}", isDoubleValue ? Double.toString(randNumber) : Long.toString((long) randNumber)));
            textHoloReal.getStand().setCustomNameVisible(true);
        }

        // Small crates place each slot at a fixed turn in front of the player: for size 3, offsets
        // -7, 0 and 7 give -35, 0 and 35 degrees. Middle slots sit 0.3 higher with the label a
        // further 0.4 up, and some slots reset the shared counter, which sets the spin phase used
        // in run().
        if(size < 5) {
            switch (size) { //Change previous offsets to match size
                case 2:
                    if (whichStand == 0) {
                        offset = -3.5;
                        taskhelper.setCounter(35);
                    } else {
                        offset = 3.5;
                    }
                    break;
                case 3:
                    if (whichStand == 0) {
                        offset = -7.0;
                    } else if (whichStand == 1) {
                        offset = 0;
                        correctionY += 0.3;
                        correctionText += 0.4;
                        taskhelper.setCounter(35);
                    } else {
                        offset = 7.0;
                        taskhelper.setCounter(88);
                    }
                    break;
                case 4:
                    if (whichStand == 0) {
                        offset = -10.5;
                    } else if (whichStand == 1) {
                        offset = -3.5;
                        correctionY += 0.3;
                        correctionText += 0.4;
                        taskhelper.setCounter(25);
                    } else if (whichStand == 2) {
                        offset = 3.5;
                        correctionY += 0.3;
                        correctionText += 0.4;
                        taskhelper.setCounter(62);
                    } else {
                        offset = 10.5;
                        taskhelper.setCounter(84);
                    }
                    break;
                default:
                    break;
            }
        }

        distance = 0;
        // Worlds are compared by their string form; in another world distance stays 0.
        if(holo != null ? holo.getLocation().getWorld().toString().equalsIgnoreCase(player.getLocation().getWorld().toString()) : holoReal.getStand().getLocation().getWorld().toString().equalsIgnoreCase(player.getLocation().getWorld().toString())) {
            // The player's position is lifted to the hologram's height, so only horizontal
            // distance is measured.
            distance = holo != null ? holo.getLocation().distance(player.getLocation().clone().add(0, holo.getLocation().getY() - player.getLocation().getY(), 0)) : holoReal.getStand().getLocation().distance(player.getLocation().clone().add(0, holoReal.getStand().getLocation().getY() - player.getLocation().getY(), 0));
        }

        Location location = holo != null ? holo.getLocation().clone() : holoReal.getStand().getLocation();
        // Direction points from the player to the item, so the item faces away from the opener.
        location.setDirection(location.toVector().clone().subtract(player.getLocation().toVector()));
        if(holo != null)
            holo.teleport(location);
        else
            holoReal.getStand().teleport(location);

        double oldOffset = holo != null ? (holo.getLocation().getYaw() - player.getLocation().getYaw())/5 : (holoReal.getStand().getLocation().getYaw() - player.getLocation().getYaw())/5;

        if(distance > 5)
            offsetIncrement = ((offset - oldOffset) / (distance - 5)) * 0.1;

        double steps = (distance - 5) * 10;
        startY = holo != null ? holo.getLocation().getY() : holoReal.getStand().getLocation().getY();

        double old = Utils.getLocationAroundCircle(getFixedLocation(player, 5, ((player.getEyeHeight() - 1.7) + correctionY), offset), 0.4355f, 0.4352 * taskhelper.getCounter(), 1, 0).getY();
        double current = Utils.getLocationAroundCircle(getFixedLocation(player, 5, ((player.getEyeHeight() - 1) + correctionY + correctionText), offset), 0.4355f, 0.4352 * taskhelper.getCounter(), 1, 0).getY();
        differenceY = old - startY;
        aboveNormalY = current - old;
        incrementOfY = (differenceY / steps) < 0 ? 1 : steps;

        // Packet holograms exist only for players who receive packets, so they are sent once now;
        // real stands are already in the world.
        if(this.holo != null)
            sendPackets();

        // Both points are 5 blocks ahead along the player's view with the slot's yaw turn; the
        // label point is 0.7 higher plus correctionText.
        contrabandFloatingLocationText = getFixedLocation(player, 5, ((player.getEyeHeight() - 1) + correctionY + correctionText), offset);
        contrabandFloatingLocation = getFixedLocation(player, 5, ((player.getEyeHeight() - 1.7) + correctionY), offset);

        // Only slot 0 plays sounds, so each sound is heard once per opening instead of once per
        // slot. The opener is added even in individual mode, and the set removes duplicates.
        if(whichStand == 0) {
            List<String> soundList = MonthlyCrate.sounds.get("Contraband_Animation_Sounds.On_Final_Items_Reveal");
            for(String s : soundList) {
                if(s == null || s.isEmpty()) continue;
                final SoundData data = new SoundData(XSound.matchXSound(s).get(), MonthlyCrate.soundsVolumes.get("Contraband_Animation_Sounds.On_Final_Items_Reveal_Volume").intValue(), MonthlyCrate.soundsVolumes.get("Contraband_Animation_Sounds.On_Final_Items_Reveal_Pitch").intValue());
                Set<Player> players = new HashSet<>(getNearbyEntitiesSounds());
                if(player != null && player.isOnline()) players.add(player);
                players.forEach(pl -> data.playTo(pl, middle));
            }
        }
    }

    @Override
    public void run() {
        // Same single-slot rule as the reveal sound, repeated on every tick while the items spin.
        if(whichStand == 0) {
            List<String> soundList = MonthlyCrate.sounds.get("Contraband_Animation_Sounds.While_Final_Items_Spinning");
            for(String s : soundList) {
                if(s == null || s.isEmpty()) continue;
                final SoundData data = new SoundData(XSound.matchXSound(s).get(), MonthlyCrate.soundsVolumes.get("Contraband_Animation_Sounds.While_Final_Items_Spinning_Volume").intValue(), MonthlyCrate.soundsVolumes.get("Contraband_Animation_Sounds.While_Final_Items_Spinning_Pitch").intValue());
                Set<Player> players = new HashSet<>(getNearbyEntitiesSounds());
                if(player != null && player.isOnline()) players.add(player);
                players.forEach(pl -> data.playTo(pl, middle));
            }
        }
        // With neither a packet hologram nor a real stand there is nothing to move; the sound
        // above still plays.
        if(holo == null && holoReal == null) return;
        // The angle grows with the shared counter, so all slots turn together, and whichStand
        // picks this slot's place among size positions. The label's circle is 0.5 smaller than the
        // item's.
        Location lFinal = Utils.getLocationAroundCircle(contrabandItemsFollowing ? player.getLocation() : contrabandPlayerLocation, wide, 0.030833333333333334 * taskhelper.getCounter() * 2, size, whichStand);
        Location lHolo = Utils.getLocationAroundCircle(contrabandItemsFollowing ? player.getLocation() : contrabandPlayerLocation, wide - 0.5, 0.030833333333333334 * taskhelper.getCounter() * 2, size, whichStand);

        Location hologramLocation = contrabandItemsFollowing ? getFixedLocation(player, 5, ((player.getEyeHeight() - 1) + correctionY + correctionText), offset) : contrabandFloatingLocationText;

        if(holo != null) {
            // Small crates keep the label at the fixed point in front of the player; large crates
            // put it on the inner circle raised by correctionText.
            textHolo.teleport(size < 5 ? hologramLocation : lHolo.add(0, correctionText, 0));
            // The teleport packet is built here and reaches viewers through sendPackets below.
            textHolo.createTeleportPacket();
        } else {
            textHoloReal.getStand().teleport(size < 5 ? hologramLocation : lHolo.add(0, correctionText, 0));
        }

        // A small circle of radius 0.4355 around the floating point gives the item its spinning
        // motion.
        Location holoAroundCircle = Utils.getLocationAroundCircle(contrabandItemsFollowing ? getFixedLocation(player, 5, ((player.getEyeHeight() - 1.7) + correctionY), offset) : contrabandFloatingLocation, 0.4355f, 0.4352 * taskhelper.getCounter() * 2, 1, 0);

        if(holo != null) {
            holo.teleport(size < 5 ? holoAroundCircle : Utils.getLocationAroundCircle(lFinal, 0.4355f, 0.4352 * taskhelper.getCounter(), 1, 0).add(0, correctionY, 0));
            holo.createTeleportPacket();
            sendPackets();
        } else {
            holoReal.getStand().teleport(size < 5 ? holoAroundCircle : Utils.getLocationAroundCircle(lFinal, 0.4355f, 0.4352 * taskhelper.getCounter(), 1, 0).add(0, correctionY, 0));
        }

        // Advancing the shared counter moves every slot's angle on the next tick.
        taskhelper.increment();

        // Teardown runs after this tick's final move, so clear() takes effect at most one tick
        // later.
        if(clear) clearRunnable();
    }

    public void clear() {
        this.clear = true;
    }

    public void clearRunnable() {
        // When nothing is left or teardown already ran, only the scheduler task is cancelled.
        if((holo == null && textHolo == null && holoReal == null && textHoloReal == null) || cleared) {
            Bukkit.getScheduler().cancelTask(taskhelper.getTaskID());
            return;
        }
        this.cleared = true;

        // Marking the holograms for destruction makes sendPackets send destroy packets instead of
        // spawn or update packets.
        if(holo != null) {
            holo.setTimeToDestroy(true);
            holo.createDestroyPacket();
        }
        if(textHolo != null) {
            textHolo.setTimeToDestroy(true);
            textHolo.createDestroyPacket();
        }

        // Only packet mode needs the destroy packets delivered here.
        if(holoReal == null) {
            sendPackets();
        }

        if(holo != null)
            holo.removeEntity();
        if(textHolo != null)
            textHolo.removeEntity();
        // Real stands are removed in a task run through the scheduler; the label stand is removed
        // with the item stand or on its own if only it exists.
        if(holoReal != null) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    holoReal.getStand().remove();
                    if (holoReal != null) {
                        holoReal.clear();
                        holoReal = null;
                    }
                    if (textHoloReal != null) {
                        textHoloReal.getStand().remove();
                        if (textHoloReal != null) {
                            textHoloReal.clear();
                            textHoloReal = null;
                        }
                    }
                }
            }.runTask(MonthlyCrate.getInstance());

        } else if(textHoloReal != null) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    textHoloReal.getStand().remove();
                    if (textHoloReal != null) {
                        textHoloReal.clear();
                        textHoloReal = null;
                    }
                }
            }.runTask(MonthlyCrate.getInstance());
        }

        // The task and helper are cancelled and the helper reference is dropped, so the animation
        // stops after this call.
        Bukkit.getScheduler().cancelTask(taskhelper.getTaskID());
        taskhelper.cancel();
        taskhelper = null;
    }

    /**
     * Turns the player's yaw by oldOffset times 5 degrees, moves distanceAway blocks along that
     * view direction, then adds height. The direction includes pitch, so looking down lowers the
     * point.
     */
    public static Location getFixedLocation(Player player, double distanceAway, double height, double oldOffset) {
        Location turned = player.getLocation().clone();

        turned.setYaw((float) (turned.getYaw() + (oldOffset*5)));

        Location target = turned.add(turned.getDirection().normalize().multiply(distanceAway));
        target.add(0, height, 0);
        return target;
    }

    /**
     * Same point straight ahead with no yaw turn.
     */
    public static Location getFixedLocation(Player player, double distanceAway, double height) {
        return getFixedLocation(player, distanceAway, height, 0);
    }

    public void sendPackets() {
        // getNearbyEntities returns a new set, so adding the opener does not affect other callers.
        Set<Player> nearbyPackets = getNearbyEntities();
        if(player != null && player.isOnline())
            nearbyPackets.add(player);

        List<List<Player>> batches;
        // Viewers are handled in batches of 10, each run at once on this thread.
        if(nearbyPackets.size() <= 10) {
            // A small group is wrapped as a single batch, since partitioning is not needed.
            batches = Arrays.asList(new ArrayList<>(nearbyPackets));
        } else {
            batches = Lists.partition(new ArrayList<>(nearbyPackets), 10); //List of many lists with max size 10 elements
        }

        // Each runnable is run directly with run(), not scheduled, so all batches finish before
        // this method continues.
        batches.forEach(list -> new BukkitRunnable() {
            @Override
            public void run() {
                list.forEach(target -> {
                    if(target != null && target.isOnline()) {
                        // Players already in shownToPlayers get the plain send; new players get
                        // the call with true and are then recorded, so that form is sent only once
                        // per viewer while they stay in range.
                        if(shownToPlayers.contains(target)) {
                            if(holo != null) {
                                if (holo.isTimeToDestroy()) {
                                    handler.sendPacket(target, holo.getDestroyPacket());
                                } else {
                                    holo.sendAllPackets(target);
                                }
                            }
                            if(textHolo != null) {
                                if (textHolo.isTimeToDestroy()) {
                                    handler.sendPacket(target, textHolo.getDestroyPacket());
                                } else {
                                    textHolo.sendAllPackets(target);
                                }
                            }
                        } else {
                            if (holo != null) {
                                if (holo.isTimeToDestroy()) {
                                    handler.sendPacket(target, holo.getDestroyPacket());
                                } else {
                                    holo.sendAllPackets(target, true);
                                }
                            }
                            if (textHolo != null) {
                                if (textHolo.isTimeToDestroy()) {
                                    handler.sendPacket(target, textHolo.getDestroyPacket());
                                } else {
                                    textHolo.sendAllPackets(target, true);
                                }
                            }
                            shownToPlayers.add(target);
                        }
                    }
                });
            }
        }.run());


        // Players who were shown the holograms but are no longer in range get both destroy
        // packets.
        List<Object> basicPackets = new ArrayList<>();
        basicPackets.add(holo.getDestroyPacket());
        basicPackets.add(textHolo.getDestroyPacket());
        List<Player> toRemove = new ArrayList<>();
        List<List<Player>> shownBatches = Lists.partition(new ArrayList<>(shownToPlayers), 15); //List of many lists with max size 15 elements
        shownBatches.forEach(list -> new BukkitRunnable() {
            @Override
            public void run() {
                list.forEach(target -> {
                    if(target != null && target.isOnline()) {
                        if(!nearbyPackets.contains(target)) {
                            basicPackets.forEach(packet -> handler.sendPacket(target, packet));
                            toRemove.add(target);
                        }
                    }
                });
            }
        }.run());
        // Removed after the loop so a player who comes back in range is treated as new and gets
        // the full send again.
        shownToPlayers.removeAll(toRemove);
    }

    public Set<Player> getNearbyEntities() {
        // In individual mode no other players are collected; callers add the opener themselves.
        if(individual) return new HashSet<>();

        Set<Player> nearbyEntities = new HashSet<>();
        for(Player target : Bukkit.getOnlinePlayers()) {
            // Worlds are compared by reference; players in other worlds are skipped.
            if(target.getLocation().getWorld() != middle.getWorld()) continue;

            double distance = middle.distanceSquared(target.getLocation());

            // A player must be within the view range and, unless mode is all, farther than the
            // proximity distance. With proximity 3 (9 squared), a player at squared distance 4 is
            // left out.
            if(distance < howFarShown && (distance > proximityDistance || all)) {
                    nearbyEntities.add(target);
            }
        }
        return nearbyEntities;
    }

    public Set<Player> getNearbyEntitiesSounds() {
        // Same individual rule as getNearbyEntities, but only the hearing distance limits who is
        // included, with no proximity check.
        if(individual) return new HashSet<>();

        Set<Player> nearbyEntities = new HashSet<>();
        for(Player target : Bukkit.getOnlinePlayers()) {
            if(target.getLocation().getWorld() != middle.getWorld()) continue;

            double distance = middle.distanceSquared(target.getLocation());

            // The hearing distance is in blocks, squared to compare with the squared distance.
            if(distance < soundHearingDistance * soundHearingDistance) {
                nearbyEntities.add(target);
            }
        }
        return nearbyEntities;
    }
}
