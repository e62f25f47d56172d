package org.bukkit.configuration;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A section over a map of keys to values, where a nested map is a subsection. Keys are taken
 * whole (no dotted paths). Getters with a default answer from this section alone; the others
 * fall back to the defaults' section of the same key, as in Bukkit.
 */
public class MemorySection implements ConfigurationSection {
	protected final Map<String, Object> map;
	protected MemorySection defaults;

	protected MemorySection(Map<String, Object> map, MemorySection defaults) {
		this.map = map;
		this.defaults = defaults;
	}

	protected Object get(String path) {
		Object v = map.get(path);
		return v == null && defaults != null ? defaults.get(path) : v;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public int getInt(String path, int def) {
		Object v = map.get(path);
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	public boolean getBoolean(String path, boolean def) {
		Object v = map.get(path);
		return v instanceof Boolean ? (Boolean) v : def;
	}

	public String getString(String path, String def) {
		Object v = map.get(path);
		return v != null ? v.toString() : def;
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object v = get(path);
		if (v instanceof List)
			for (Object o : (List<?>) v)
				if (o != null) list.add(o.toString());
		return list;
	}

	public Map<String, Object> getValues(boolean deep) {
		return new LinkedHashMap<String, Object>(map);
	}

	/** A section only in the defaults is created empty here, its getters falling back to them. */
	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		MemorySection d = defaults == null ? null : (MemorySection) defaults.getConfigurationSection(path);
		Object v = map.get(path);
		if (v == null && d != null) map.put(path, v = new LinkedHashMap<String, Object>());
		return v instanceof Map ? new MemorySection((Map<String, Object>) v, d) : null;
	}

	public ConfigurationSection createSection(String path, Map<?, ?> values) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> e : values.entrySet())
			m.put(e.getKey().toString(), e.getValue());
		map.put(path, m);
		return new MemorySection(m, null);
	}
}
