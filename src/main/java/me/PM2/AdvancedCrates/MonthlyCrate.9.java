package me.PM2.AdvancedCrates;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.cratesHandler.CrateHandler;
import me.PM2.AdvancedCrates.cratesHandler.Pouch;
import me.PM2.AdvancedCrates.cratesHandler.PouchHandler;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.previeweditor.RewardPreviewDroppedItem;
import me.PM2.AdvancedCrates.rewards.GiveOutRewards;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.Utils;
import me.PM2.HologramPackets.INMSHandler;
import me.PM2.HologramPackets.Main.NameTagAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MonthlyCrate extends JavaPlugin {

	public static List<String> CrateNames = new ArrayList<>();
	private static CrateHandler crateHandler;
	private static PouchHandler pouchHandler;
	public static int howFarShownPackets = 50;

	private INMSHandler handler = NameTagAPI.getNMSHandler();
	//crate block locations waiting to be refreshed
	public static Set<Location> updateCrateBlocks = new HashSet<>();

	/**
	 * Gives all the rewards to the player
	 * @param giveoutRewards the rewards to hand out
	 */
	private void giveOutCrateRewards(GiveOutRewards giveoutRewards){
		// Cap on rewards handed out: crate size plus prize size, plus one more when the crate has
		// best prizes. Example: size 3, prize size 2, best prizes on gives 5.
		int maxRewards = giveoutRewards.getCrate().getSize() + giveoutRewards.getCrate().getPrizeSize() + (giveoutRewards.getCrate().hasBestPrizes() ? 1 : 0);

		// Only entered when there are more queued rewards than the cap, so the list is never empty
		// here and the loop gives out the first maxRewards entries.
		if(maxRewards < giveoutRewards.getRewards().size()){//make sure player don't get more rewards then you want them to get
			for(int i = 0; i < maxRewards; i++) {
				if(giveoutRewards.getRewards().isEmpty())//if there no rewards for player then give them random crate rewards
					giveoutRewards.getReward().giveReward(giveoutRewards.getPlayer(), giveoutRewards.getCrate(), giveoutRewards.getRandomNumber());//gives player rewards
				else//give player there rewards and make sure they get the amount of rewards they should of gotten
					giveoutRewards.getRewards().get(i).giveReward(giveoutRewards.getPlayer(), giveoutRewards.getCrate(), 0);
			}
		}else if(giveoutRewards.getRewards().isEmpty()){//if there no rewards for player then give them random crate rewards
			// An empty reward list falls back to the single reward drawn with the stored random
			// number; the listed rewards are given with 0 instead.
			giveoutRewards.getReward().giveReward(giveoutRewards.getPlayer(), giveoutRewards.getCrate(), giveoutRewards.getRandomNumber());//gives player rewards

		}else//give player all of their rewards
			for(Reward reward: giveoutRewards.getRewards())
				reward.giveReward(giveoutRewards.getPlayer(), giveoutRewards.getCrate(), 0);
	}

	/**
	 * If rewards havent been given out in 2 mins then remove from collection to be given out
	 * @param rewardSet collection to be given out
	 */
	private void cleanUpExpiredRewards(Set<GiveOutRewards> rewardSet){
		long curTime = System.currentTimeMillis();
		// Anything queued more than 120000 ms (2 minutes) ago counts as expired, measured against
		// one time read so every entry uses the same cutoff.
		List<GiveOutRewards> rewardsGiven = rewardSet.stream().filter((reward) -> curTime - reward.getTimeRewardWasSet() > 120000).collect(Collectors.toList());//rewards that have been waiting over 2 mins
		for(GiveOutRewards rewardToRemove: rewardsGiven){
			// A reward belongs to a pouch queue when it has a pouch, otherwise to its crate queue;
			// it is removed from the matching queue by its opening ID.
			if(rewardToRemove.getPouch() != null)
				rewardToRemove.getPouch().getRewardsGiveQueue().remove(rewardToRemove.getCrateOpeningID());
			else
				rewardToRemove.getCrate().getRewardsGiveQueue().remove(rewardToRemove.getCrateOpeningID());
		}
	}

	/**
	 * updates the blocks in set "updateCrateBlocks" where no crate is being opened, and removes updated locations and locations without a crate from the set
	 */
	public void updateCrateBlocks(){
		// Iterates over a snapshot so updateCrateBlocks can be removed from inside the loop
		// without a ConcurrentModificationException.
		Iterator<Location> looper = new ArrayList<>(updateCrateBlocks).iterator();
		List<Location> locationsToRemove = new ArrayList<>();
		while(looper.hasNext()){
			// Stays true only when no crate lists this location as placed; such locations are
			// dropped at the end. A location still being opened is kept and retried on a later
			// call.
			boolean add = true;
			final Location loc = looper.next();
			for(Crate cratetoCheck: crateHandler.getCratesSet()){
				if(cratetoCheck.getPlacedLocations().contains(loc)){//check to make sure the location hasn't been removed as a crate location
					if(!cratetoCheck.isCrateBeingOpenedAtLocation(loc)) {//only refresh the block when the crate isn't being opened there
						loc.getBlock().getState().update(true, true);
						updateCrateBlocks.remove(loc);
						// This continue only moves on to the next crate; the location is already
						// removed from the set, so add is left true and the later removeAll is a
						// no-op for it.
						continue;
					}
					add = false;
				}
			}
			if(add)
				locationsToRemove.add(loc);
		}
		updateCrateBlocks.removeAll(locationsToRemove);//drop locations that no longer belong to a crate
	}

	public Collection<Entity> getNearbyEntities(Location loc) {
		Collection<Entity> nearbyMobListPlayer = new ArrayList<>();
		// Older server versions lack the filtered getNearbyEntities overload, so every entity in
		// the cube is fetched and non-players are stripped afterwards.
		if (Utils.isVersionOld()) {
			// The box reaches howFarShownPackets blocks on each axis around the location, so with
			// 50 it is a 100x100x100 cube.
			nearbyMobListPlayer.addAll(loc.getWorld().getNearbyEntities(loc, MonthlyCrate.howFarShownPackets, MonthlyCrate.howFarShownPackets, MonthlyCrate.howFarShownPackets));
			List<Entity> removeNonPlayers = new ArrayList<>();
			for (Entity entity : nearbyMobListPlayer)
				if (!(entity instanceof Player))
					removeNonPlayers.add(entity);
			nearbyMobListPlayer.removeAll(removeNonPlayers);
		} else
			nearbyMobListPlayer.addAll(loc.getWorld().getNearbyEntities(loc, MonthlyCrate.howFarShownPackets, MonthlyCrate.howFarShownPackets, MonthlyCrate.howFarShownPackets, (e) -> e.getType() == EntityType.PLAYER));
		return nearbyMobListPlayer;
	}

	public void sendAllPackets(){
		filterOutPacketsForPlayers(crateHandler.getCratesSet());
		filterOutPacketsForPlayers(pouchHandler.getPouchSet());
	}

	/**
	 * Drains each crate's and pouch's pending delete packets and merges them per player so every
	 * player's packets are sent in one pass; objects of other types are ignored.
	 */
	public void filterOutPacketsForPlayers(Set<?> onCrateOrUpdateSet){
		Map<Player, List<Object>> mapPacketsToPlayers = new HashMap<>();
		for(Object o: onCrateOrUpdateSet) {
			if(o instanceof Crate) {
				Map<Player, List<Object>> packetsToBeSentToPlayers = new HashMap<>();//packets we are going to send out
				// Copied before clearing so the source map is empty for the next round while this
				// round still has the packets to send.
				packetsToBeSentToPlayers.putAll(((Crate) o).getDeletePacketForPlayer());
				((Crate) o).getDeletePacketForPlayer().clear();
				for(Player playerSendPacket: packetsToBeSentToPlayers.keySet()) {//loops through players
					if(!mapPacketsToPlayers.containsKey(playerSendPacket)) {
						// The first list seen for a player is reused as the merge target, so later
						// crates' packets are appended to that list itself.
						mapPacketsToPlayers.put(playerSendPacket, packetsToBeSentToPlayers.get(playerSendPacket));
						continue;
					}
					mapPacketsToPlayers.get(playerSendPacket).addAll(packetsToBeSentToPlayers.get(playerSendPacket));
				}
				continue;
			}
			if(o instanceof Pouch) {
				Map<Player, List<Object>> packetsToBeSentToPlayers = new HashMap<>();//packets we are going to send out
				packetsToBeSentToPlayers.putAll(((Pouch) o).getDeletePacketForPlayer());
				((Pouch) o).getDeletePacketForPlayer().clear();
				for(Player playerSendPacket: packetsToBeSentToPlayers.keySet()) {//loops through players
					if(!mapPacketsToPlayers.containsKey(playerSendPacket)) {
						mapPacketsToPlayers.put(playerSendPacket, packetsToBeSentToPlayers.get(playerSendPacket));
						continue;
					}
					mapPacketsToPlayers.get(playerSendPacket).addAll(packetsToBeSentToPlayers.get(playerSendPacket));
				}
			}
		}
		for(Player playerSendPacket: mapPacketsToPlayers.keySet())//send out packets to players
			mapPacketsToPlayers.get(playerSendPacket).forEach((p) -> handler.sendPacket(playerSendPacket, p));
	}

	public void updateCrateDroppedItemPreview(){
		for(Crate cratePreviewItemSpinning: crateHandler.getCratesSet()){
			if(!cratePreviewItemSpinning.isRewardsPreviewItemSpinning())
				continue;
			if(cratePreviewItemSpinning.getRewardPreviewItem() == null)
				cratePreviewItemSpinning.initializedRewardPreviewItem();
			RewardPreviewDroppedItem previewItem = cratePreviewItemSpinning.getRewardPreviewItem();
			// Advanced once per crate per call, not per location, so every placed copy of a crate
			// spins in step.
			previewItem.increment();//increment certain values to make dropped item spin
			for(Location location : cratePreviewItemSpinning.getPlacedLocations()){//loop through crate located holograms
				previewItem.updateItem(location);//update items with changes
				Collection<Entity> nearbyMobListPlayer = getNearbyEntities(location);
				List<Player> playersWhoCanSeeHolo = new ArrayList<>(), playersWhoCantSeeTheirHolo = new ArrayList<>(),
						playersWhoCanSeeHoloNeedsAnUpdate = new ArrayList<>();
				List<UUID> hiddenholoLocs = new ArrayList<>();
				if(cratePreviewItemSpinning.getHiddenHologramsLocations().size() > 0)
					for(UUID uuid: cratePreviewItemSpinning.getHiddenHologramsLocations().keySet())
						if(cratePreviewItemSpinning.getHiddenHologramsLocations().get(uuid).contains(location))
							hiddenholoLocs.add(uuid);
				List<Player> playersThatShouldntBeShown = new ArrayList<>();
				for (Entity entity : nearbyMobListPlayer) {

					//if the crate has holograms that are hidden check to make sure the user wants to see the hologram
					if (entity == null || !(entity instanceof Player) || !((Player) entity).isOnline())//make sure entity is an online player
						continue;
					Player p = ((Player) entity);
					// Every online player in range is recorded here, even those who hid the
					// hologram; the name is the reverse of its use, it lists who should keep their
					// entry in the shown set.
					playersThatShouldntBeShown.add(p);

					// A player already shown the item only needs an update, unless they have since
					// hidden this location, in which case it is taken down.
					if (previewItem.getShownToPlayers().containsKey(location) && previewItem.getShownToPlayers().get(location).contains(p)) {
						if (hiddenholoLocs.contains(p.getUniqueId())) {
							previewItem.hideFromPlayer(p, location);
							playersWhoCantSeeTheirHolo.add(p);
						} else
							playersWhoCanSeeHoloNeedsAnUpdate.add(p);
						continue;
					}
					// New viewers who hid this location are never added, so nothing is spawned for
					// them.
					if (hiddenholoLocs.contains(p.getUniqueId()))
						continue;
					playersWhoCanSeeHolo.add(p);
					previewItem.addShownToPlayer(location, p);
				}
				// Players still in the shown set but no longer in range are hidden, removed from
				// the set through the iterator and sent destroy packets.
				Iterator<Player> playersThatShouldntBeShownList = previewItem.getShownToPlayers().get(location).iterator();
				while(playersThatShouldntBeShownList.hasNext()){
					Player playerShouldntSee = playersThatShouldntBeShownList.next();
					if(playersThatShouldntBeShown.contains(playerShouldntSee))
						continue;
					previewItem.hideFromPlayer(playerShouldntSee, location);
					playersThatShouldntBeShownList.remove();
					playersWhoCantSeeTheirHolo.add(playerShouldntSee);
					previewItem.getDroppedItemsDestroyPackets().get(location).forEach((p)->handler.sendPacket(playerShouldntSee, p));//delete item from player's pov
				}
				playersWhoCanSeeHolo.forEach((p)->{//player can see hologram and needs one sent to them because it is in the player's view range
					// The hologram must be created before its show packet is read for this player.
					previewItem.createHologram(location, p);
					previewItem.getHologramShowPacket(location, p).forEach((packet) -> previewItem.getHandler().sendPacket(p, packet));//make hologram visible to player

					previewItem.getDroppedItemsSpawnPackets().get(location).forEach((packet)->handler.sendPacket(p, packet));//send item packets to player to show item
				});
				playersWhoCanSeeHoloNeedsAnUpdate.forEach((p)->{//hologram needs an update sent to player because it is in the player's view range
					// The hologram state is updated first so the update packet sent next carries
					// the new data.
					previewItem.updateHologram(location, p);//send updated data to player
					previewItem.getHandler().sendPacket(p, previewItem.getHologramUpdatePacket(location, p));//send updated data to player
					handler.sendPacket(p, previewItem.getDroppedItemsNewMetaDataPackets().get(location));//send update for dropped item to player
				});
				playersWhoCantSeeTheirHolo.forEach((p)-> {//remove hologram and item for players who hid them or left the view range
					// A hide packet can be null, so it is only sent when one exists; the dropped
					// item is destroyed either way.
					if (previewItem.getHologramHidePacket(location, p) != null)
						previewItem.getHandler().sendPacket(p, previewItem.getHologramHidePacket(location, p));//send hide packet to player
					previewItem.getDroppedItemsDestroyPackets().get(location).forEach((packet)->handler.sendPacket(p, packet));//delete item from player's pov
				});
			}
		}
	}

	public void clearCrateDroppedItemPreview(){
		for(Crate cratePreviewItemSpinning: crateHandler.getCratesSet()){
			if(!cratePreviewItemSpinning.isRewardsPreviewItemSpinning())
				continue;
			if(cratePreviewItemSpinning.getRewardPreviewItem() == null)
				cratePreviewItemSpinning.initializedRewardPreviewItem();
			RewardPreviewDroppedItem previewItem = cratePreviewItemSpinning.getRewardPreviewItem();
			previewItem.increment();//increment certain values to make dropped item spin
			for(Location location : cratePreviewItemSpinning.getPlacedLocations()){//loop through crate located holograms
				// Destroy packets are built once per location when only the dropped item exists,
				// so every player gets the same cached packets.
				if(previewItem.getDroppedItemsDestroyPackets().get(location) == null && previewItem.getDroppedItems().get(location) != null) {
					List<Object> newDestroyPackets = new ArrayList<>();
					newDestroyPackets.add(handler.getItemDestroyPacket(previewItem.getDroppedItems().get(location)));
					previewItem.getDroppedItemsDestroyPackets().put(location, newDestroyPackets);
				}
				// Sent to every online player, not just those in range, so nobody keeps a stale
				// item or hologram.
				Bukkit.getOnlinePlayers().forEach((p)-> {//hide hologram and dropped item from every online player
					if (previewItem.getHologramHidePacket(location, p) != null)
						previewItem.getHandler().sendPacket(p, previewItem.getHologramHidePacket(location, p));//send hide packet to player
					if (previewItem.getDroppedItemsDestroyPackets().get(location) != null)
						previewItem.getDroppedItemsDestroyPackets().get(location).forEach((packet)-> handler.sendPacket(p, packet));//send delete item packets to player to remove item
					else if (previewItem.getDroppedItems().get(location) != null) {
						List<Object> newDestroyPackets = new ArrayList<>();
						newDestroyPackets.add(handler.getItemDestroyPacket(previewItem.getDroppedItems().get(location)));
						previewItem.getDroppedItemsDestroyPackets().put(location, newDestroyPackets);
						handler.sendPacket(p, newDestroyPackets.get(0));
					}
				});
			}
		}
	}

	/**
	 * updates the key holograms showing each player's virtual keys
	 */
	public void updateKeyHolograms(){
		for(String crateName: CrateNames){
			final Crate crate = crateHandler.getCrate(crateName);//get crate
			if(crate == null)
				continue;
			List<Location> crateLoc = crate.getPlacedLocations();//locations the crate is placed at
			if (crateLoc == null || crateLoc.isEmpty())//if the crate isn't placed anywhere skip
				continue;
			for (Location loc : crateLoc) {//loops through placed crate locations
				for(Player player: Bukkit.getOnlinePlayers()){//check every online player
					// A player in another world has their holograms for this location destroyed
					// and forgotten, since the distance check below needs both in the same world.
					if(loc.getWorld() != player.getWorld()){//get rid of holograms if they have them and location is no longer relevant
						if(crate.getHolograms(player.getUniqueId(), loc) != null && !crate.getHolograms(player.getUniqueId(), loc).isEmpty()) {
							crate.getHolograms(player.getUniqueId(), loc).forEach((h) -> crate.getHandler().sendPacket(player, h.getDestroyPacket()));
							crate.removeHologramLoc(player.getUniqueId(), loc);
						}
						continue;
					}
					if(crate.getHiddenHologramsLocations().containsKey(player.getUniqueId())){
						// With a pending unhide entry, a hidden location is only torn down when it
						// is not also waiting to be unhidden.
						if(crate.getUnhideHologramLocations().containsKey(player.getUniqueId())){
							if(crate.getHiddenHologramsLocations().get(player.getUniqueId()).contains(loc) && !crate.getUnhideHologramLocations().get(player.getUniqueId()).contains(loc)){//hide holograms for crate
								crate.getHolograms(player.getUniqueId(), loc).forEach((h) -> crate.getHandler().sendPacket(player, h.getDestroyPacket()));
								crate.removeHologramLoc(player.getUniqueId(), loc);
							}
						} else {
							if(crate.getHiddenHologramsLocations().get(player.getUniqueId()).contains(loc)) {
								crate.getHolograms(player.getUniqueId(), loc).forEach((h) -> crate.getHandler().sendPacket(player, h.getDestroyPacket()));
								crate.removeHologramLoc(player.getUniqueId(), loc);
							}
						}
					}
					// Holograms are kept within 100 blocks of the crate; beyond that they are
					// destroyed and rebuilt once the player comes back.
					if(loc.distance(player.getLocation()) < 100){
						int keyAmount = 0;
						PlayerData data = PlayerData.get(getInstance(), player.getUniqueId());
						if(data != null)//find out keys a player owns
							keyAmount = data.getKeyAmount(crateName);
						if(crate.getUnhideHologramLocations().containsKey(player.getUniqueId())){
							// An unhide request on a hidden location rebuilds the holograms if
							// needed, then clears both the unhide and hidden markers so later
							// calls treat it as normal.
							if(crate.getUnhideHologramLocations().get(player.getUniqueId()).contains(loc) && crate.getHiddenHologramsLocations().get(player.getUniqueId()).contains(loc)){//unhide holograms for crate
								if(crate.getHolograms(player.getUniqueId(), loc) == null || crate.getHolograms(player.getUniqueId(), loc).isEmpty()) {
									// Placed 1.75 blocks above the crate block; the list is
									// reversed before storing to set the order the lines are kept
									// in.
									List packets = CustomHolgorams(loc.clone().add(0, 1.75, 0), player, crateName, keyAmount, handler);//create packets to send
									Collections.reverse(packets);
									crate.setHolograms(player.getUniqueId(), packets, loc);
								}
								crate.getUnhideHologramLocations().get(player.getUniqueId()).remove(loc);
								crate.getHiddenHologramsLocations().get(player.getUniqueId()).remove(loc);
								continue;
							}
						}
						// Missing holograms are built fresh unless the player hid this location;
						// existing ones only get their key count updated.
						if(crate.getHolograms(player.getUniqueId(), loc) == null || crate.getHolograms(player.getUniqueId(), loc).isEmpty()){
							if(crate.getHiddenHologramsLocations().containsKey(player.getUniqueId())){
								if(crate.getHiddenHologramsLocations().get(player.getUniqueId()).contains(loc))
									continue;
							}
							List packets = CustomHolgorams(loc.clone().add(0, 1.75, 0), player, crateName, keyAmount, handler);//create packets to send
							Collections.reverse(packets);
							crate.setHolograms(player.getUniqueId(), packets, loc);
						}else
							UpdateCustomVirtualKeys(loc, player, crate, keyAmount);
					}else {
						if (crate.getHolograms(player.getUniqueId(), loc) != null && !crate.getHolograms(player.getUniqueId(), loc).isEmpty()) {
							crate.getHolograms(player.getUniqueId(), loc).forEach((h) -> crate.getHandler().sendPacket(player, h.getDestroyPacket()));
							crate.removeHologramLoc(player.getUniqueId(), loc);
						}
					}
				}
			}
		}
	}
}
