// Bukkit API stand-in, not the real thing: a player on the stand-in server, who prints what they see and hear.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player implements CommandSender {
	private final String name;
	private final List<String> permissions;
	private final Inventory own = new Inventory(36, "container.inventory");
	private Inventory open;
	private Location location;

	public Player(String name, List<String> permissions, Location location) {
		this.name = name;
		this.permissions = permissions;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Only names listed on the join line count here; Bukkit also grants permissions through op
	 * status, plugin.yml defaults and child nodes.
	 */
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public Location getLocation() {
		return location;
	}

	public Inventory getOpenInventory() {
		return open == null ? own : open;
	}

	public void sendMessage(String message) {
		show("message " + message);
	}

	public void playSound(Location at, Sound sound, float volume, float pitch) {
		show("sound " + sound);
	}

	public void openInventory(Inventory inventory) {
		getOpenInventory().getViewers().remove(this);
		open = inventory;
		open.getViewers().add(this);
		show("opens " + inventory);
	}

	public void closeInventory() {
		getOpenInventory().getViewers().remove(this);
		open = null;
		show("closes the inventory");
	}

	public void teleport(Location to) {
		location = to;
		show("teleport " + to);
	}

	private void show(String what) {
		System.out.println(name + " " + what);
	}
}
