/*
 * Keeps a scheduler task id, given at construction, so that the task can be cancelled later.
 */
package me.PM2.AdvancedCrates.utils;

import org.bukkit.Bukkit;

public class PreRepeatingTaskHelper {

	private final int taskID;

	public PreRepeatingTaskHelper(int taskID) {
		this.taskID = taskID;
	}

	public void cancel() {
		Bukkit.getScheduler().cancelTask(this.taskID);
	}
}
