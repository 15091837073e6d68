// Stand-in for the Bukkit API's org.bukkit.World (no Minecraft server here).
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
	String getName();
	Block getBlockAt(int x, int y, int z);
	Block getBlockAt(Location location);
	Chunk getChunkAt(int x, int z);
	Chunk getChunkAt(Location location);
	Location getSpawnLocation();
	List<Entity> getEntities();
	List<Player> getPlayers();
	Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);
	Collection<Entity> getNearbyEntities(Location location, double x, double y, double z, Predicate<Entity> filter);
	<T extends Entity> T spawn(Location location, Class<T> clazz);
	Entity spawnEntity(Location location, EntityType type);
	Item dropItem(Location location, ItemStack item);
	LightningStrike strikeLightningEffect(Location loc);
	void spawnParticle(Particle particle, Location location, int count);
	Spigot spigot();

	class Spigot {
		public LightningStrike strikeLightningEffect(Location loc, boolean isSilent) {
			throw new UnsupportedOperationException("Not supported yet.");
		}
	}
}
