// Bukkit API stand-in, not the real thing: counts ticks and runs delayed and repeating tasks on them.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private long now;

	private static class Task {
		Plugin plugin;
		Runnable run;
		long next, period;
	}

	public void scheduleSyncDelayedTask(Plugin plugin, Runnable run, long delay) {
		add(plugin, run, delay, 0);
	}

	void add(Plugin plugin, Runnable run, long delay, long period) {
		Task t = new Task();
		t.plugin = plugin;
		t.run = run;
		t.next = now + Math.max(delay, 1);
		t.period = period;
		tasks.add(t);
	}

	/**
	 * Time advances only once per tick() call, not twenty ticks a second as on a Bukkit server.
	 */
	public void tick() {
		now++;
		for (Task t : new ArrayList<Task>(tasks)) {
			if (t.next <= now) {
				if (t.period > 0) {
					t.next += t.period;
				} else {
					tasks.remove(t);
				}
				t.run.run();
			}
		}
	}

	void cancel(Runnable run) {
		tasks.removeIf(t -> t.run == run);
	}

	public int pending() {
		return tasks.size();
	}

	public void cancelTasks(Plugin plugin) {
		tasks.removeIf(t -> t.plugin == plugin);
	}
}
