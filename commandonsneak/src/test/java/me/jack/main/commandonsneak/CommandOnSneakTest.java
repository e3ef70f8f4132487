/*
 * Checks the CommandOnSneak plugin end to end. Each test builds a server over a fresh temporary
 * folder and captures its printed output in out. It loads the compiled plugin, joins a player,
 * then fires sneak events or runs /cmdonsneak and compares the captured lines and the written
 * config.yml.
 */
package me.jack.main.commandonsneak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandOnSneakTest {

	/**
	 * A new folder for every test, so a config.yml written by one test never reaches another.
	 */
	@TempDir
	File dir;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private File config;
	private Player steve;

	@BeforeEach
	void create() throws Exception {
		// No plugin exists yet at this point; since saveDefaultConfig keeps a file that is already
		// there, a config written before start() is the one the plugin uses.
		server = new Server(dir, new PrintStream(out, true, "UTF-8"));
		config = new File(dir, "plugins/CommandOnSneak/config.yml");
	}

	/** Loads and enables the plugin, after the test has written any config file of its own. */
	private JavaPlugin start() throws Exception {
		// Loads the compiled classes from the build folder, so they must be built before these
		// tests run.
		JavaPlugin plugin = server.loadPlugin(new File("target/classes"));
		server.enablePlugins();
		steve = server.join("Steve");
		// Drops the enable and join output, so each assertion sees only what its own action
		// printed.
		said();
		return plugin;
	}

	private void write(String yaml) throws Exception {
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), yaml.getBytes(StandardCharsets.UTF_8));
	}

	private String file() throws Exception {
		return new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
	}

	private String said() throws Exception {
		String text = out.toString("UTF-8");
		out.reset();
		return text;
	}

	private String sneak(boolean sneaking) throws Exception {
		server.getPluginManager().callEvent(new PlayerToggleSneakEvent(steve, sneaking));
		return said();
	}

	@Test
	void loadsFromItsPluginYmlAndWritesItsConfig() throws Exception {
		JavaPlugin plugin = start();
		assertTrue(plugin instanceof Main);
		assertEquals("CommandOnSneak", plugin.getName());
		assertTrue(file().contains("onsneak: \"me is sneaking\""));
	}

	@Test
	void sneakRunsTheOnsneakCommandAsThePlayer() throws Exception {
		// The sneak command is itself a cmdonsneak subcommand, so one sneak needs both the onsneak
		// node and the setnosneak node, and the reply shows the trailing space added after each
		// word.
		write("command:\n  onsneak: cmdonsneak setnosneak me waves\n");
		start();
		steve.setPermission("commandonsneak.onsneak", true);
		steve.setPermission("commandonsneak.setnosneak", true);
		assertEquals("[Steve] The stand-up command is now: me waves \n", sneak(true));
		// The stored value keeps that trailing space, which is why it appears quoted in the file.
		assertTrue(file().contains("nosneak: 'me waves '"));
	}

	@Test
	void unsneakRunsTheNosneakCommand() throws Exception {
		write("command:\n  nosneak: fly away\n");
		start();
		steve.setPermission("commandonsneak.nosneak", true);
		// fly is not a registered command, so the server's unknown-command reply shows that the
		// nosneak command ran.
		assertEquals("[Steve] Unknown command. Type \"/help\" for help.\n", sneak(false));
	}

	@Test
	void sneakingWithoutTheNodesRunsNothing() throws Exception {
		write("command:\n  onsneak: cmdonsneak\n  nosneak: cmdonsneak\n");
		start();
		assertEquals("[Steve] You may not run a command by sneaking!\n", sneak(true));
		assertEquals("[Steve] You may not run a command by standing up!\n", sneak(false));
		// An operator passes every permission check, so the bare cmdonsneak reaches the reply for
		// a missing subcommand.
		steve.setOp(true);
		assertTrue(sneak(true).contains("Command not known!"));
	}

	@Test
	void setonsneakStoresTheWordsAndTheNextSneakRunsThem() throws Exception {
		start();
		steve.setPermission("commandonsneak.setonsneak", true);
		steve.setPermission("commandonsneak.onsneak", true);
		steve.performCommand("cmdonsneak setonsneak cmdonsneak what now");
		assertEquals("[Steve] The sneak command is now: cmdonsneak what now \n", said());
		assertTrue(file().contains("onsneak: 'cmdonsneak what now '"));
		// The next sneak runs the stored words, and the unknown subcommand what gets the usage
		// reply.
		assertTrue(sneak(true).contains("Command not known!"));
	}

	@Test
	void setnosneakStoresTheWordsAndTheNextUnsneakRunsThem() throws Exception {
		start();
		steve.setPermission("commandonsneak.setnosneak", true);
		steve.setPermission("commandonsneak.nosneak", true);
		steve.performCommand("commandonsneak setnosneak fly away");
		assertEquals("[Steve] The stand-up command is now: fly away \n", said());
		assertTrue(file().contains("nosneak: 'fly away '"));
		assertTrue(sneak(false).contains("Unknown command"));
	}

	@Test
	void settingOrReloadingWithoutTheNodeIsRefused() throws Exception {
		start();
		steve.performCommand("cmdonsneak setonsneak fly");
		steve.performCommand("cmdonsneak setnosneak fly");
		steve.performCommand("cmdonsneak reload");
		assertEquals("[Steve] You may not set the sneak command!\n[Steve] You may not set the stand-up command!\n"
				+ "[Steve] You may not reload CommandOnSneak!\n", said());
		assertTrue(file().contains("onsneak: \"me is sneaking\""));
	}

	@Test
	void reloadReadsTheEditedFile() throws Exception {
		start();
		steve.setPermission("commandonsneak.reload", true);
		steve.setPermission("commandonsneak.onsneak", true);
		// Only edits the file on disk; the plugin sees the new onsneak command only after the
		// reload.
		write(file().replace("me is sneaking", "cmdonsneak"));
		steve.performCommand("commandonsneak reload");
		assertEquals("[Steve] CommandOnSneak config reloaded!\n", said());
		assertTrue(sneak(true).contains("Command not known!"));
		write(file().replace("\"cmdonsneak\"", "\"me is sneaking\""));
		// The console passes the reload check as well and reads the restored file.
		server.dispatchCommand(server.getConsoleSender(), "cmdonsneak reload");
		assertEquals("[CONSOLE] CommandOnSneak config reloaded!\n", said());
		assertTrue(sneak(true).contains("Unknown command"));
	}

	@Test
	void noOrAnUnknownArgumentIsNotKnown() throws Exception {
		start();
		steve.performCommand("cmdonsneak");
		steve.performCommand("cmdonsneak fly");
		// split gives one part more than there are replies: two replies make three parts.
		assertEquals(2, said().split("Command not known! Use /cmdonsneak <setonsneak/setnosneak>").length - 1);
	}

	@Test
	void wonderhudSetsTheWhKeysOnEnableAndReload() throws Exception {
		// Written before start(), because the plugin reads wonderhud only once, as it is built.
		write("wonderhud: true\n");
		start();
		assertTrue(file().contains("onsneak: wh show"));
		assertTrue(file().contains("reload: wh.*"));
		write(file().replace("wh show", "me sits"));
		steve.setPermission("wh.*", true);
		steve.performCommand("cmdonsneak reload");
		// The reload writes the wh keys again before reading the file, so the edited command is
		// replaced.
		assertTrue(file().contains("onsneak: wh show"));
	}
}
