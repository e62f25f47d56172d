package org.bukkit.plugin.java;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private PluginDescriptionFile description;
	private File dataFolder;
	private URL defaultConfig;
	private Logger logger;
	private FileConfiguration config;

	/** Called once by the server that loads the plugin, before onEnable. */
	public final void init(PluginDescriptionFile description, File dataFolder, URL defaultConfig, Logger logger) {
		this.description = description;
		this.dataFolder = dataFolder;
		this.defaultConfig = defaultConfig;
		this.logger = logger;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public final File getDataFolder() {
		return dataFolder;
	}

	public final PluginDescriptionFile getDescription() {
		return description;
	}

	/**
	 * Returns whatever logger init was given, where Bukkit's JavaPlugin gives each plugin its own
	 * logger that prefixes the plugin's name.
	 */
	public Logger getLogger() {
		return logger;
	}

	public FileConfiguration getConfig() {
		if (config == null) reloadConfig();
		return config;
	}

	/** Reads config.yml of the data folder, with the plugin's own config.yml as its defaults. */
	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		if (defaultConfig == null) return;
		try (InputStream in = defaultConfig.openStream()) {
			config.setDefaults(YamlConfiguration.loadConfiguration(in));
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not read the default config.yml", e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save config to " + new File(dataFolder, "config.yml"), e);
		}
	}
}
