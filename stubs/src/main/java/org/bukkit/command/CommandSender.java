// Bukkit API stand-in, not the real thing: the console or a player.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
