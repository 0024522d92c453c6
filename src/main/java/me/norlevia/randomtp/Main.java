/*
 * Runs a paid random-teleport menu for players, opened by the rtp command and served through an
 * economy provider found at startup. The command checks permission and a per-player cooldown, then
 * showGUI builds a 27-slot chest menu with three priced radius options, optionally with an
 * animated border. The click handler matches that menu by its title, charges the player, teleports
 * them to random coordinates and records a cooldown and a short fall-damage grace period.
 * Cooldowns live in the delay map keyed by player UUID, are written to the config on disable and
 * reloaded on enable, where expired ones are dropped.
 */
package me.norlevia.randomtp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Registers itself as its own event listener in onEnable, so the two handlers below share the
 * fields with the command code.
 */
public class Main extends JavaPlugin implements Listener {
	
	/**
	 * Shared source of the random x and z teleport coordinates for all three radius options.
	 */
	private Random random = new Random();
	private World world;
	
	/**
	 * Set by setupEconomy and used unguarded by the click handler for balance checks and
	 * withdrawals.
	 */
	Economy econ = null;
	
	/**
	 * Cached copy of messages.prefix; the reload command refreshes it because reloadConfig alone
	 * would leave this stale value.
	 */
	String prefix = getConfig().getString("messages.prefix");
	
	/**
	 * Names of players teleported within the last 300 ticks; onPlayerFall consults it to decide
	 * whether fall damage may be cancelled.
	 */
	public ArrayList<String> antifall = new ArrayList<String>();
	public ArrayList<String> antimove = new ArrayList<String>();

	/**
	 * Player UUID string mapped to the epoch millisecond when that player's cooldown ends; an
	 * entry at or before now means no cooldown.
	 */
	Map<String, Long> delay = new HashMap<String, Long>();
	
	public void onEnable() {
		
		// Default config
		getConfig().options().copyDefaults(true);
		// copyDefaults merges bundled defaults into the loaded config, and saveDefaultConfig
		// writes config.yml only if it is missing.
		saveDefaultConfig();
		
		System.out.print("RandomTP has been enabled successfully!");
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		
		// Without an economy the plugin disables itself, because every teleport purchase calls
		// econ.
		if (!setupEconomy() ) {	
			getServer().getConsoleSender().sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "RandomTP " + ChatColor.DARK_GRAY + "➜ " + ChatColor.RED + "" + ChatColor.BOLD + "SetupEconomy FAILED -- You need Vault AND an Economy Plugin for this plugin to work");
            getServer().getPluginManager().disablePlugin(this);
		}
		
		if (getConfig().getConfigurationSection("Delay") != null) {
			for (String s : getConfig().getConfigurationSection("Delay").getValues(false).keySet()) {
				// Keys come from the shallow view of the Delay section and values from the deep
				// view; the cast needs each stored value to be a Long.
				delay.put(s, (Long) getConfig().getConfigurationSection("Delay").getValues(true).get(s));
			}
		}
		
