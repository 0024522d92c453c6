// Bukkit API stand-in, not the real thing: a world, known by its name only.
package org.bukkit;

public class World {
	private final String name;

	public World(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
