/*
 * Drives the DamageCommand plugin on a server built over a fresh temporary folder, with its
 * printed output captured in out. Two players join before each test. Commands run either as a
 * player or, with a null sender, from the console, and each test compares the captured messages
 * and the target's health, which starts at 20.
 */
package me.jack.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DamageCommandTest {

	@TempDir
	File dir;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private JavaPlugin plugin;
	private Player steve;
	private Player alex;

	@BeforeEach
	void start() throws Exception {
		server = new Server(dir, new PrintStream(out, true, "UTF-8"));
		plugin = server.loadPlugin(new File("target/classes"));
		server.enablePlugins();
		steve = server.join("Steve");
		alex = server.join("Alex");
		// Drops the startup and join output so each test sees only its own messages.
		said();
	}

	/** What was printed since the last call. */
	private String said() throws Exception {
		String text = out.toString("UTF-8");
		out.reset();
		return text;
	}

	/**
	 * A null sender runs the command from the console instead of a player.
	 */
	private String damage(Player sender, String args) throws Exception {
		if(sender == null) {
			server.dispatchCommand(server.getConsoleSender(), "damage " + args);
		}
		else {
			sender.performCommand("damage " + args);
		}
		return said();
	}

	@Test
	void loadsFromItsPluginYmlAndWritesItsConfig() {
		assertTrue(plugin instanceof main);
		assertEquals("DamageCommand", plugin.getName());
		assertTrue(new File(dir, "plugins/DamageCommand/config.yml").exists());
	}

	@Test
	void playerDamagesAndHealsAnother() throws Exception {
		steve.setPermission("damage.damageall", true);
		// The lower-case name still finds the player, and the sender's message repeats the name as
		// typed; 20 - 5 leaves 15 health.
		assertEquals("[Alex] You were damaged by Steve!\n[Steve] You damaged alex!\n", damage(steve, "alex 5"));
		assertEquals(15, alex.getHealth());
		// A negative amount heals: 15 - (-3) = 18.
		damage(steve, "Alex -3");
		assertEquals(18, alex.getHealth());
	}

	@Test
	void consoleDamagesAPlayer() throws Exception {
		assertEquals("[Alex] You were damaged by CONSOLE!\n[CONSOLE] You damaged Alex!\n", damage(null, "Alex 4"));
		assertEquals(16, alex.getHealth());
	}

	@Test
	void reloadReadsTheEditedFileOnlyWhenGranted() throws Exception {
		File config = new File(dir, "plugins/DamageCommand/config.yml");
		String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		// The file changes before any reload, so the new sender text can only appear after a
		// reload that succeeds.
		Files.write(config.toPath(), text.replace("You damaged <player>!", "Hit <player>.").getBytes(StandardCharsets.UTF_8));
		// Without the node, and again with it set to false, the player is refused; the operator
		// below gets through.
		steve.performCommand("damagereload");
		steve.setPermission("damage.reload", false);
		steve.performCommand("damagereload");
		alex.setOp(true);
		alex.performCommand("damagereload");
		assertEquals("[Steve] You don't have permission to do that!\n[Steve] You don't have permission to do that!\n[Alex] DamageCommand config reloaded!\n", said());
		// The console damage now uses the reloaded text.
		assertTrue(damage(null, "Alex 1").endsWith("[CONSOLE] Hit Alex.\n"));
		steve.setPermission("damage.reload", true);
		steve.performCommand("damagereload");
		server.dispatchCommand(server.getConsoleSender(), "damagereload");
		assertEquals("[Steve] DamageCommand config reloaded!\n[CONSOLE] DamageCommand config reloaded!\n", said());
	}

	@Test
	void playerDamageRules() throws Exception {
		assertEquals("[Steve] You don't have permission to do that!\n", damage(steve, "Alex 5"));
		steve.setPermission("damage.damageall", false);
		assertEquals("[Steve] You don't have permission to do that!\n", damage(steve, "Alex 5"));
		alex.setOp(true);
		// An operator needs no node: 20 - 1 leaves 19.
		damage(alex, "Steve 1");
		assertEquals(19, steve.getHealth());
		steve.setPermission("damage.damageall", true);
		// 2.5 and x do not parse as whole numbers, and 21 is more than the 20 health, so all three
		// are refused and health stays 20.
		for(String amount : new String[] {"2.5", "x", "21"}) {
			assertEquals("[Steve] That amount is not valid!\n", damage(steve, "Alex " + amount));
		}
		assertEquals(20, alex.getHealth());
		damage(steve, "Alex 2");
		// At 18 health, -3 would give 21, outside the accepted range, while -2 brings health back
		// to exactly 20.
		assertEquals("[Steve] That amount is not valid!\n", damage(steve, "Alex -3"));
		damage(steve, "Alex -2");
		assertEquals(20, alex.getHealth());
		// Damage equal to the current health is allowed and leaves 0.
		damage(steve, "Alex 20");
		assertEquals(0, alex.getHealth());
		assertEquals("[Steve] That player is not online!\n[Steve] Usage: /damage <player> <damage>\n", damage(steve, "Herobrine 2"));
		assertEquals("[Steve] Usage: /damage <player> <damage>\n", damage(steve, "Alex"));
	}

	@Test
	void consoleDamageRules() throws Exception {
		assertEquals("[CONSOLE] That amount is not valid!\n", damage(null, "Alex 25"));
		assertEquals("[CONSOLE] That amount is not valid!\n", damage(null, "Alex two"));
		assertEquals("[CONSOLE] That player is not online!\n[CONSOLE] Usage: /damage <player> <damage>\n", damage(null, "Herobrine 2"));
		// Three arguments give only the usage reply from the console.
		assertEquals("[CONSOLE] Usage: /damage <player> <damage>\n", damage(null, "Alex 1 2"));
		assertEquals(20, alex.getHealth());
	}
}
