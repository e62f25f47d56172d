package org.bukkit.configuration.file;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	private YamlConfiguration(Map<String, Object> map) {
		super(map);
	}

	@Override
	public String saveToString() {
		DumperOptions o = new DumperOptions();
		o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return map.isEmpty() ? "" : new Yaml(o).dump(map);
	}

	/** A missing file gives an empty configuration; an unreadable one is logged, then empty too. */
	public static YamlConfiguration loadConfiguration(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return loadConfiguration(in);
		} catch (IOException | RuntimeException e) {
			if (file.exists()) Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
			return new YamlConfiguration(new LinkedHashMap<String, Object>());
		}
	}

	@SuppressWarnings("unchecked")
	public static YamlConfiguration loadConfiguration(InputStream stream) {
		Object o = new Yaml().load(new InputStreamReader(stream, StandardCharsets.UTF_8));
		return new YamlConfiguration(o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>());
	}
}
