/*
 * Defaults act as a read fallback, and with copyDefaults on, save adds their missing keys, nested
 * maps included, before writing.
 */
package org.bukkit.configuration.file;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	protected FileConfiguration(Map<String, Object> map) {
		super(map, null);
	}

	public FileConfigurationOptions options() {
		return options;
	}

	/**
	 * Null is accepted here, unlike Bukkit, which rejects null defaults.
	 */
	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	/** With copyDefaults on, every key of the defaults missing here is added before writing. */
	public void save(File file) throws IOException {
		if (options.copyDefaults() && defaults != null) merge(map, ((FileConfiguration) defaults).map);
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			w.write(saveToString());
		}
	}

	public abstract String saveToString();

	@SuppressWarnings("unchecked")
	private static Map<String, Object> merge(Map<String, Object> to, Map<String, Object> from) {
		for (Map.Entry<String, Object> e : from.entrySet()) {
			Object have = to.get(e.getKey()), add = e.getValue();
			if (add instanceof Map && (have == null || have instanceof Map))
				to.put(e.getKey(), merge(have == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) have, (Map<String, Object>) add));
			else if (have == null) to.put(e.getKey(), add);
		}
		return to;
	}
}
