/*
 * Drives a floating dropped item and a per-player name stand above each placed location of a
 * crate, cycling through the crate's low rewards. The handler builds entity objects and their
 * packets, which are cached per location or per player for other code to send. increment advances
 * the shared index, updateItem applies it to a location's item and caches a fresh metadata packet,
 * and updateHologram renames a player's stand to match. createHologram must run for a location and
 * player before the show, update and rename calls for them, and the show packet must be built
 * before the hide packet can find that stand.
 */
package me.PM2.AdvancedCrates.previeweditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.HologramPackets.INMSHandler;
import me.PM2.HologramPackets.Main.NameTagAPI;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RewardPreviewDroppedItem {

    /**
     * Per player, one single-entry map per created hologram, from crate location to that player's
     * name stand object; lookups use the first map holding the location.
     */
    private final Map<Player, List<Map<Location, Object>>> hologram = new HashMap<>();

    /**
     * Filled by getHologramShowPacket, so a stand can be found for destroying only after its show
     * packet was built.
     */
    private final Map<Object, LivingEntity> livingHologram = new HashMap<>();

    /**
     * Preview item currently shown at each location; a location is present only after
     * createHologram.
     */
    private final Map<Location, ItemStack> item = new HashMap<>();
    private HashMap<Location, Object> entityItems = new HashMap<>();

    private HashMap<Location, List<Object>> droppedItemsSpawnPackets = new HashMap<>();

    private HashMap<Location, List<Object>> droppedItemsDestroyPackets = new HashMap<>();

    private HashMap<Location, Object> droppedItemsNewMetaDataPackets = new HashMap<>();

    /**
     * Per location, players who should not see the preview; unhideFromPlayer moves them to the
     * next list.
     */
    private final Map<Location, List<Player>> hiddenPlayers = new HashMap<>();

    private final Map<Location, List<Player>> noLongerHiddenPlayers = new HashMap<>();

    private final Map<Location, List<Player>> shownToPlayers = new HashMap<>();

    private final Set<Location> crateLocations = new HashSet<>();

    private final List<ItemStack> previewItems = new ArrayList<>();

    private final INMSHandler handler = NameTagAPI.getNMSHandler();

    /**
     * Position in previewItems shared by every location, so all locations of this object show the
     * same reward at once.
     */
    private int index = 0;

    public RewardPreviewDroppedItem(Crate crate) {

        crateLocations.addAll(crate.getPlacedLocations());

        // Only low rewards are cycled; each clone gets the preview name or the item builder's
        // display name and keeps its own lore.
        crate.getLowRewards().forEach(reward -> {

            ItemStack previewItem = reward.getReward().clone();
            ItemMeta previewMeta = previewItem.getItemMeta();

            previewMeta.setDisplayName(Common.colorize(reward.getRewardPreviewName() != null ? reward.getRewardPreviewName() : reward.getItemBuilder().getDisplayName()));

            previewItem.setItemMeta(previewMeta);

            previewItems.add(previewItem);

        });

        // Every placed location starts with empty hidden, no-longer-hidden and shown lists.
        crateLocations.forEach(location -> {

            hiddenPlayers.put(location, new ArrayList<>());
            noLongerHiddenPlayers.put(location, new ArrayList<>());
            shownToPlayers.put(location, new ArrayList<>());

        });

    }

    public void hideFromPlayer(Player player, Location location) {

        // Unknown locations are ignored and a player is never listed twice.
        if (!hiddenPlayers.containsKey(location)) return;

        if (!hiddenPlayers.get(location).contains(player)) hiddenPlayers.get(location).add(player);

    }

    public void unhideFromPlayer(Player player, Location location) {

        // Only a player who was actually hidden is moved to the no-longer-hidden list; the
        // location should be a placed one, since no list is created here.
        if (hiddenPlayers.get(location).remove(player)) noLongerHiddenPlayers.get(location).add(player);

    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void increment() {

        // Wraps back to the first preview item after the last one
        if ((index + 2) > previewItems.size()) {

            // With three items the index runs 0, 1, 2, 0; with zero or one item it stays 0.
            setIndex(0);

        } else setIndex(index + 1);

    }

    public void updateItem(Location location) {

        // Locations without a created hologram are skipped; otherwise the entity's type is changed
        // and its new metadata packet cached for viewers.
        if (item.containsKey(location)) {


            item.put(location, previewItems.get(index));

            handler.changeItemTypePacket(entityItems.get(location), previewItems.get(index));
            droppedItemsNewMetaDataPackets.put(location, handler.getItemMetaDataPacket(entityItems.get(location)));


        }

    }

    public void updateHologram(Location location, Player player) {



        // Assumes createHologram ran for this player and location; the stand takes the current
        // preview item's display name.
        handler.setCustomName(hologram.get(player).stream().filter(t -> t.containsKey(location)).findFirst().orElse(null).get(location), previewItems.get(index).getItemMeta().getDisplayName());

    }

    public Object getHologramHidePacket(Location location, Player player) {

        // A registered player gets his own stand destroyed, resolved through livingHologram; null
        // is returned when nothing matches.
        if (hologram.containsKey(player)) {

            Optional<Map<Location, Object>> optionalEntityMap = hologram.get(player).stream().filter(t -> t.containsKey(location)).findFirst();

            if (optionalEntityMap.isPresent() && optionalEntityMap.get().containsKey(location)) {

                LivingEntity livingEntity = livingHologram.get(optionalEntityMap.get().get(location));

                return handler.getDestroyPacket(livingEntity);
            }

        } else {

            // No hologram registered for this player: fall back to any hologram near the location
            // in its world
            for (LivingEntity livingEntity : livingHologram.values()) {

                // A squared distance below 1 means the stand lies within one block of the
                // location.
                if (livingEntity.getWorld() == location.getWorld() && livingEntity.getLocation().distanceSquared(location) < 1) {
                    return handler.getDestroyPacket(livingEntity);
                }

            }

        }

        return null;
    }

    public List<Object> getHologramShowPacket(Location location, Player player) {
        List<Object> objects = new ArrayList<>();

        // The first stand created for this player at the location; its LivingEntity is recorded
        // below so the hide packet can later find it.
        Object hologramObject = hologram.get(player).stream().filter(t -> t.containsKey(location)).findFirst().orElse(null).get(location);

        objects.add(handler.getSpawnPacket(handler.getLivingEntity(hologramObject)));
        objects.add(handler.getPacketEntityMetadata(hologramObject));

        livingHologram.put(hologramObject, handler.getLivingEntity(hologramObject));

        return objects;

    }

    public Object getHologramUpdatePacket(Location location, Player player) {

        return handler.getPacketEntityMetadata(hologram.get(player).stream().filter(t -> t.containsKey(location)).findFirst().orElse(null).get(location));

    }

    /**
     * Builds the dropped item half a block into the block centre and one block up, once per
     * location on the first preview item, so the crate needs at least one low reward; later
     * viewers are sent that item as it is now. Each viewer gets his own name stand at the centre.
     */
    public void createHologram(Location location, Player player) {

        // The dropped item entity is shared by all viewers of a location and created once, while
        // its spawn and destroy packets are rebuilt on every call.
        Object entityItem = entityItems.computeIfAbsent(location, l -> handler.getEntityItem(l.clone().add(0.5, 1.0, 0.5), previewItems.get(0), false, false));

        List<Object> objects = new ArrayList<>();

        objects.add(handler.getItemSpawnPacket(entityItem));
        objects.add(handler.getItemMetaDataPacket(entityItem));

        droppedItemsSpawnPackets.put(location, objects);
        droppedItemsDestroyPackets.put(location, Collections.singletonList(handler.getItemDestroyPacket(entityItem)));

        // Keeps the current item if cycling has already changed it.
        item.putIfAbsent(location, previewItems.get(0));


        Map<Location, Object> hologramMap = new HashMap<>();

        // The stand shows the current item's name, or a space if none, with its height set to the
        // location's Y plus 1.5.
        hologramMap.put(location, handler.getEntityArmorStand(item.get(location) != null ? Objects.requireNonNull(item.get(location).getItemMeta()).getDisplayName() : " ", location.clone().add(0.5, 0, 0.5), location.getY() + 1.5));


        // Repeated calls for the same player and location add further maps, while lookups keep
        // using the first.
        if (hologram.containsKey(player)) {

            hologram.get(player).add(hologramMap);

        } else hologram.put(player, new LinkedList<>(Collections.singletonList(hologramMap)));

    }

    public Map<Location, List<Player>> getShownToPlayers() {
        return shownToPlayers;
    }

    /**
     * Allows duplicates and creates a list for locations outside the placed set.
     */
    public void addShownToPlayer(Location location, Player player) {

        if (shownToPlayers.containsKey(location)) {

            shownToPlayers.get(location).add(player);

        } else {

            shownToPlayers.put(location, new ArrayList<>());
            shownToPlayers.get(location).add(player);

        }

    }

    public INMSHandler getHandler() {
        return handler;
    }

    /**
     * These getters return the live maps, so changes made by callers affect the cached packets
     * held here.
     */
    public HashMap<Location, List<Object>> getDroppedItemsDestroyPackets() {
        return droppedItemsDestroyPackets;
    }

    public HashMap<Location, List<Object>> getDroppedItemsSpawnPackets() {
        return droppedItemsSpawnPackets;
    }

    public HashMap<Location, Object> getDroppedItems() {
        return entityItems;
    }

    public HashMap<Location, Object> getDroppedItemsNewMetaDataPackets() {
        return droppedItemsNewMetaDataPackets;
    }
}
