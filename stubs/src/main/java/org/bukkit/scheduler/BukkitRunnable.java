// Bukkit API stand-in, not the real thing: a task the plug-in schedules itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	public void runTaskTimer(Plugin plugin, long delay, long period) {
		Bukkit.getServer().getScheduler().add(plugin, this, delay, period);
	}

	public void cancel() {
		Bukkit.getServer().getScheduler().cancel(this);
	}
}
