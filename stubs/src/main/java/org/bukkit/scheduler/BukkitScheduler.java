// Stands in for the Bukkit API (not the real server): runs plugins' tasks a number of ticks later,
// as the server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final List<Object[]> tasks = new ArrayList<Object[]>();
	private long currentTick = 0;

	public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(new Object[] {plugin, task, currentTick + Math.max(1, delay)});
	}

	/** One tick: runs each task that is due, printing a task's exception and going on. */
	public void tick() {
		currentTick++;
		for(Object[] task : new ArrayList<Object[]>(tasks)) {
			if((Long) task[2] <= currentTick) {
				tasks.remove(task);
				try {
					((Runnable) task[1]).run();
				}
				catch(RuntimeException e) {
					Bukkit.getServer().print("Plugin " + ((JavaPlugin) task[0]).getName() + " generated an exception while executing task: " + e);
					e.printStackTrace(Bukkit.getServer().getOut());
				}
			}
		}
	}
}
