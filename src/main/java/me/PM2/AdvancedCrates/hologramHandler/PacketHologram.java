/*
 * Wraps a client-side armor stand built through an INMSHandler and keeps the packets that show,
 * equip, move and remove it for individual players. Each constructor creates the stand, captures a
 * weak reference to its living entity, then builds the spawn, metadata and destroy packets in that
 * order and registers the entity in MonthlyCrate.allFakeEntities. A "small" flag makes the stand
 * sit 0.99 blocks lower on 1.19_R3 and newer, both at creation and in teleport(). sendAllPackets
 * replays the cached packets to one player, choosing between the first metadata snapshot and the
 * current one.
 */
package me.PM2.AdvancedCrates.hologramHandler;

import de.tr7zw.advancedcrates.nbtapi.utils.MinecraftVersion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.HologramPackets.INMSHandler;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class PacketHologram {

    /**
     * Handler-specific armor stand object; every pose, name, visibility and equipment call is
     * passed this object.
     */
    private Object hologram;
    private ItemStack itemInHand;
    private ItemStack itemOnHead;
    private String name;
    private Reward reward;
    private Location loc;
    /**
     * Held weakly so this wrapper alone does not keep the entity reachable; get() returns null
     * once it has been collected.
     */
    private WeakReference<LivingEntity> livingEntity;
    private Object entityLiving;
    INMSHandler handler;

    //Packets

    private Object spawnPacket = null;
    /**
     * Equipment packets are sent in list order by sendAllPackets; the createEquipmentPacket
     * variants replace the whole list with one packet.
     */
    private List<Object> equipmentPacket = new ArrayList<>();
    private Object metadataPacket = null;
    /**
     * Metadata as it stood right after construction, so a fresh spawn can show the initial state
     * even after metadataPacket is rebuilt.
     */
    private Object originalMetadataPacket = null;
    private Object destroyPacket = null;
    private Object teleportPacket = null;
    private boolean timeToDestroy = false;
    private boolean small = false;

    /**
     * A non-empty name marks the stand small; on 1.19_R3 and newer both the spawn location and the
     * head height drop by 0.99, e.g. head 65.0 becomes 64.01. The three floats are passed to
     * setRightArmPose before any packet is built, so the pose is part of the captured metadata.
     */
    public PacketHologram(String name, Location loc, double head, INMSHandler handler, float right, float left, float tipping) {
        if(name.length() > 0)setSmall(true);

        this.handler = handler;
        this.name = name;
        this.loc = loc;
        hologram = handler.getEntityArmorStand(name, small && MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R3) ? loc.clone().add(0, -0.99, 0) : loc, small && MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R3) ? (head - 0.99) : head);
        handler.setRightArmPose(hologram, right, left, tipping);
        livingEntity = new WeakReference<>(handler.getLivingEntity(hologram));
        createSpawnPacket();
        createMetadataPacket();
        createDestroyPacket();
        // Must follow createMetadataPacket, otherwise the snapshot would be null.
        originalMetadataPacket = metadataPacket;
        MonthlyCrate.allFakeEntities.add(livingEntity.get());
    }

    /**
     * Same flow as above without an arm pose; the handler receives true as its extra argument.
     */
    public PacketHologram(String name, Location loc, double head, INMSHandler handler) {
        if(name.length() > 0)setSmall(true);

        this.handler = handler;
        this.name = name;
        this.loc = loc;
        hologram = handler.getEntityArmorStand(name, small && MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R3) ? loc.clone().add(0, -0.99, 0) : loc, small && MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R3) ? (head - 0.99) : head, true);
        livingEntity = new WeakReference<>(handler.getLivingEntity(hologram));
        createSpawnPacket();
        createMetadataPacket();
        createDestroyPacket();
        originalMetadataPacket = metadataPacket;
        MonthlyCrate.allFakeEntities.add(livingEntity.get());
    }

    /**
     * Same flow, with the item flag passed through to the handler instead of a fixed true.
     */
    public PacketHologram(String name, Location loc, double head, INMSHandler handler, boolean item) {
        if(name.length() > 0)setSmall(true);

        this.handler = handler;
        this.name = name;
        this.loc = loc;
        hologram = handler.getEntityArmorStand(name, small && MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R3) ? loc.clone().add(0, -0.99, 0) : loc, small && MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R3) ? (head - 0.99) : head, item);
        livingEntity = new WeakReference<>(handler.getLivingEntity(hologram));
        createSpawnPacket();
        createMetadataPacket();
        createDestroyPacket();
        originalMetadataPacket = metadataPacket;
        MonthlyCrate.allFakeEntities.add(livingEntity.get());
    }

    /**
     * Small is set only when head is true, and the head height comes from loc.getY(). In the else
     * branch small is still false, so both conditional expressions resolve to loc and loc.getY()
     * unchanged.
     */
    public PacketHologram(String name, Location loc, INMSHandler handler, boolean head) {
        this.handler = handler;
        this.name = name;
        this.loc = loc;
        if(head) {
            setSmall(true);
            hologram = handler.getEntityArmorStand(name, small && MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R3) ? loc.clone().add(0, -0.99, 0) : loc, small && MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R3) ? (loc.getY() - 0.99) : loc.getY(), true);
        } else hologram = handler.getEntityArmorStand(name, small && MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R3) ? loc.clone().add(0, -0.99, 0) : loc, small && MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R3) ? (loc.getY() - 0.99) : loc.getY());
        livingEntity = new WeakReference<>(handler.getLivingEntity(hologram));
        createSpawnPacket();
        createMetadataPacket();
        createDestroyPacket();
        originalMetadataPacket = metadataPacket;
        MonthlyCrate.allFakeEntities.add(livingEntity.get());
    }


    /**
     * Like the previous constructor, but a head stand also forwards item plus true to the handler;
     * the non-head branch ignores item.
     */
    public PacketHologram(String name, Location loc, INMSHandler handler, boolean head, boolean item) {
        this.handler = handler;
        this.name = name;
        this.loc = loc;
        if(head) {
            setSmall(true);
            hologram = handler.getEntityArmorStand(name, small && MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R3) ? loc.clone().add(0, -0.99, 0) : loc, small && MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R3) ? (loc.getY() - 0.99) : loc.getY(), item,true);
        } else hologram = handler.getEntityArmorStand(name, small && MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R3) ? loc.clone().add(0, -0.99, 0) : loc, small && MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R3) ? (loc.getY() - 0.99) : loc.getY());
        livingEntity = new WeakReference<>(handler.getLivingEntity(hologram));
        createSpawnPacket();
        createMetadataPacket();
        createDestroyPacket();
        originalMetadataPacket = metadataPacket;
        MonthlyCrate.allFakeEntities.add(livingEntity.get());
    }

    public INMSHandler getHandler() {
        return handler;
    }

    public void setHandler(INMSHandler handler) {
        this.handler = handler;
    }

    /**
     * The stand receives the colorized text while name keeps the raw string. Setting small here
     * does not move the stand; it only changes where later teleport calls place it.
     */
    public void setCustomName(String s) {
        handler.setCustomName(hologram, Common.colorize(s));
        name = s;
        setSmall(true);
    }

    public Object getHologram() {
        return hologram;
    }

    public void setHologram(Object stand) {
        hologram = stand;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public void setItemInHand(ItemStack itemInHand) {
        this.itemInHand = itemInHand;
    }

    public ItemStack getItemOnHead() {
        return itemOnHead;
    }

    public void setItemOnHead(ItemStack itemOnHead) {
        this.itemOnHead = itemOnHead;
    }

    public void setInvisible(boolean b) {
        handler.setInvisible(hologram, b);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Reward getReward() {
        return reward;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }

    public Location getLocation() {
        return loc;
    }

    public void setLocation(Location loc) {
        this.loc = loc;
    }

    public LivingEntity getLivingEntity() {
        return livingEntity.get();
    }

    /**
     * The stand is moved to the lowered position on newer versions when small, yet loc stores the
     * unshifted target, so getLocation keeps reporting the caller's coordinates.
     */
    public void teleport(Location loc) {

        if(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R3) && small)handler.teleport(loc.clone().add(0, -0.99, 0), hologram);
        else handler.teleport(loc, hologram);
        setLocation(loc);
    }

    public void setLivingEntity(LivingEntity livingEntity) {
        this.livingEntity = new WeakReference<>(livingEntity);
    }

    public Object getEntityLiving() {
        return entityLiving;
    }

    public void setEntityLiving(Object entityLiving) {
        this.entityLiving = entityLiving;
    }

    public Object getSpawnPacket() {
        return spawnPacket;
    }

    /**
     * Built from the living entity, not the raw stand object; must be rebuilt after changes that
     * should show on a new spawn.
     */
    public void createSpawnPacket() {
        spawnPacket = handler.getSpawnPacket(livingEntity.get());
    }

    public void setSpawnPacket(Object spawnPacket) {
        this.spawnPacket = spawnPacket;
    }

    public Object getEquipmentPacket() {
        return equipmentPacket;
    }

    public void addEquipmentPacket(Object equipmentPacket) {
        this.equipmentPacket.add(equipmentPacket);
    }

    public void setEquipmentPacket(List<Object> equipmentPacket) {
        this.equipmentPacket = equipmentPacket;
    }

    /**
     * Clears any earlier equipment packet, so only the hand item is sent afterwards; also records
     * the item in itemInHand.
     */
    public void createEquipmentPacket(ItemStack is) {
        itemInHand = is;
        equipmentPacket.clear();
        equipmentPacket.add(handler.getPacketEntityEquipmentHand(hologram, is));
    }

    /**
     * Also replaces the whole list, dropping a hand packet added before; itemOnHead is left as it
     * is.
     */
    public void createEquipmentPacketHelmet(ItemStack is) {
        equipmentPacket.clear();
        equipmentPacket.add(handler.getPacketEntityEquipmentHead(hologram, is));
    }

    public void getShowHandsPacket() {
    }

    public void setShowHands(boolean state) {
    }

    /**
     * The createAndGet methods build a packet for one slot and return it without storing it;
     * callers send it themselves or keep it with addEquipmentPacket.
     */
    public Object createAndGetEquipmentPacketHand(ItemStack is) {
        return handler.getPacketEntityEquipmentHand(hologram, is);
    }

    public Object createAndGetEquipmentPacketHelmet(ItemStack is) {
        return handler.getPacketEntityEquipmentHead(hologram, is);
    }

    public Object createAndGetEquipmentPacketChest(ItemStack is) {
        return handler.getPacketEntityEquipmentBody(hologram, is);
    }

    public Object createAndGetEquipmentPacketLegs(ItemStack is) {
        return handler.getPacketEntityEquipmentLegs(hologram, is);
    }

    public Object createAndGetEquipmentPacketBoots(ItemStack is) {
        return handler.getPacketEntityEquipmentBoots(hologram, is);
    }

    public Object getMetadataPacket() {
        return metadataPacket;
    }

    /**
     * Reads the stand's current state, so call it after pose, name or visibility changes for them
     * to reach players.
     */
    public void createMetadataPacket() {
        metadataPacket = handler.getPacketEntityMetadata(hologram);
    }

    public void setMetadataPacket(Object metadataPacket) {
        this.metadataPacket = metadataPacket;
    }

    public void createDestroyPacket() {
        destroyPacket = handler.getDestroyPacket(livingEntity.get());
    }

    public Object getDestroyPacket() {
        return destroyPacket;
    }

    public void setDestroyPacket(Object destroyPacket) {
        this.destroyPacket = destroyPacket;
    }

    /**
     * Captures the entity's position when called; teleport() does not rebuild it, so call this
     * after moving if sendAllPackets should carry the new position.
     */
    public void createTeleportPacket() {
        teleportPacket = handler.getTeleportPacket(livingEntity.get());
    }

    public Object getTeleportPacket() {
        return teleportPacket;
    }

    public void setTeleportPacket(Object teleportPacket) {
        this.teleportPacket = teleportPacket;
    }

    /**
     * Removal is scheduled with runTask so it runs on the server's main thread in a later tick,
     * not on the calling thread.
     */
    public void removeEntity() {

        new BukkitRunnable() {
            @Override
            public void run() {
                livingEntity.get().remove();
            }
        }.runTask(MonthlyCrate.getInstance());
    }

    public void sendAllPackets(Player p) {
        sendAllPackets(p, false);
    }

    public void setRightArmPose(float x, float y, float z) {
        handler.setRightArmPose(hologram, x, y, z);
    }

    public void setLeftArmPose(float x, float y, float z) {
        handler.setLeftArmPose(hologram, x, y, z);
    }

    public void setLeftLegPose(float x, float y, float z) {
        handler.setLeftLegPose(hologram, x, y, z);
    }

    public void setRightLegPose(float x, float y, float z) {
        handler.setRightLegPose(hologram, x, y, z);
    }

    public void setBodyPose(float x, float y, float z) {
        handler.setBodyPose(hologram, x, y, z);
    }

    public void setHeadPose(float x, float y, float z) {
        handler.setHeadPose(hologram, x, y, z);
    }

    /**
     * With atSpawn the spawn packet goes first and the original metadata follows; without it no
     * spawn packet is sent and the current metadata is used. A null metadataPacket skips both
     * metadata variants. Equipment and then any teleport packet are sent in either case.
     */
    public void sendAllPackets(Player p, boolean atSpawn) {

        if (atSpawn && (spawnPacket != null))
            handler.sendPacket(p, spawnPacket);

        if (metadataPacket != null) {
            if (!atSpawn)
                handler.sendPacket(p, metadataPacket);
            else if (atSpawn)
                handler.sendPacket(p, originalMetadataPacket);
        }

        if (equipmentPacket != null && !equipmentPacket.isEmpty())
            equipmentPacket.iterator().forEachRemaining(e -> handler.sendPacket(p, e));

        if (teleportPacket != null)
            handler.sendPacket(p, teleportPacket);
    }

    /**
     * Sends whatever metadata is currently cached, without rebuilding it first.
     */
    public void sendMetaDataPacket(Player p) {
        handler.sendPacket(p, metadataPacket);
    }

    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    public boolean isTimeToDestroy() {
        return timeToDestroy;
    }

    public void setTimeToDestroy(boolean timeToDestroy) {
        this.timeToDestroy = timeToDestroy;
    }

    public Object getOriginalMetadataPacket() {
        return originalMetadataPacket;
    }

    public void setOriginalMetadataPacket(Object originalMetadataPacket) {
        this.originalMetadataPacket = originalMetadataPacket;
    }

    public void setCustomNameVisible(boolean b) {
        handler.setCustomNameVisible(hologram, b);
    }

    public boolean isSmall() {
        return small;
    }

    /**
     * Changing the flag does not move the stand; it only affects later teleport calls.
     */
    public void setSmall(boolean small) {
        this.small = small;
    }
}
