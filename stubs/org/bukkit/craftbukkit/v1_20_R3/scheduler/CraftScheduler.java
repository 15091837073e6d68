// Stand-in for CraftBukkit's scheduler (org.bukkit.craftbukkit.v1_20_R3.scheduler.CraftScheduler; no Minecraft server here).
package org.bukkit.craftbukkit.v1_20_R3.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs tasks by server tick. Sync and async tasks alike run on the thread that calls tick(), in
 * the order they fall due (then by id), so a run is repeatable. A task scheduled with delay d
 * during tick t runs at tick t + max(d, 1).
 */
public class CraftScheduler implements BukkitScheduler {
	private final List<CraftTask> tasks = new ArrayList<>();
	private int ids = 1;
	private long currentTick;

	public synchronized long getCurrentTick() {
		return currentTick;
	}

	/** One server tick: runs every task that is due. */
	public void tick() {
		List<CraftTask> due = new ArrayList<>();
		synchronized (this) {
			currentTick++;
			for (CraftTask task : tasks) if (task.nextRun <= currentTick) due.add(task);
			due.sort((a, b) -> a.nextRun != b.nextRun ? Long.compare(a.nextRun, b.nextRun) : Integer.compare(a.id, b.id));
		}
		for (CraftTask task : due) {
			if (task.cancelled) continue;
			try {
				task.runnable.run();
			} catch (Throwable ex) {
				String owner = task.plugin == null ? "the server" : task.plugin.getDescription().getFullName();
				Bukkit.getLogger().log(Level.WARNING, "Task #" + task.id + " for " + owner + " generated an exception", ex);
			}
			synchronized (this) {
				if (task.period > 0 && !task.cancelled) task.nextRun = currentTick + task.period;
				else {
					task.cancelled = true;
					tasks.remove(task);
				}
			}
		}
	}

	/**
	 * No plugin check is made, so a null or disabled plugin is accepted here, while CraftBukkit
	 * throws for either.
	 */
	private synchronized CraftTask handle(Plugin plugin, Runnable runnable, long delay, long period) {
		if (runnable == null) throw new IllegalArgumentException("Task cannot be null");
		// A period of zero or less runs the task once here, while CraftBukkit turns a period of 0
		// into 1, so that such a task repeats every tick.
		CraftTask task = new CraftTask(ids++, plugin, runnable, period <= 0 ? -1 : period);
		task.nextRun = currentTick + Math.max(delay, 0);
		tasks.add(task);
		return task;
	}

	@Override
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return runTaskTimer(plugin, task, delay, period).getTaskId();
	}

	@Override
	public int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return runTaskTimerAsynchronously(plugin, task, delay, period).getTaskId();
	}

	@Override
	public synchronized void cancelTask(int taskId) {
		for (CraftTask task : tasks) {
			if (task.id == taskId) {
				task.cancel();
				return;
			}
		}
	}

	@Override
	public synchronized void cancelTasks(Plugin plugin) {
		for (CraftTask task : new ArrayList<>(tasks)) if (task.plugin == plugin) task.cancel();
	}

	@Override
	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return handle(plugin, task, 0L, -1L);
	}

	@Override
	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
		return handle(plugin, task, 0L, -1L);
	}

	@Override
	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		return handle(plugin, task, delay, -1L);
	}

	@Override
	public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
		return handle(plugin, task, delay, -1L);
	}

	@Override
	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		return handle(plugin, task, delay, period);
	}

	@Override
	public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
		return handle(plugin, task, delay, period);
	}

	private class CraftTask implements BukkitTask {
		final int id;
		final Plugin plugin;
		final Runnable runnable;
		final long period;
		long nextRun;
		volatile boolean cancelled;

		CraftTask(int id, Plugin plugin, Runnable runnable, long period) {
			this.id = id;
			this.plugin = plugin;
			this.runnable = runnable;
			this.period = period;
		}

		@Override
		public int getTaskId() {
			return id;
		}

		@Override
		public void cancel() {
			synchronized (CraftScheduler.this) {
				cancelled = true;
				tasks.remove(this);
			}
		}
	}
}
