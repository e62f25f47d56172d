package org.bukkit.configuration.file;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
public class FileConfigurationOptions {
	private boolean copyDefaults;

	public boolean copyDefaults() {
		return copyDefaults;
	}

	public FileConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}
}
