// Bukkit API stand-in, not the real thing: the 1.8 item names that config.yml uses.
package org.bukkit;

public enum Material {
	STAINED_GLASS_PANE, LEATHER_BOOTS, IRON_BOOTS, DIAMOND_BOOTS;

	public static Material getMaterial(String name) {
		for (Material m : values()) {
			if (m.name().equals(name)) {
				return m;
			}
		}
		return null;
	}
}
