package me.PM2.AdvancedCrates.listeners;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.gui.Menu;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.utils.Common;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Chat typed while a menu waits for input is that menu's input, and commands are blocked while
 * the player is opening a crate.
 */
public class ChatListener implements Listener {

    MonthlyCrate ac;

    public ChatListener(MonthlyCrate plugin) {
        ac = plugin;
    }

    /**
     * Runs first so no chat plugin sees the line. The menu handles it on the main thread; an
     * accepted value reopens the menu, anything else asks again.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onMenuInput(AsyncPlayerChatEvent e) {
        Menu menu = PlayerData.get(ac, e.getPlayer().getUniqueId()).getOpenMenu();
        if (menu == null || !menu.isInInputMenu())
            return;
        e.setCancelled(true);
        String input = e.getMessage();
        new BukkitRunnable() {
            @Override
            public void run() {
                if (!menu.isInInputMenu())
                    return;
                if (menu.handleInput(input, menu.getInputMenu().getOption())) {
                    menu.setInputMenu(null);
                    menu.openMenu();
                } else {
                    menu.getInputMenu().ask();
                }
            }
        }.runTask(ac);
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e) {
        if (!MonthlyCrate.PlayersOpeningCrate.contains(e.getPlayer()))
            return;
        e.setCancelled(true);
        if (ac.getMessages().get("BlockedCommandMessage") != null && !ac.getMessages().get("BlockedCommandMessage").equals(""))
            Common.tell(e.getPlayer(), ac.getMessages().get("BlockedCommandMessage"));
    }
}
