package me.PM2.AdvancedCrates;

import de.tr7zw.advancedcrates.nbtapi.utils.MinecraftVersion;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.cratesHandler.CrateHandler;
import me.PM2.AdvancedCrates.cratesHandler.Pouch;
import me.PM2.AdvancedCrates.cratesHandler.PouchHandler;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.locationHandler.LocationHandler;
import me.PM2.AdvancedCrates.particles.ParticleData;
import me.PM2.AdvancedCrates.rewards.GiveOutRewards;
import me.PM2.AdvancedCrates.utils.ArmorStandBuilder;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.HologramPackets.INMSHandler;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class MonthlyCrate extends JavaPlugin {

    public static List<Location> CratesLocations = new ArrayList<>();
    public static List<Location> PouchLocations = new ArrayList<>();
    public static boolean lightningSilent = false;
    public BukkitTask giveOutRewards;
    public static HashMap<String, Object> defaultConfig = new HashMap<>();

    private static CrateHandler crateHandler;
    private static PouchHandler pouchHandler;
    private static LocationHandler locationHandler;

    /**
     * The loop walks the text from the last line to the first, raising 0.25 per line before
     * placing it, so the first line ends up on top. Empty lines get no stand but still take up
     * their height.
     */
    public static List<ArmorStands> publicHologramPacketReal(Location opening, Player player, List<String> getText) {
        List<String> text = getText;
        List<ArmorStands> IDS = new ArrayList<>();
        // The text block starts 1.6 below the given point. The other hologram builders start 0.4
        // above it.
        Location hologramLoc = new Location(opening.getWorld(), opening.getX(), opening.getY() - 1.6, opening.getZ());
        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);
            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName());
                ArmorStands filler = new ArmorStands(new ArmorStandBuilder(hologramLoc).withNoGravity().withSmall().withInvisible().withCustomName(true, Common.colorize(line)).spawn());
                IDS.add(filler);
            }
        }
        return IDS;

    }

    public static List<PacketHologram> publicHologramCosmicPacket(Location opening, Player player, List<String> getText, INMSHandler handler) {
        List<PacketHologram> IDS = new ArrayList<>();
        Location hologramLoc = new Location(opening.getWorld(), opening.getX(), opening.getY() + 0.4, opening.getZ());

        for (int i = getText.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);
            if (!getText.get(i).isEmpty() && !getText.get(i).equals("")) {

                String line = getText.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName());

                PacketHologram holo = new PacketHologram(line, hologramLoc, handler, true);
                IDS.add(holo);

            }
        }
        return IDS;
    }

    public static List<ArmorStands> publicHologramCosmicReal(Location opening, Player player, List<String> getText) {
        List<ArmorStands> IDS = new ArrayList<>();
        Location hologramLoc = new Location(opening.getWorld(), opening.getX(), opening.getY() + 0.4, opening.getZ());
        for (int i = getText.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);
            if (!getText.get(i).isEmpty() && !getText.get(i).equals("")) {
                String line = getText.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName());
                ArmorStands filler = new ArmorStands(new ArmorStandBuilder(hologramLoc).withInvisible().withNoGravity().withCustomName(true, Common.colorize(line)).spawn());
                IDS.add(filler);
            }


        }


        return IDS;

    }

    /**
     * Builds the closed-crate text per player and sends it to that player at once. Placement
     * starts at the block centre (+0.5 on x and z) one block down, shifted by the crate's text
     * offset when one is set.
     */
    public static List<PacketHologram> CustomHolgorams(Location opening, Player player, String crateName, int KeyAmount, INMSHandler nmsHandler) {
        Crate crate = getCratesHandler().getCrate(crateName);

        Location hologramLoc = opening.clone().add(0.5, -1.0, 0.5);
        if (crate.getClosedCrateTextLocation() != null) {
            hologramLoc.add(crate.getClosedCrateTextLocation().getX(), crate.getClosedCrateTextLocation().getY(), crate.getClosedCrateTextLocation().getZ());
        }

        List<String> text = crate.getClosedCrateText();
        // This relies on getCrate finding crateName. A missing crate causes a NullPointerException
        // here.
        int lowest = text.size();

        List<PacketHologram> IDS = new ArrayList<>();

        for (int i = lowest - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);

            if (!text.get(i).isEmpty()) {

                PacketHologram AS = new PacketHologram(
                        text.get(i).replaceAll("%virtualkeys_available%", Integer.toString(KeyAmount))
                                .replaceAll("%player%", player.getName())
                                .replaceAll("%player_name%", player.getName()).replaceAll("\\{player_name\\}", player.getName()),
                        hologramLoc, nmsHandler, true);
                AS.sendAllPackets(player, true);
                IDS.add(AS);
            }
        }

        return IDS;

    }

    /**
     * Updates only the lines that contain %virtualkeys_available% by resending their metadata to
     * this one player. Nothing happens when the player has no holograms at this spot.
     */
    public static void UpdateCustomVirtualKeys(Location opening, Player player, Crate crate, int KeyAmount) {
        if (crate.getHolograms(player.getUniqueId(), opening).isEmpty()) {
            return;
        }

        List<String> allText = crate.getClosedCrateText();
        // Holograms are created only for non-empty lines, so the index into text (with blanks
        // removed) lines up with the index into the hologram list.
        List<String> text = new ArrayList<>();
        for (String found : allText) {
            if (found.isEmpty()) {
                continue;
            }
            text.add(found);
        }

        int lowest = allText.size();


        // The loop bound is capped at the hologram count so it never indexes past the spawned
        // holograms. It still starts from the size of allText, which counts blank lines.
        if (lowest > crate.getHolograms(player.getUniqueId(), opening).size()) {
            lowest = crate.getHolograms(player.getUniqueId(), opening).size();
        }

        for (int i = lowest - 1; i > -1; i--) {
            if (!text.get(i).isEmpty()) {
                if (text.get(i).contains("%virtualkeys_available%")) {
                    crate.getHolograms(player.getUniqueId(), opening).get(i).setCustomName(text.get(i).replaceAll("%virtualkeys_available%", Integer.toString(KeyAmount))
                            .replaceAll("%player%", player.getName())
                            .replaceAll("%player_name%", player.getName())
                            .replaceAll("\\{player_name\\}", player.getName()));
                    crate.getHolograms(player.getUniqueId(), opening).get(i).createMetadataPacket();
                    crate.getHolograms(player.getUniqueId(), opening).get(i).sendMetaDataPacket(player);
                }
            }
        }

    }

    public static List<ArmorStands> publicPouchHologram(Location location, Player player, Pouch pouch, double number) {
        List<String> text = new ArrayList<>(pouch.getEndHologram());
        List<ArmorStands> IDS = new ArrayList<>();
        Location hologramLoc = new Location(location.getWorld(), location.getX(), location.getY() + 0.4, location.getZ());
        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);

            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName())
                        .replaceAll("\\{random_number\\}", NumberFormat.getInstance().format(number));
                ArmorStands filler = new ArmorStands(new ArmorStandBuilder(hologramLoc).withInvisible().withNoGravity().withCustomName(true, Common.colorize(line)).spawn());


                IDS.add(filler);
            }
        }
        return IDS;
    }

    public static List<PacketHologram> publicPouchHologramPacket(Location location, Player player, Pouch pouch, double number, INMSHandler handler, int PouchAmount) {
        List<String> text = new ArrayList<>(pouch.getEndHologram());
        List<PacketHologram> IDS = new ArrayList<>();
        Location hologramLoc = new Location(location.getWorld(), location.getX(), location.getY() + 0.4, location.getZ());

        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);

            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName())
                        .replaceAll("\\{random_number\\}", NumberFormat.getInstance().format(number)).replaceAll("%pouch_multiplier%", pouch.getPouchMultiplierPlaceholder().replace("%amount%", PouchAmount + ""));
                PacketHologram filler = new PacketHologram(line, hologramLoc, hologramLoc.getY(), handler);


                IDS.add(filler);
            }
        }
        return IDS;
    }

    /**
     * Same as the packet version above, but the number arrives already formatted and is inserted
     * as given.
     */
    public static List<PacketHologram> publicPouchHologram2Packet(Location location, Player player, Pouch pouch, String number, INMSHandler handler, int PouchAmount) {
        List<String> text = new ArrayList<>(pouch.getEndHologram());
        List<PacketHologram> IDS = new ArrayList<>();
        Location hologramLoc = new Location(location.getWorld(), location.getX(), location.getY() + 0.4, location.getZ());

        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);

            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName())
                        .replaceAll("\\{random_number\\}", number).replaceAll("%pouch_multiplier%", pouch.getPouchMultiplierPlaceholder().replace("%amount%", PouchAmount + ""));
                PacketHologram filler = new PacketHologram(line, hologramLoc, hologramLoc.getY(), handler);

                IDS.add(filler);
            }
        }
        return IDS;
    }

    public static List<ArmorStands> publicPouchHologram2(Location location, Player player, Pouch pouch, String number) {
        List<String> text = new ArrayList<>(pouch.getEndHologram());
        List<ArmorStands> IDS = new ArrayList<>();
        Location hologramLoc = new Location(location.getWorld(), location.getX(), location.getY() + 0.4, location.getZ());
        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);

            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName())
                        .replaceAll("\\{random_number\\}", number);
                ArmorStands filler = new ArmorStands(new ArmorStandBuilder(hologramLoc).withNoGravity().withInvisible().withCustomName(true, Common.colorize(line)).spawn());
                IDS.add(filler);
            }
        }
        return IDS;
    }

    /**
     * The starting offset depends on the facing. "South", "East" and "North" are matched ignoring
     * case, and any other value, including "West", uses the last offset. Each line then climbs
     * 0.25 as in the other builders.
     */
    public static List<Object> publicHologramPyramid(Location crateLoc, Player player, List<String> getText, String direction, INMSHandler toUse) {
        List<String> text = getText;
        List<Object> IDS = new ArrayList<>();
        Object filler = null;
        Location hologramLoc;
        if (direction.equalsIgnoreCase("South")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 1.35, crateLoc.getY() + 0.90, crateLoc.getZ() - 0.5);
        } else if (direction.equalsIgnoreCase("East")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 1.20, crateLoc.getY() + 0.90, crateLoc.getZ());
        } else if (direction.equalsIgnoreCase("North")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 0.90, crateLoc.getY() + 0.90, crateLoc.getZ() - 1.45);
        } else {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 2.2, crateLoc.getY() + 0.90, crateLoc.getZ() - 0.25);
        }

        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);

            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName());
                // The returned list holds whatever the handler gives back, which is why it is
                // typed as List<Object>.
                filler = toUse.getEntityArmorStand(line, hologramLoc, hologramLoc.getY());
                IDS.add(filler);
            }


        }
        return IDS;
    }

    public static List<PacketHologram> publicHologramPyramidPacket(Location crateLoc, Player player, List<String> getText, String direction, INMSHandler handler) {
        List<String> text = getText;
        List<PacketHologram> IDS = new ArrayList<>();
        Object filler = null;
        Location hologramLoc;
        if (direction.equalsIgnoreCase("South")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 1.35, crateLoc.getY() + 0.90, crateLoc.getZ() - 0.5);
        } else if (direction.equalsIgnoreCase("East")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 1.20, crateLoc.getY() + 0.90, crateLoc.getZ());
        } else if (direction.equalsIgnoreCase("North")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 0.90, crateLoc.getY() + 0.90, crateLoc.getZ() - 1.45);
        } else {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 2.2, crateLoc.getY() + 0.90, crateLoc.getZ() - 0.25);
        }

        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);
            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName());
                PacketHologram holo = new PacketHologram(line, hologramLoc, hologramLoc.getY(), handler);
                IDS.add(holo);
            }
        }
        return IDS;
    }

    public static List<ArmorStands> publicHologramPyramidPacketReal(Location crateLoc, Player player, List<String> getText, String direction) {
        List<String> text = getText;
        List<ArmorStands> IDS = new ArrayList<>();
        Object filler = null;
        Location hologramLoc;
        if (direction.equalsIgnoreCase("South")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 1.35, crateLoc.getY() + 0.90, crateLoc.getZ() - 0.5);
        } else if (direction.equalsIgnoreCase("East")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 1.20, crateLoc.getY() + 0.90, crateLoc.getZ());
        } else if (direction.equalsIgnoreCase("North")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 0.90, crateLoc.getY() + 0.90, crateLoc.getZ() - 1.45);
        } else {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 2.2, crateLoc.getY() + 0.90, crateLoc.getZ() - 0.25);
        }

        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);

            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName());
                ArmorStands filler1 = new ArmorStands(new ArmorStandBuilder(hologramLoc).withCustomName(true, Common.colorize(line)).withInvisible().withNoGravity().spawn());

                IDS.add(filler1);
            }


        }
        return IDS;
    }

    /**
     * Scheduled with runTask so the strike happens on the main server thread. The config flag is
     * read when the task runs, not when it is scheduled.
     */
    public static void StrikeLightning(final Location loc) {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Spinning_Lightning must be present as a Boolean, or the unboxing cast throws.
                if ((boolean) defaultConfig.get("Spinning_Lightning")) {
                    loc.getWorld().spigot().strikeLightningEffect(loc, isLightningSilent());
                }
            }

        }.runTask(getInstance());
    }

    /**
     * Takes up to maxAmount items out of slots holding this exact ItemStack object. The match is
     * by reference (==), not by equality, so a similar stack in another slot is left alone. Does
     * nothing when maxAmount is zero or negative.
     */
    public static void removeItems(Inventory inventory, ItemStack match, int maxAmount) {
        if (maxAmount <= 0) return;
        int size = inventory.getSize();
        for (int slot = 0; slot < size; slot++) {
            ItemStack is = inventory.getItem(slot);
            if (is == null) continue;
            if (match == is) {
                // With a stack of 10 and maxAmount 4, 6 are left and the loop stops. With a stack
                // of 3 and maxAmount 5, the slot is cleared and 2 are still owed.
                int newAmount = is.getAmount() - maxAmount;
                if (newAmount > 0) {
                    is.setAmount(newAmount);
                    break;

                } else {
                    inventory.clear(slot);
                    maxAmount = -newAmount;
                    if (maxAmount == 0) break;

                }
            }
        }
    }

    /**
     * Versions newer than id 1121 use the plain lookup. Older ones call the two-argument form with
     * true. Any exception is printed and turns into null, so callers must handle null.
     */
    public static Material getMaterial(String string) {
        try {
            if (MinecraftVersion.getVersion().getVersionId() > 1121) {
                return Material.matchMaterial(string);
            } else {
                return Material.matchMaterial(string, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * True only for text that Integer.parseInt accepts. Values past the int range, decimals, and
     * null all return false.
     */
    public static boolean isStringInt(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * True when the location is strictly within Crate_Radius of any crate location in the same
     * world. Different worlds are skipped because Location.distance throws across worlds. The
     * config value must be a Double or the cast fails.
     */
    public static boolean GetRadius(Location location) {
        double radius = (double) defaultConfig.get("Crate_Radius");
        double distance;

        for (int clo = 0; clo < CratesLocations.size(); clo++) {
            if (location.getWorld().equals(CratesLocations.get(clo).getWorld())) {
                distance = location.distance(CratesLocations.get(clo));
                if (distance < radius) {
                    return true;
                }
            }

        }

        return false;
    }

    public static boolean GetPouchRadius(Location location) {
        double radius = (double) defaultConfig.get("Pouch_Radius");
        double distance;

        // Any failure during the scan, such as a null world, is swallowed and reported as "not
        // near a pouch".
        try {
            for (int clo = 0; clo < PouchLocations.size(); clo++) {
                if (location.getWorld().equals(PouchLocations.get(clo).getWorld())) {
                    distance = location.distance(PouchLocations.get(clo));
                    if (distance < radius) {
                        return true;
                    }
                }

            }
        } catch (Exception ignored) {

        }


        return false;
    }

    /**
     * Returns accuracy points from point1 toward point2. Point2 itself is never included. With
     * accuracy 4 between x=0 and x=8 the points are 0, 2, 4 and 6. An accuracy of zero or less
     * gives an empty list.
     */
    public static List<Location> getLocationsToBlock(Location point1, Location point2, int accuracy) {

        List<Location> locations = new ArrayList<>();

        for (int i = 0; i < accuracy; i++) {
            double investigatePlacex =
                    point1.getX() + (point2.getX() - point1.getX()) / accuracy * i;
            double investigatePlacey =
                    point1.getY() + (point2.getY() - point1.getY()) / accuracy * i;
            double investigatePlacez =
                    point1.getZ() + (point2.getZ() - point1.getZ()) / accuracy * i;

            locations.add(new Location(point1.getWorld(), investigatePlacex, investigatePlacey, investigatePlacez));
        }
        return locations;
    }

    /**
     * Matches crate names ignoring case, for example "Vote" and "vote".
     */
    public static boolean existsNotCaseSensitive(String crateName) {
        for (Crate crate : crateHandler.getCratesSet()) {
            if (crate.getName().equalsIgnoreCase(crateName))
                return true;
        }
        return false;
    }

    public static boolean isLightningSilent() {
        return lightningSilent;
    }

    public static LocationHandler getLocationHandler() {
        return locationHandler;
    }

    public static void setLocationHandler(LocationHandler locationHandler) {
        MonthlyCrate.locationHandler = locationHandler;
    }

    /**
     * Advances each animated particle effect once, then draws it at every placed location of its
     * crate. Effects without animation are skipped.
     */
    public void updateCrateParticles() {

        for (Crate crate : crateHandler.getCratesSet()) {
            for (ParticleData particleData : crate.getCrateParticles().getParticles()) {
                // Skipping here avoids calling update on effects that have no animation.
                if (!particleData.isHasAnimation()) continue;
                particleData.getParticleAnimationEffect().update();
                for (Location location : crate.getPlacedLocations()) {
                    particleData.getParticleAnimationEffect().display(location);
                }
            }
        }
    }

    /**
     * Crates are scanned before pouches so both feed the same duplicate-ID set before anything is
     * given out.
     */
    public void giveOutRewards() {
        Set<GiveOutRewards> rewardsToGive = new HashSet<>();
        Set<String> checkForDuplicatesIDs = new HashSet<>();

        // Process Crate Rewards
        processRewards(crateHandler.getCratesSet(), rewardsToGive, checkForDuplicatesIDs);

        // Process Pouch Rewards
        processRewards(pouchHandler.getPouchSet(), rewardsToGive, checkForDuplicatesIDs);

        // Give Out Rewards
        distributeRewards(rewardsToGive, checkForDuplicatesIDs);

        // Clean Expired Rewards
        cleanUpExpiredRewards(rewardsToGive);
    }

    /**
     * Gathers unpaid rewards from crates or pouches into rewardsToGive, and records the opening
     * IDs of already-paid rewards so distributeRewards can skip repeats. Entities that are neither
     * Crate nor Pouch add nothing.
     */
    private void processRewards(Set<?> entities, Set<GiveOutRewards> rewardsToGive, Set<String> checkForDuplicatesIDs) {
        List<GiveOutRewards> rewards = new ArrayList<>();
        for (Object entity : entities) {
            // The list is reused per entity, so it must be cleared or earlier entities' rewards
            // would be counted again.
            rewards.clear();
            if (entity instanceof Crate) {
                rewards.addAll(((Crate) entity).getRewardsGiveQueue().values());
            } else if (entity instanceof Pouch) {
                rewards.addAll(((Pouch) entity).getRewardsGiveQueue().values());
            }

            for (GiveOutRewards reward : rewards) {
                if (reward.wasGivenOut()) {
                    checkForDuplicatesIDs.add(reward.getCrateOpeningID());
                } else {
                    rewardsToGive.add(reward);
                }
            }
        }
    }

    private void distributeRewards(Set<GiveOutRewards> rewardsToGive, Set<String> checkForDuplicatesIDs) {
        for (GiveOutRewards rewards : rewardsToGive) {
            // The reward is flagged before any duplicate check or command runs, so it is never
            // picked up again by a later call even when it is skipped here.
            rewards.setWasGivenOut(true);

            // Rewards whose opening ID was already marked given out in this pass are flagged but
            // skipped, so one opening pays out once even if it sits in several queues. The lookup
            // lowercases the ID while processRewards stores it as returned, so only IDs stored in
            // lowercase match.
            if (checkForDuplicatesIDs.contains(rewards.getCrateOpeningID().toLowerCase()))
                continue;

            if (rewards.getPouch() != null) {
                executePouchCommands(rewards);
            } else {
                giveOutCrateRewards(rewards);
            }
        }
    }

    private void executePouchCommands(GiveOutRewards rewards) {
        for (String command : rewards.getCommands()) {
            String parsedCommand;

            // A random number of exactly zero leaves {random_number} untouched in the command.
            // Otherwise pouches without double values get the number truncated toward zero, so
            // 12.9 becomes "12".
            if (rewards.getRandomNumber() != 0) {
                parsedCommand = command.replaceAll("%player%", rewards.getPlayer().getName())
                        .replaceAll("%player_name%", rewards.getPlayer().getName())
                        .replaceAll("\\{player_name\\}", rewards.getPlayer().getName())
                        .replaceAll("\\{random_number\\}", rewards.getPouch().isRandomNumberDoubleValue()
                                ? Double.toString(rewards.getRandomNumber())
                                : Long.toString((long) rewards.getRandomNumber()));
            } else {
                parsedCommand = command.replaceAll("%player%", rewards.getPlayer().getName())
                        .replaceAll("%player_name%", rewards.getPlayer().getName())
                        .replaceAll("\\{player_name\\}", rewards.getPlayer().getName());
            }

            // Commands run as the console, so they are not limited by the player's own
            // permissions.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsedCommand);
        }
    }

}
