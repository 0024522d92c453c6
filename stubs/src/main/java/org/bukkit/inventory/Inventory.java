// Bukkit API stand-in, not the real thing: a titled chest of slots; slots past its size are the player's own, empty, inventory.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class Inventory {
	private final ItemStack[] items;
	private final String name;
	private final List<Player> viewers = new ArrayList<Player>();

	public Inventory(int size, String name) {
		items = new ItemStack[size];
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Player> getViewers() {
		return viewers;
	}

	public void setItem(int slot, ItemStack item) {
		items[slot] = item;
	}

	public ItemStack getItem(int slot) {
		return slot < items.length ? items[slot] : null;
	}

	public String toString() {
		String s = "\"" + name + "\" (" + items.length + " slots)";
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				s += "\n  slot " + i + ": " + items[i];
			}
		}
		return s;
	}
}
