// Stand-in for the Bukkit API's org.bukkit.event.Listener (no Minecraft server here).
package org.bukkit.event;

public interface Listener {
}
