// Stand-in for the Bukkit API's org.bukkit.scheduler.BukkitRunnable (no Minecraft server here).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Unlike Bukkit's class, offers no cancel or timer scheduling methods.
 */
public abstract class BukkitRunnable implements Runnable {
	private BukkitTask task;

	public synchronized BukkitTask runTask(Plugin plugin) {
		checkNotYetScheduled();
		return setupTask(Bukkit.getScheduler().runTask(plugin, this));
	}

	public synchronized BukkitTask runTaskAsynchronously(Plugin plugin) {
		checkNotYetScheduled();
		return setupTask(Bukkit.getScheduler().runTaskAsynchronously(plugin, this));
	}

	public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
		checkNotYetScheduled();
		return setupTask(Bukkit.getScheduler().runTaskLater(plugin, this, delay));
	}

	public synchronized BukkitTask runTaskLaterAsynchronously(Plugin plugin, long delay) {
		checkNotYetScheduled();
		return setupTask(Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, this, delay));
	}

	private void checkNotYetScheduled() {
		if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
	}

	private BukkitTask setupTask(BukkitTask task) {
		this.task = task;
		return task;
	}
}
