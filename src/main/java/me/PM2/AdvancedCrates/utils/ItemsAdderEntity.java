/*
 * Hides and restores a living entity's head slot for individual players. The constructor records
 * the current helmet and prebuilds two equipment packets through the NameTagAPI NMS handler, one
 * with air and one with that helmet. Each getter also sets the entity's real helmet to match
 * before returning its packet, and the send methods deliver it.
 */
package me.PM2.AdvancedCrates.utils;

import me.PM2.HologramPackets.INMSHandler;
import me.PM2.HologramPackets.Main.NameTagAPI;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemsAdderEntity {
    private INMSHandler handler;
    private LivingEntity livingEntity;
    /**
     * itemStack is the helmet captured at construction, and both packets stay fixed to it even if
     * the helmet later changes.
     */
    private ItemStack itemStack, airStack = new ItemStack(Material.AIR);
    private Object entity, hideSkinPacket, showSkinPacket;


    @SuppressWarnings("unused")
    public ItemsAdderEntity(Object entity){
        handler = NameTagAPI.getNMSHandler();
        this.entity = entity;
        // The argument must be a LivingEntity, or this cast throws.
        livingEntity = (LivingEntity) this.entity;

        itemStack = livingEntity.getEquipment().getHelmet();
        hideSkinPacket = handler.getPacketEntityEquipmentHead(livingEntity, airStack);
        showSkinPacket = handler.getPacketEntityEquipmentHead(livingEntity, itemStack);

    }

    public Object getHideSkinPacket() {
        // Only materials are compared, so the helmet is replaced with air just when it isn't air
        // already.
        if (livingEntity.getEquipment().getHelmet().getType() != airStack.getType()){
            livingEntity.getEquipment().setHelmet(new ItemStack(Material.AIR));
        }
        return hideSkinPacket;
    }

    public Object getShowSkinPacket() {
        if (livingEntity.getEquipment().getHelmet().getType() != itemStack.getType()){
            livingEntity.getEquipment().setHelmet(itemStack);
        }
        return showSkinPacket;
    }

    public void sendHidePacket(Player player){
        handler.sendPacket(player, getHideSkinPacket());
    }

    public void sendShowPacket(Player player){
        // A null or offline player gets no packet, but the helmet is still restored server-side.
        if (player != null && player.isOnline()) {
            handler.sendPacket(player, getShowSkinPacket());
        }else{
            getShowSkinPacket(); //restores the helmet without sending a packet
        }
    }
}
