// Stand-in for the Bukkit API's org.bukkit.scheduler.BukkitTask (no Minecraft server here).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
	int getTaskId();
	Plugin getOwner();
	boolean isCancelled();
	void cancel();
}
