// Bukkit API stand-in, not the real thing: the 1.8 sounds the plug-in plays.
package org.bukkit;

public enum Sound {
	ORB_PICKUP, ANVIL_LAND
}
