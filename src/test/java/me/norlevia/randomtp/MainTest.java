/*
 * Drives the plug-in end to end through Server, which reads script lines such as join, money,
 * click, fall, tick and /rtp and prints every message, sound, inventory and teleport to
 * System.out. run captures that output, and each test asserts on substrings or regexes of it.
 * Every test gets a fresh @TempDir as the server folder: config writes plugins/RandomTP/config.yml
 * before a run, and saved reads it back afterwards.
 */
package me.norlevia.randomtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
	@TempDir
	File dir;

	/**
	 * Steve joins with only randomtp.use and 1000 money, then runs /rtp so that the next click
	 * lands on the open GUI.
	 */
	static final String STEVE = "join Steve randomtp.use\nmoney Steve 1000\nSteve /rtp\n";

	String run(boolean vault, BufferedReader in) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Server and Player print through System.out; the finally block restores it even when the
		// run throws.
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			new Server().run(getClass().getClassLoader(), dir, in, vault);
		} finally {
			System.setOut(out);
		}
		return b.toString("UTF-8");
	}

	String run(String lines) throws Exception {
		return run(true, new BufferedReader(new StringReader(lines)));
	}

	YamlConfiguration saved() {
		return YamlConfiguration.loadConfiguration(new File(dir, "plugins/RandomTP/config.yml"));
	}

	void config(String yaml) throws IOException {
		File f = new File(dir, "plugins/RandomTP/config.yml");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), yaml.getBytes("UTF-8"));
	}

	static void has(String out, String... parts) {
		for (String p : parts) {
			assertTrue(out.contains(p), p + " missing in:\n" + out);
		}
	}

	@Test
	void enableWritesDefaultConfig() throws Exception {
		String out = run("");
		has(out, "RandomTP has been enabled successfully!");
		assertFalse(out.contains("FAILED"), out);
		// getKeys(true) includes nested paths, so every default key must have been written out.
		assertEquals(YamlConfiguration.loadConfiguration(new File("src/main/resources/config.yml")).getKeys(true), saved().getKeys(true));
	}

	@Test
	void enableWithoutVaultDisablesPlugin() throws Exception {
		String out = run(false, new BufferedReader(new StringReader("join Steve randomtp.use\nSteve /rtp")));
		has(out, "SetupEconomy FAILED", "RandomTP has been disabled successfully!", "Steve message /rtp cannot run: RandomTP is disabled");
		assertFalse(out.contains("opens"), out);
	}

	@Test
	void consoleIsRefused() throws Exception {
		has(run("/rtp"), "console §6[RandomTP] §cOnly players can use this command.");
	}

	@Test
	void playerWithoutPermissionIsRefused() throws Exception {
		String out = run("join Bob randomtp.other\nBob /rtp");
		has(out, "Bob message §6[RandomTP] §cYou do not have permission.");
		assertFalse(out.contains("opens"), out);
	}

	@Test
	void rtpOpensGui() throws Exception {
		String out = run(STEVE);
		has(out, "Steve sound ORB_PICKUP", "§7Choose a distance.", "opens \"§8Random Teleport\" (27 slots)",
				"slot 11: LEATHER_BOOTS:0 \"§aSmall\" [§7Up to 1000 blocks for $100]", "slot 13: IRON_BOOTS", "slot 15: DIAMOND_BOOTS");
		// 27 slots minus the 3 boot slots leaves 24 panes; split gives one piece more than there
		// are matches.
		assertEquals(24, out.split("STAINED_GLASS_PANE:7 \" \" \\[\\]").length - 1);
	}

	@Test
	void paidClickTeleports() throws Exception {
		String out = run(STEVE + "click Steve 11");
		has(out, "Steve closes the inventory", "Steve balance 900.0", "§7Teleporting up to 1000 blocks away...",
				"§aYou have been teleported to a random place.", "cancelled");
		Matcher m = Pattern.compile("Steve teleport world (\\d+)\\.0 125\\.0 (\\d+)\\.0").matcher(out);
		assertTrue(m.find(), out);
		assertTrue(Integer.parseInt(m.group(1)) < 1000 && Integer.parseInt(m.group(2)) < 1000, out);
	}

	@Test
	void mediumAndLargeChargeTheirOwnCostAndRadius() throws Exception {
		config("cooldown:\n  enabled: false\n");
		String out = run(STEVE + "click Steve 13\nSteve /rtp\nclick Steve 15\nSteve /rtp");
		// From 1000, Medium leaves 750 (cost 250) and Large then leaves 250 (cost 500).
		has(out, "balance 750.0", "up to 5000 blocks", "balance 250.0", "up to 10000 blocks");
		assertFalse(out.contains("teleport again"), out);
	}

	@Test
	void clickWithoutMoneyChargesNothing() throws Exception {
		String out = run(STEVE + "money Steve 50\nclick Steve 11\nSteve /rtp");
		has(out, "Steve closes the inventory", "§cYou do not have enough money.");
		assertFalse(out.contains("teleport ") || out.contains("balance -") || out.contains("teleport again"), out);
	}

	@Test
	void borderClickCancels() throws Exception {
		// The first click hits a pane and closes the GUI, so the second lands in Steve's own empty
		// inventory, which gives null and is not cancelled.
		String out = run(STEVE + "click Steve 0\nclick Steve 0");
		has(out, "Steve closes the inventory", "§cTeleportation cancelled.", "clicked STAINED_GLASS_PANE:7 \" \" [], cancelled",
				"clicked null, allowed");
	}

	@Test
	void cooldownBlocksRtp() throws Exception {
		String out = run(STEVE + "click Steve 11\nSteve /rtp");
		has(out, "Steve sound ANVIL_LAND");
		// Either text passes, since some milliseconds elapse between the click and the second
		// /rtp.
		assertTrue(out.matches("(?s).*§cYou can teleport again in (4 min, 59|5 min, 0) sec\\..*"), out);
		// 2592000 seconds is 30 days.
		config("cooldown:\n  time: 2592000\n");
		has(run(STEVE + "click Steve 11\nSteve /rtp"), "teleport again in ", " day(s)");
	}

	@Test
	void fallIsCancelledFor300Ticks() throws Exception {
		// A 300-tick delay set at tick 0 runs on the 300th tick() call, so the fall after 299
		// ticks is still cancelled and the next one is taken.
		String out = run(STEVE + "fall Steve\nclick Steve 11\ntick 299\nfall Steve\ntick\nfall Steve");
		assertTrue(out.matches("(?s).*taken.*cancelled.*cancelled.*taken.*"), out);
	}

	@Test
	void fallTeleportFalseLeavesDamage() throws Exception {
		config("fall-teleport: false\n");
		has(run(STEVE + "click Steve 11\nfall Steve"), "Steve fell, damage taken");
	}

	@Test
	void reloadRereadsConfigForAdminOnly() throws Exception {
		config("messages:\n  prefix: 'Old '\n");
		// The prefix is rewritten just as the reload line is read, so only a working reload shows
		// 'New '; Bob's refusal carries the new prefix too.
		String out = run(true, new BufferedReader(new StringReader("join Ann randomtp.admin\njoin Bob randomtp.use\nAnn /rtp reload\nBob /rtp reload")) {
			public String readLine() throws IOException {
				String line = super.readLine();
				if ("Ann /rtp reload".equals(line)) {
					config("messages:\n  prefix: 'New '\n");
				}
				return line;
			}
		});
		has(out, "Ann message New §aConfig reloaded.", "Bob message New §cYou do not have permission.");
	}

	@Test
	void clearEndsOwnCooldownForAdminOnly() throws Exception {
		// Ann's clear ends her cooldown, so she opens the GUI twice.
		String out = run("join Ann randomtp.admin\nmoney Ann 1000\nAnn /rtp\nclick Ann 11\nAnn /rtp clear\nAnn /rtp\n" + STEVE + "Steve /rtp clear");
		has(out, "Ann message §6[RandomTP] §aYour cooldown has been cleared.", "Steve message §6[RandomTP] §cYou do not have permission.");
		assertEquals(2, out.split("Ann opens").length - 1);
	}

	@Test
	void cooldownSurvivesRestart() throws Exception {
		run(STEVE + "click Steve 11\nstop");
		// The key is Steve's UUID, which Player.getUniqueId derives from the name alone, so the
		// next run finds it; the stored value must be later than the current time in milliseconds.
		assertTrue(saved().getLong("Delay.5627dd98-e6be-3c21-b8a8-e92344183641") > System.currentTimeMillis());
		has(run("join Steve randomtp.use\nSteve /rtp"), "teleport again in");
	}

	@Test
	void animationFillsBorderAfterATick() throws Exception {
		config("gui:\n  animation: true\n");
		// With animation on, the border stays empty until the first tick, so the first click finds
		// null and the click after the tick finds a pane of any colour.
		String out = run(STEVE + "click Steve 0\ntick\nclick Steve 0\ntick 2");
		has(out, "clicked null, allowed", "§cTeleportation cancelled.", "tasks pending: 0");
		assertTrue(out.matches("(?s).*clicked STAINED_GLASS_PANE:\\d+ \" \" \\[\\], cancelled.*"), out);
	}

	@Test
	void timeFormats() {
		Main main = new Main();
		// 90061000 ms = 86400000 + 3600000 + 60000 + 1000, one of each unit; 999 ms is under a
		// second.
		assertEquals("1 day(s), 1 hour(s), 1 min, 1 sec", main.time(90061000L));
		assertEquals("1 hour(s), 1 min 1 sec", main.time(3661000L));
		assertEquals("1 min, 1 sec", main.time(61000L));
		assertEquals("0 sec", main.time(999L));
	}
}
