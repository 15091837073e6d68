// Stand-in for the HologramPackets library's packet handler for 1.20.4 servers (no Minecraft server
// here). A client-side armor stand is a stand-in ArmorStand that is never added to its world; a
// client-side dropped item is a plain object. Packets are snapshots that print as what they make the
// player see ("spawn #12 armor_stand at ...", "name #12 ...", "remove #12", ...) and go out through
// the player's connection, which shows them to the stand-in player.
package me.PM2.HologramPackets.v1_20_R3;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import me.PM2.HologramPackets.INMSHandler;

import net.minecraft.network.protocol.Packet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftArmorStand;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class NMSHandler implements INMSHandler {

	/** A client-side armor stand: its Bukkit view plus the poses sent with its metadata, in degrees. */
	private static final class Stand {
		final CraftArmorStand entity;
		final Map<String, float[]> poses = new LinkedHashMap<>();

		Stand(CraftArmorStand entity) {
			this.entity = entity;
		}
	}

	/** A client-side dropped item. */
	private static final class DroppedItem {
		final int id = CraftEntity.nextEntityId();
		final Location location;
		final Vector velocity;
		ItemStack item;

		DroppedItem(Location location, ItemStack item, Vector velocity) {
			this.location = location;
			this.item = item;
			this.velocity = velocity;
		}
	}

	/** A packet, fixed when built, printed as what it shows. */
	private record Shown(String text) implements Packet<Object> {
		@Override
		public String toString() {
			return text;
		}
	}

	@Override
	public Object getEntityArmorStand(String name, Location location, double y) {
		Location at = location.clone();
		at.setY(y);
		CraftArmorStand stand = new CraftArmorStand(at);
		stand.setVisible(false);
		stand.setGravity(false);
		Stand s = new Stand(stand);
		// The plug-in hands its hologram lines over with '&' colour codes.
		setCustomName(s, ChatColor.translateAlternateColorCodes('&', name));
		return s;
	}

	@Override
	public Object getEntityArmorStand(String name, Location location, double y, boolean arms) {
		Stand stand = (Stand) getEntityArmorStand(name, location, y);
		stand.entity.setArms(arms);
		return stand;
	}

	@Override
	public Object getEntityArmorStand(String name, Location location, double y, boolean arms, boolean small) {
		Stand stand = (Stand) getEntityArmorStand(name, location, y, arms);
		stand.entity.setSmall(small);
		return stand;
	}

	@Override
	public Object getEntityArmorStand(String name, Location location, boolean small) {
		Stand stand = (Stand) getEntityArmorStand(name, location, location.getY());
		stand.entity.setSmall(small);
		return stand;
	}

	@Override
	public LivingEntity getLivingEntity(Object stand) {
		return ((Stand) stand).entity;
	}

	@Override
	public void setCustomName(Object stand, String name) {
		((Stand) stand).entity.setCustomName(name);
		((Stand) stand).entity.setCustomNameVisible(name != null && !name.trim().isEmpty());
	}

	@Override
	public void setCustomNameVisible(Object stand, boolean visible) {
		((Stand) stand).entity.setCustomNameVisible(visible);
	}

	@Override
	public void setInvisible(Object stand, boolean invisible) {
		((Stand) stand).entity.setVisible(!invisible);
	}

	@Override
	public void setHeadPose(Object stand, float x, float y, float z) {
		((Stand) stand).poses.put("head", new float[]{x, y, z});
	}

	@Override
	public void setBodyPose(Object stand, float x, float y, float z) {
		((Stand) stand).poses.put("body", new float[]{x, y, z});
	}

	@Override
	public void setRightArmPose(Object stand, float x, float y, float z) {
		((Stand) stand).poses.put("right_arm", new float[]{x, y, z});
	}

	@Override
	public void setLeftArmPose(Object stand, float x, float y, float z) {
		((Stand) stand).poses.put("left_arm", new float[]{x, y, z});
	}

	@Override
	public void setRightLegPose(Object stand, float x, float y, float z) {
		((Stand) stand).poses.put("right_leg", new float[]{x, y, z});
	}

	@Override
	public void setLeftLegPose(Object stand, float x, float y, float z) {
		((Stand) stand).poses.put("left_leg", new float[]{x, y, z});
	}

	@Override
	public void teleport(Location location, Object stand) {
		((Stand) stand).entity.teleport(location);
	}

	@Override
	public Object getSpawnPacket(LivingEntity entity) {
		String name = entity.isCustomNameVisible() && entity.getCustomName() != null ? " name=\"" + ChatColor.stripColor(entity.getCustomName()) + "\"" : "";
		return new Shown("spawn #" + entity.getEntityId() + " " + entity.getType().name().toLowerCase(Locale.ROOT) + " at " + xyz(entity.getLocation()) + name);
	}

	@Override
	public Object getPacketEntityMetadata(Object stand) {
		Stand s = (Stand) stand;
		StringBuilder text = new StringBuilder("name #" + s.entity.getEntityId());
		text.append(s.entity.isCustomNameVisible() && s.entity.getCustomName() != null ? " \"" + ChatColor.stripColor(s.entity.getCustomName()) + "\"" : " hidden");
		s.poses.forEach((part, p) -> text.append(' ').append(part).append('=').append(p[0]).append(',').append(p[1]).append(',').append(p[2]));
		return new Shown(text.toString());
	}

	@Override
	public Object getTeleportPacket(LivingEntity entity) {
		return new Shown("move #" + entity.getEntityId() + " to " + xyz(entity.getLocation()));
	}

	@Override
	public Object getDestroyPacket(LivingEntity entity) {
		return new Shown("remove #" + entity.getEntityId());
	}

	private static Object equipment(Object entity, String slot, ItemStack item) {
		int id = entity instanceof Stand ? ((Stand) entity).entity.getEntityId() : ((Entity) entity).getEntityId();
		return new Shown("equip #" + id + " " + slot + "=" + (item == null ? "AIR" : item.getType().name()));
	}

	@Override
	public Object getPacketEntityEquipmentHead(Object entity, ItemStack item) {
		return equipment(entity, "head", item);
	}

	@Override
	public Object getPacketEntityEquipmentHand(Object entity, ItemStack item) {
		return equipment(entity, "hand", item);
	}

	@Override
	public Object getPacketEntityEquipmentBody(Object entity, ItemStack item) {
		return equipment(entity, "chest", item);
	}

	@Override
	public Object getPacketEntityEquipmentLegs(Object entity, ItemStack item) {
		return equipment(entity, "legs", item);
	}

	@Override
	public Object getPacketEntityEquipmentBoots(Object entity, ItemStack item) {
		return equipment(entity, "feet", item);
	}

	@Override
	public Object getEntityItem(Location location, ItemStack item, boolean gravity, boolean velocity) {
		ThreadLocalRandom r = ThreadLocalRandom.current();
		return new DroppedItem(location.clone(), item.clone(), velocity ? new Vector(r.nextDouble(-0.1, 0.1), 0.3, r.nextDouble(-0.1, 0.1)) : new Vector());
	}

	@Override
	public void changeItemTypePacket(Object entityItem, ItemStack item) {
		((DroppedItem) entityItem).item = item.clone();
	}

	@Override
	public Object getItemSpawnPacket(Object entityItem) {
		DroppedItem d = (DroppedItem) entityItem;
		return new Shown("spawn #" + d.id + " item at " + xyz(d.location));
	}

	@Override
	public Object getItemMetaDataPacket(Object entityItem) {
		DroppedItem d = (DroppedItem) entityItem;
		return new Shown("item #" + d.id + " " + CraftPlayer.describe(d.item));
	}

	@Override
	public Object getItemVelocityPacket(Object entityItem) {
		DroppedItem d = (DroppedItem) entityItem;
		return new Shown(String.format(Locale.ROOT, "velocity #%d %.2f,%.2f,%.2f", d.id, d.velocity.getX(), d.velocity.getY(), d.velocity.getZ()));
	}

	@Override
	public Object getItemDestroyPacket(Object entityItem) {
		return new Shown("remove #" + ((DroppedItem) entityItem).id);
	}

	@Override
	public Object getLightningPacket(Location location) {
		return new Shown("lightning at " + xyz(location));
	}

	@Override
	public void sendPlayerHeadTexturePacket(Player player, Location location) {
		sendPacket(player, new Shown("head texture at " + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ()));
	}

	/** Sent through the player's connection; a null packet sends nothing. */
	@Override
	public void sendPacket(Player player, Object packet) {
		if (packet != null) ((CraftPlayer) player).getHandle().c.b((Packet<?>) packet);
	}

	/** The stand-in players have no network pipeline, so no monitoring to stop. */
	@Override
	public void abortPipelineMonitoring(Player player) {
	}

	private static String xyz(Location l) {
		return String.format(Locale.ROOT, "%.2f,%.2f,%.2f", l.getX(), l.getY(), l.getZ());
	}
}
