// Stands in for the Bukkit API (not the real server): the base of a plugin's main class, with its
// server, data folder plugins/<name>/ and config.yml (the bundled one giving the defaults).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {

	private static Server loadingServer;
	private static String loadingName;
	private static File loadingFolder;
	private static URLClassLoader loadingLoader;

	private final Server server;
	private final String name;
	private final File dataFolder;
	private final URLClassLoader loader;
	private FileConfiguration config;

	/** Takes what create() set, so the plugin has them while its own fields are initialised. */
	public JavaPlugin() {
		server = loadingServer;
		name = loadingName;
		dataFolder = loadingFolder;
		loader = loadingLoader;
	}

	/** Creates the plugin's main class, read from the loader, as the server loads the plugin. */
	public static JavaPlugin create(Server server, String name, File dataFolder, URLClassLoader loader, String mainClass) throws ReflectiveOperationException {
		loadingServer = server;
		loadingName = name;
		loadingFolder = dataFolder;
		loadingLoader = loader;
		return (JavaPlugin) loader.loadClass(mainClass).getDeclaredConstructor().newInstance();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public String getName() {
		return name;
	}

	private File configFile() {
		return new File(dataFolder, "config.yml");
	}

	public FileConfiguration getConfig() {
		if(config == null) {
			reloadConfig();
		}
		return config;
	}

	/** Reads the config file and the bundled config.yml again. */
	public void reloadConfig() {
		URL bundled = loader.findResource("config.yml");
		try(InputStream defaults = bundled == null ? null : bundled.openStream()) {
			config = new FileConfiguration(configFile(), defaults);
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile());
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Copies the bundled config.yml to the data folder when no config file is there yet. */
	public void saveDefaultConfig() {
		URL bundled = loader.findResource("config.yml");
		if(!configFile().exists() && bundled != null) {
			dataFolder.mkdirs();
			try(InputStream in = bundled.openStream()) {
				Files.copy(in, configFile().toPath());
			}
			catch(IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
