// Stand-in for the HologramPackets library's INMSHandler (no Minecraft server here): client-side
// armor stands, dropped items and lightning, built as packets and sent to single players.
package me.PM2.HologramPackets;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface INMSHandler {

	// Client-side armor stands; the returned object is the stand, getLivingEntity gives its Bukkit view.
	Object getEntityArmorStand(String name, Location location, double y);

	Object getEntityArmorStand(String name, Location location, double y, boolean arms);

	Object getEntityArmorStand(String name, Location location, double y, boolean arms, boolean small);

	Object getEntityArmorStand(String name, Location location, boolean small);

	LivingEntity getLivingEntity(Object stand);

	void setCustomName(Object stand, String name);

	void setCustomNameVisible(Object stand, boolean visible);

	void setInvisible(Object stand, boolean invisible);

	void setHeadPose(Object stand, float x, float y, float z);

	void setBodyPose(Object stand, float x, float y, float z);

	void setRightArmPose(Object stand, float x, float y, float z);

	void setLeftArmPose(Object stand, float x, float y, float z);

	void setRightLegPose(Object stand, float x, float y, float z);

	void setLeftLegPose(Object stand, float x, float y, float z);

	void teleport(Location location, Object stand);

	Object getSpawnPacket(LivingEntity entity);

	Object getPacketEntityMetadata(Object stand);

	Object getTeleportPacket(LivingEntity entity);

	Object getDestroyPacket(LivingEntity entity);

	// Equipment of a client-side stand or of any living entity.
	Object getPacketEntityEquipmentHead(Object entity, ItemStack item);

	Object getPacketEntityEquipmentHand(Object entity, ItemStack item);

	Object getPacketEntityEquipmentBody(Object entity, ItemStack item);

	Object getPacketEntityEquipmentLegs(Object entity, ItemStack item);

	Object getPacketEntityEquipmentBoots(Object entity, ItemStack item);

	// Client-side dropped items; with velocity the item pops out with a small random push.
	Object getEntityItem(Location location, ItemStack item, boolean gravity, boolean velocity);

	void changeItemTypePacket(Object entityItem, ItemStack item);

	Object getItemSpawnPacket(Object entityItem);

	Object getItemMetaDataPacket(Object entityItem);

	Object getItemVelocityPacket(Object entityItem);

	Object getItemDestroyPacket(Object entityItem);

	Object getLightningPacket(Location location);

	void sendPlayerHeadTexturePacket(Player player, Location location);

	void sendPacket(Player player, Object packet);

	void abortPipelineMonitoring(Player player);
}
