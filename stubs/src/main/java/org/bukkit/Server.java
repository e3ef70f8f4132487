// Stands in for the Bukkit API (not the real server): a server with one world, its online players,
// the loaded plugins and their commands, events, a scheduler ticked by hand, and a console. What
// players are sent is printed, one line each, without colour codes.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final File pluginsFolder;
	private final PrintStream out;
	private final World world = new World("world");
	private final List<Player> players = new ArrayList<Player>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, JavaPlugin> commandPlugins = new HashMap<String, JavaPlugin>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ConsoleCommandSender console = new ConsoleCommandSender();

	/** A server whose plugins keep their data in folder/plugins/<name>/, printing to out; it becomes Bukkit's server. */
	public Server(File folder, PrintStream out) {
		this.pluginsFolder = new File(folder, "plugins");
		this.out = out;
		Bukkit.setServer(this);
	}

	public String getVersion() {
		return "git-StandIn (MC: 1.12.2)";
	}

	public String getBukkitVersion() {
		return "1.12.2-R0.1-SNAPSHOT";
	}

	public PrintStream getOut() {
		return out;
	}

	/** Prints a line without its colour codes. */
	public void print(String line) {
		out.println(ChatColor.stripColor(line));
	}

	public List<World> getWorlds() {
		return Arrays.asList(world);
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	/** The online player of that name, ignoring case, or null. */
	public Player getPlayer(String name) {
		for(Player player : players) {
			if(player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	public Player getPlayer(UUID id) {
		for(Player player : players) {
			if(player.getUniqueId().equals(id)) {
				return player;
			}
		}
		return null;
	}

	public List<Player> getOnlinePlayers() {
		return new ArrayList<Player>(players);
	}

	/** A player joins, standing in the world at 0.5 64 0.5. */
	public Player join(String name) {
		Player player = new Player(name, new Location(world, 0.5, 64, 0.5));
		players.add(player);
		print(name + " joined the game");
		return player;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Inventory createInventory(Object holder, InventoryType type) {
		if(type == InventoryType.ANVIL) {
			return new AnvilInventory(holder);
		}
		return new Inventory(holder, type, type.getDefaultSize(), type.getDefaultTitle());
	}

	public Inventory createInventory(Object holder, int size, String title) {
		return new Inventory(holder, InventoryType.CHEST, size, title);
	}

	/** Sends the message to every player and the console. */
	public int broadcastMessage(String message) {
		return broadcast(message, null);
	}

	/** Sends the message to the players that have the permission (all when null) and the console. */
	public int broadcast(String message, String permission) {
		int reached = 0;
		for(Player player : players) {
			if(permission == null || player.hasPermission(permission)) {
				player.sendMessage(message);
				reached++;
			}
		}
		console.sendMessage(message);
		return reached;
	}

	/** Reads plugin.yml from a plugin jar or classes folder, creates its main class and registers its commands and aliases. */
	@SuppressWarnings("unchecked")
	public JavaPlugin loadPlugin(File source) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
		Map<String, Object> description;
		try(InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		JavaPlugin plugin = JavaPlugin.create(this, name, new File(pluginsFolder, name), loader, (String) description.get("main"));
		plugins.add(plugin);
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		if(declared != null) {
			for(Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
				List<String> labels = new ArrayList<String>(Arrays.asList(entry.getKey()));
				if(entry.getValue() != null && entry.getValue().get("aliases") instanceof List) {
					labels.addAll((List<String>) entry.getValue().get("aliases"));
				}
				for(String label : labels) {
					commandPlugins.put(label.toLowerCase(), plugin);
					commands.put(label.toLowerCase(), new Command(entry.getKey()));
				}
			}
		}
		return plugin;
	}

	public void enablePlugins() {
		for(JavaPlugin plugin : plugins) {
			try {
				plugin.onEnable();
			}
			catch(RuntimeException e) {
				print("Error occurred while enabling " + plugin.getName() + ": " + e);
				e.printStackTrace(out);
			}
		}
	}

	public void disablePlugins() {
		for(JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}

	/** One tick of the server: runs the scheduler's tasks that are due. */
	public void tick() {
		scheduler.tick();
	}

	/** Runs a command line (label first, no slash) for the sender; an unknown label or a plugin's exception is told. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" ");
		String label = words[0];
		JavaPlugin plugin = commandPlugins.get(label.toLowerCase());
		if(plugin == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			plugin.onCommand(sender, commands.get(label.toLowerCase()), label, Arrays.copyOfRange(words, 1, words.length));
		}
		catch(RuntimeException e) {
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
			print("Exception executing command '" + label + "' in plugin " + plugin.getName() + ": " + e);
			e.printStackTrace(out);
		}
		return true;
	}
}
