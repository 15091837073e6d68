package me.PM2.AdvancedCrates.listeners;

import de.tr7zw.advancedcrates.nbtapi.NBTItem;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.gui.Menu;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * The plugin's menus: clicks go to the open menu and never move items, preview items stay put,
 * and closing the inventory ends the menu. Keys can also be kept from being dropped.
 */
public class InventoryActionListener implements Listener {

    MonthlyCrate ac;

    public InventoryActionListener(MonthlyCrate plugin) {
        ac = plugin;
    }

    /**
     * The player's open menu when the view shows its inventory, else null.
     */
    Menu menuIn(HumanEntity who, InventoryView view) {
        Menu menu = PlayerData.get(ac, who.getUniqueId()).getOpenMenu();
        return menu != null && menu.getIb() != null && view.getTopInventory().equals(menu.getIb().getInventory()) ? menu : null;
    }

    @EventHandler
    public void onMenuClick(InventoryClickEvent e) {
        if (isPreview(e.getCurrentItem()) || isPreview(e.getCursor()))
            e.setCancelled(true);
        Menu menu = menuIn(e.getWhoClicked(), e.getView());
        if (menu == null)
            return;
        e.setCancelled(true);
        if (e.getRawSlot() >= 0 && e.getRawSlot() < e.getView().getTopInventory().getSize())
            menu.manageClick(e.getRawSlot());
    }

    @EventHandler
    public void onMenuDrag(InventoryDragEvent e) {
        if (menuIn(e.getWhoClicked(), e.getView()) != null)
            e.setCancelled(true);
    }

    /**
     * A menu waiting for chat input stays the open menu while its inventory is closed.
     */
    @EventHandler
    public void onMenuClose(InventoryCloseEvent e) {
        PlayerData data = PlayerData.get(ac, e.getPlayer().getUniqueId());
        if (data.getOpenMenu() != null && !data.getOpenMenu().isInInputMenu())
            data.setOpenMenu(null);
    }

    @EventHandler
    public void onKeyDrop(PlayerDropItemEvent e) {
        if (!(boolean) MonthlyCrate.defaultConfig.get("Cant_Drop_Key"))
            return;
        ItemStack item = e.getItemDrop().getItemStack();
        if (MonthlyCrate.getCratesHandler().getCratesSet().stream().anyMatch(crate -> crate.getKeyBuilder() != null
                && crate.getKeyBuilder().keyMatchesToStack(item, crate.isKeyNeedsNameMatch(), crate.isKeyNeedsLoreMatch(), crate.isKeyNeedsEnchantsMatch(), crate.isKeyNeedsNBTMatch())))
            e.setCancelled(true);
    }

    /**
     * Items shown in a reward preview carry the NBT tag AMC=Preview.
     */
    static boolean isPreview(ItemStack item) {
        return item != null && item.getType() != Material.AIR && "Preview".equals(new NBTItem(item).getString("AMC"));
    }
}
