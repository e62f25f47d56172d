package org.bukkit.configuration;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
import java.util.List;
import java.util.Map;

public interface ConfigurationSection {
	boolean contains(String path);

	int getInt(String path, int def);

	boolean getBoolean(String path, boolean def);

	String getString(String path, String def);

	List<String> getStringList(String path);

	Map<String, Object> getValues(boolean deep);

	ConfigurationSection getConfigurationSection(String path);

	ConfigurationSection createSection(String path, Map<?, ?> map);
}
