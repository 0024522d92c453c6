// Stand-in for a Bukkit server (the host), not the real thing: it loads one plug-in jar, holds the world
// "world", players, Vault and a bank, and reads console lines. No blocks, no network, no game.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final Map<String, World> worlds = Collections.singletonMap("world", new World("world"));
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<Class<?>, RegisteredServiceProvider<?>>();
	private final List<Object[]> handlers = new ArrayList<Object[]>();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<String, Double> bank = new HashMap<String, Double>();
	private final CommandSender console = m -> System.out.println("console " + m);
	private JavaPlugin plugin;
	private String name;
	private Set<String> commands;
	private boolean enabled;

	public static void main(String[] args) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() });
		new Server().run(loader, new File("."), new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), !Arrays.asList(args).contains("--no-vault"));
	}

	public void run(ClassLoader loader, File dir, BufferedReader in, boolean vault) throws Exception {
		// Each run replaces the static server, whereas Bukkit's setServer refuses to set a second
		// one.
		Bukkit.server = this;
		if (vault) {
			plugins.put("Vault", new Plugin() {
			});
			services.put(Economy.class, new RegisteredServiceProvider<Economy>(new Economy() {
				public double getBalance(Player player) {
					return bank.getOrDefault(player.getName(), 0.0);
				}

				public void withdrawPlayer(Player player, double amount) {
					money(player.getName(), getBalance(player) - amount);
				}
			}));
		}
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
		name = yml.getString("name");
		commands = yml.getConfigurationSection("commands").getKeys(false);
		JavaPlugin.folder = new File(dir, "plugins/" + name);
		plugin = (JavaPlugin) loader.loadClass(yml.getString("main")).newInstance();
		plugins.put(name, plugin);
		enabled = true;
		plugin.onEnable();
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				handle(line.trim().split(" +"));
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
		disablePlugin(plugin);
	}

	private void handle(String[] w) throws Exception {
		if (w[0].startsWith("/")) {
			command(console, w, 0);
		} else if (w.length > 1 && w[1].startsWith("/")) {
			command(players.get(w[0]), w, 1);
		} else if (w[0].equals("join")) {
			players.put(w[1], new Player(w[1], Arrays.asList(w).subList(2, w.length), new Location(worlds.get("world"), 0, 64, 0)));
			System.out.println(w[1] + " joined");
		} else if (w[0].equals("money")) {
			if (w.length > 2) {
				money(w[1], Double.parseDouble(w[2]));
			} else {
				System.out.println(w[1] + " balance " + bank.getOrDefault(w[1], 0.0));
			}
		} else if (w[0].equals("click")) {
			Player p = players.get(w[1]);
			InventoryClickEvent e = new InventoryClickEvent(p, p.getOpenInventory(), Integer.parseInt(w[2]));
			callEvent(e);
			System.out.println(w[1] + " clicked " + e.getCurrentItem() + (e.isCancelled() ? ", cancelled" : ", allowed"));
		} else if (w[0].equals("fall")) {
			EntityDamageEvent e = new EntityDamageEvent(players.get(w[1]), EntityDamageEvent.DamageCause.FALL);
			callEvent(e);
			System.out.println(w[1] + " fell, damage " + (e.isCancelled() ? "cancelled" : "taken"));
		} else if (w[0].equals("tick")) {
			for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
				scheduler.tick();
			}
			System.out.println("tasks pending: " + scheduler.pending());
		} else if (!w[0].isEmpty()) {
			System.out.println("unknown line; see the README");
		}
	}

	private void command(CommandSender sender, String[] w, int at) {
		String label = w[at].substring(1);
		if (!commands.contains(label.toLowerCase())) {
			sender.sendMessage("Unknown command /" + label);
		} else if (!enabled) {
			sender.sendMessage("/" + label + " cannot run: " + name + " is disabled");
		} else {
			plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(w, at + 1, w.length));
		}
	}

	private void money(String player, double amount) {
		bank.put(player, amount);
		System.out.println(player + " balance " + amount);
	}

	/**
	 * Handlers run in registration order, with no priorities and no ignoreCancelled skipping,
	 * unlike Bukkit.
	 */
	private void callEvent(Event e) throws Exception {
		for (Object[] h : new ArrayList<Object[]>(handlers)) {
			Method m = (Method) h[2];
			if (m.getParameterTypes()[0].isInstance(e)) {
				m.invoke(h[1], e);
			}
		}
	}

	/**
	 * Returns this server itself, where Bukkit returns a separate PluginManager;
	 * getServicesManager does the same.
	 */
	public Server getPluginManager() {
		return this;
	}

	public Server getServicesManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) services.get(service);
	}

	public void registerEvents(Listener listener, Plugin owner) {
		for (Method m : listener.getClass().getMethods()) {
			if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) {
				handlers.add(new Object[] { owner, listener, m });
			}
		}
	}

	/**
	 * Only the one loaded plug-in can be disabled here and any other Plugin is ignored, whereas
	 * Bukkit disables whichever plug-in it is given.
	 */
	public void disablePlugin(Plugin p) {
		if (p == plugin && enabled) {
			enabled = false;
			plugin.onDisable();
			handlers.removeIf(h -> h[0] == p);
			scheduler.cancelTasks(p);
		}
	}
}
