// Stand-in for the Bukkit API's org.bukkit.scheduler.BukkitTask (no Minecraft server here).
package org.bukkit.scheduler;

public interface BukkitTask {
	int getTaskId();
	void cancel();
}