		// Iterates over a copy of the keys so entries can be removed from delay without a
		// ConcurrentModificationException; expired ones are also cleared from the config.
		for (String s : new ArrayList<String>(delay.keySet())) {
			if (delay.get(s) <= System.currentTimeMillis()) {
				delay.remove(s);
				getConfig().set("Delay." + s, null);
			}
		}
		
	}
	
	public void onDisable() {
		// Every pending cooldown, expired or not, is written under Delay.<uuid> before saving;
		// expired ones are dropped on the next enable.
		if (!delay.isEmpty()) {
			for (String s : delay.keySet()) {
				getConfig().set("Delay." + s, delay.get(s));
			}
		}
		saveConfig();
		System.out.print("RandomTP has been disabled successfully!");
	}
	
	// Setup colours to work in the config
	String color(String s) {
        // Turns & colour codes from config strings into section-sign codes, e.g. &c becomes red.
        return ChatColor.translateAlternateColorCodes('&', s);
	}
	
	
	public World getWorld() {
		return world;
	}
	
	// Check if server has economy (Vault)
	boolean setupEconomy() {
        // Needs both the Vault plugin and a registered Economy service; failing either returns
        // false before econ is set.
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }
	
	// GUI
	public void showGUI(final Player p) {
		// Slots 0-8, 9-17 and 18-26 form the three rows; the title set here is also what the click
		// handler compares to recognise this menu.
		final Inventory inv = Bukkit.createInventory(null, 27, color(getConfig().getString("gui.title")));
		
		// Border 
		if (getConfig().getBoolean("gui.animation") == true) {
		// The border is rebuilt immediately and then every 2 ticks, each time with a random
		// durability from 0 to 15, until the player no longer views the menu.
		new BukkitRunnable() {
		@Override
		public void run() {
		if (!inv.getViewers().contains(p)) {
			cancel();
			return;
		}
		// Material.getMaterial looks the configured name up and returns null for an unknown name.
		ItemStack border = new ItemStack(Material.getMaterial(getConfig().getString("gui.items.border.material")), 1);
		ItemMeta meta = border.getItemMeta();
		// Each refresh draws a new durability from 0 to 15, which is what makes the border change
		// between runs.
		border.setDurability((short) new Random().nextInt(16));
		meta.setDisplayName(color(getConfig().getString("gui.items.border.display-name")));
		ArrayList<String> lore = new ArrayList<String>();
		for (String s : getConfig().getStringList("gui.items.border.lore")) {
			s = color(s);
			lore.add(s);
		}
		meta.setLore(lore);
		border.setItemMeta(meta);
		
		// Top row, bottom row and middle slots 9, 10, 12, 14, 16 and 17 take the border, leaving
		// 11, 13 and 15 free for the three options.
		for (int i = 0; i < 9; i++) {
			inv.setItem(i, border);
		}
		for (int i = 18; i < 27; i++) {
			inv.setItem(i, border);
		}
		
		inv.setItem(9, border);
		inv.setItem(10, border);
		inv.setItem(14, border);
		inv.setItem(12, border);
		inv.setItem(16, border);
		inv.setItem(17, border);
		}
		
		}.runTaskTimer(this, 0, 2);
		
		} else {
			// Same layout as the animated branch, but built once with the fixed durability from
			// gui.items.border.durability.
			ItemStack border = new ItemStack(Material.getMaterial(getConfig().getString("gui.items.border.material")), 1);
			ItemMeta meta = border.getItemMeta();
			border.setDurability((short) getConfig().getInt("gui.items.border.durability"));
			meta.setDisplayName(color(getConfig().getString("gui.items.border.display-name")));
			ArrayList<String> lore = new ArrayList<String>();
			for (String s : getConfig().getStringList("gui.items.border.lore")) {
				s = color(s);
				lore.add(s);
			}
			meta.setLore(lore);
			border.setItemMeta(meta);
			
			for (int i = 0; i < 9; i++) {
				inv.setItem(i, border);
			}
			for (int i = 18; i < 27; i++) {
				inv.setItem(i, border);
			}
			
			inv.setItem(9, border);
			inv.setItem(10, border);
			inv.setItem(14, border);
			inv.setItem(12, border);
			inv.setItem(16, border);
			inv.setItem(17, border);
		}
		
		// Small radius
		ItemStack small = new ItemStack(Material.getMaterial(getConfig().getString("gui.items.small.material")), 1);
		ItemMeta smallmeta = small.getItemMeta();
		small.setDurability((short) getConfig().getInt("gui.items.small.durability"));
		smallmeta.setDisplayName(color(getConfig().getString("gui.items.small.display-name")));
		ArrayList<String> smalllore = new ArrayList<String>();
		for (String s : getConfig().getStringList("gui.items.small.lore")) {
			s = color(s);
			smalllore.add(s);
		}
		smallmeta.setLore(smalllore);
		small.setItemMeta(smallmeta);
		
		// Medium radius
		ItemStack medium = new ItemStack(Material.getMaterial(getConfig().getString("gui.items.medium.material")), 1);
		ItemMeta mediummeta = medium.getItemMeta();
		medium.setDurability((short) getConfig().getInt("gui.items.medium.durability"));
		mediummeta.setDisplayName(color(getConfig().getString("gui.items.medium.display-name")));
		ArrayList<String> mediumlore = new ArrayList<String>();
		for (String s : getConfig().getStringList("gui.items.medium.lore")) {
			s = color(s);
			mediumlore.add(s);
		}
		mediummeta.setLore(mediumlore);
		medium.setItemMeta(mediummeta);
		
		// Large radius
		ItemStack large = new ItemStack(Material.getMaterial(getConfig().getString("gui.items.large.material")), 1);
		ItemMeta largemeta = large.getItemMeta();
		large.setDurability((short) getConfig().getInt("gui.items.large.durability"));
		largemeta.setDisplayName(color(getConfig().getString("gui.items.large.display-name")));
		ArrayList<String> largelore = new ArrayList<String>();
		for (String s : getConfig().getStringList("gui.items.large.lore")) {
			s = color(s);
			largelore.add(s);
		}
		largemeta.setLore(largelore);
		large.setItemMeta(largemeta);
		
		// These slot numbers must match the raw slots tested in onInventoryClickEvent.
		inv.setItem(11, small);
		inv.setItem(13, medium);
		inv.setItem(15, large);
		
		// Opening the menu last means it is fully filled before the player sees it.
		p.openInventory(inv);
	}
	
	/**
	 * Applies only to fall damage of players in antifall, and only cancels it while fall-teleport
	 * is true in the config.
	 */
	@EventHandler
	public void onPlayerFall(EntityDamageEvent e) {
		if (e.getEntity() instanceof Player) {
			Player p = (Player) e.getEntity();
			if (e.getCause() == EntityDamageEvent.DamageCause.FALL && antifall.contains(p.getName())) {
				
				if (getConfig().getBoolean("fall-teleport")) {
					e.setCancelled(true);
				} else {
					e.setCancelled(false);
				}
			} 
		}
	}
	
	// Handles clicks in the teleport GUI
	@EventHandler
	public void onInventoryClickEvent(InventoryClickEvent e) {
		final Player p = (Player) e.getWhoClicked();
		
		// Menus are matched by title alone, ignoring case, so any inventory with the same coloured
		// title is handled here.
		if (!(e.getInventory().getName().equalsIgnoreCase(color(getConfig().getString("gui.title"))))) {
			return;
		}
		
		// Cancel players from moving items
		if (e.getCurrentItem() == null || e.getCurrentItem().getItemMeta() == null) {
            return;
        }
		// Only clicks on a slot holding an item with meta get this far; such clicks are always
		// cancelled, including ones in the player's own inventory at raw slot 27 and above.
		e.setCancelled(true);
		
		// Raw slots 11, 13 and 15 are the small, medium and large options; each branch differs
		// only in the config keys it reads.
		if (e.getRawSlot() == 11) {
			
			int amount = getConfig().getInt("gui.distances.small.cost");
			int radius = getConfig().getInt("gui.distances.small.radius");
			// The cost is compared with the balance before withdrawing, so a player with exactly
			// the cost pays and is left at zero.
			if (econ.getBalance(p) >= amount) {
				p.closeInventory();
				p.playSound(p.getLocation(), Sound.ORB_PICKUP, 8, 8);
				econ.withdrawPlayer(p, amount);
				p.sendMessage(color(getConfig().getString("teleportation.messages.small")));
				// x and z each come from nextInt(radius), so they range from 0 to radius - 1 and
				// radius must be above zero; y is fixed at 125.
				Location location = new Location(Bukkit.getWorld(getConfig().getString("teleportation.world")), random.nextInt(radius), 125, random.nextInt(radius));
				// Added before the teleport so the landing fall is already covered by
				// onPlayerFall.
				antifall.add(p.getName());
				p.teleport(location);
				p.sendMessage(color(prefix + getConfig().getString("messages.randomtp")));
				
				if (getConfig().getBoolean("cooldown.enabled")) {
					// Cooldown is set only after a successful purchase; e.g. a cooldown.time of 60
					// ends it 60000 ms from now.
					delay.put(p.getUniqueId().toString(), System.currentTimeMillis() + 1000L * getConfig().getInt("cooldown.time"));
				}
				
				BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
				// After 300 ticks the name is removed, ending the fall-damage grace period for
				// that teleport.
				scheduler.scheduleSyncDelayedTask(this, new Runnable() {
				
				@Override
				public void run() {
					antifall.remove(p.getName());
				}
				}, 300L);
			} else {
				p.closeInventory();
				p.sendMessage(color(prefix + getConfig().getString("messages.not-enough-money")));
				p.playSound(p.getLocation(), Sound.ORB_PICKUP, 8, 8);
			}
		} else if (e.getRawSlot() == 13) {
			
			// Medium option, same flow as slot 11 with the medium config keys.
			int amount = getConfig().getInt("gui.distances.medium.cost");
			int radius = getConfig().getInt("gui.distances.medium.radius");
			if (econ.getBalance(p) >= amount) {
				p.closeInventory();
				p.playSound(p.getLocation(), Sound.ORB_PICKUP, 8, 8);
				econ.withdrawPlayer(p, amount);
				p.sendMessage(color(getConfig().getString("teleportation.messages.medium")));
				Location location = new Location(Bukkit.getWorld(getConfig().getString("teleportation.world")), random.nextInt(radius), 125, random.nextInt(radius));
				antifall.add(p.getName());
				p.teleport(location);
				p.sendMessage(color(prefix + getConfig().getString("messages.randomtp")));
				
				if (getConfig().getBoolean("cooldown.enabled")) {
					delay.put(p.getUniqueId().toString(), System.currentTimeMillis() + 1000L * getConfig().getInt("cooldown.time"));
				}
				
				BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
				scheduler.scheduleSyncDelayedTask(this, new Runnable() {
				
				@Override
				public void run() {
					antifall.remove(p.getName());
				}
				}, 300L);
			} else {
				p.closeInventory();
				p.sendMessage(color(prefix + getConfig().getString("messages.not-enough-money")));
				p.playSound(p.getLocation(), Sound.ORB_PICKUP, 8, 8);
			}
		} else if (e.getRawSlot() == 15) {
			
			// Large option, same flow as slot 11 with the large config keys.
			int amount = getConfig().getInt("gui.distances.large.cost");
			int radius = getConfig().getInt("gui.distances.large.radius");
			if (econ.getBalance(p) >= amount) {
				p.closeInventory();
				p.playSound(p.getLocation(), Sound.ORB_PICKUP, 8, 8);
				econ.withdrawPlayer(p, amount);
				p.sendMessage(color(getConfig().getString("teleportation.messages.large")));
				Location location = new Location(Bukkit.getWorld(getConfig().getString("teleportation.world")), random.nextInt(radius), 125, random.nextInt(radius));
				antifall.add(p.getName());
				p.teleport(location);
				p.sendMessage(color(prefix + getConfig().getString("messages.randomtp")));
				
				if (getConfig().getBoolean("cooldown.enabled")) {
					delay.put(p.getUniqueId().toString(), System.currentTimeMillis() + 1000L * getConfig().getInt("cooldown.time"));
				}
				
				BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
		        scheduler.scheduleSyncDelayedTask(this, new Runnable() {
		        	
					@Override
		            public void run() {
						antifall.remove(p.getName());
		            }
		        }, 300L);
			} else {
				p.closeInventory();
				p.sendMessage(color(prefix + getConfig().getString("messages.not-enough-money")));
				p.playSound(p.getLocation(), Sound.ORB_PICKUP, 8, 8);
			}
		} else if (e.getRawSlot() >= 0 && e.getRawSlot() < 27) {
			// Clicking any border slot cancels the teleportation
			p.closeInventory();
			// Reached for top-menu slots other than 11, 13 and 15, which hold border items; no
			// money is taken and no cooldown is set.
			p.playSound(p.getLocation(), Sound.ORB_PICKUP, 8, 8);
			p.sendMessage(color(prefix + getConfig().getString("messages.cancel-teleportation")));
		}
	}
	
	// Formats a remaining cooldown
	String time(long time) {
        // Whole units are split off by integer division and the remainders shown, e.g. 90061000 ms
        // gives 1 day(s), 1 hour(s), 1 min, 1 sec.
        long seconds = time / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        // The largest non-zero unit picks the format, so anything under a minute shows only
        // seconds and under one second shows 0 sec.
        if (days >= 1) {
            return String.format("%d day(s), %d hour(s), %d min, %d sec", days, hours - days * 24, minutes - hours * 60, seconds - minutes * 60);
        } else if (hours >= 1) {
            return String.format("%d hour(s), %d min %d sec", hours, minutes - hours * 60, seconds - minutes * 60);
        } else if (minutes >= 1) {
            return String.format("%d min, %d sec", minutes, seconds - minutes * 60);

        } else {
            return String.format("%d sec", seconds);
        }
    }

	
	/**
	 * Returns true for every rtp invocation so the server never prints usage; other commands
	 * return false.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("rtp")) {
			
			if (!(sender instanceof Player)) {
				sender.sendMessage(color(prefix +  getConfig().getString("messages.no-console")));
				return true;
			}
			Player p = (Player) sender;
			
			// Permissions
			if (p.hasPermission("randomtp.use") || p.hasPermission("randomtp.admin")) {
				
				// Normal command
				if (args.length == 0) {
					
					// An active cooldown blocks the menu; the remaining milliseconds are formatted
					// by time and substituted for %cooldown%.
					if (delay.containsKey(p.getUniqueId().toString()) && System.currentTimeMillis() < delay.get(p.getUniqueId().toString())) {
						p.playSound(p.getLocation(), Sound.ANVIL_LAND, 8, 8);
						p.sendMessage(color(prefix + getConfig().getString("messages.cooldown").replaceAll("%cooldown%", time(delay.get(p.getUniqueId().toString()) - System.currentTimeMillis()))));
					} else {
						p.playSound(p.getLocation(), Sound.ORB_PICKUP, 8, 8);
						p.sendMessage(color(prefix + getConfig().getString("messages.open-gui")));
						showGUI(p);
					}
				}
				
				// Reload
				else if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
					if (p.hasPermission("randomtp.admin")) {
						reloadConfig();
						// Re-read after reloadConfig because prefix is a cached field.
						prefix = getConfig().getString("messages.prefix");
						p.sendMessage(color(prefix + getConfig().getString("messages.reload")));
					} else {
						p.sendMessage(color(prefix + getConfig().getString("messages.no-permission")));
					}
				}
				
				// Clears the sender's cooldown
				else if (args.length == 1 && args[0].equalsIgnoreCase("clear")) {
					if (p.hasPermission("randomtp.admin")) {
						// Setting the end to the current time clears the cooldown, since the check
						// above needs now to be strictly before the stored value.
						delay.put(p.getUniqueId().toString(), System.currentTimeMillis());
						p.sendMessage(color(prefix + getConfig().getString("messages.delayclear")));
					} else {
						p.sendMessage(color(prefix + getConfig().getString("messages.no-permission")));
					}
				}
			
			} else {
				p.sendMessage(color(prefix + getConfig().getString("messages.no-permission")));
			}
			// Any other argument pattern falls through silently with no message.
			return true;
			
		}
		return false;
	}

}
