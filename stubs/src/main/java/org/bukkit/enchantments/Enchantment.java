package org.bukkit.enchantments;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
import java.util.HashMap;
import java.util.Map;

public class Enchantment {
	private static final Map<Integer, Enchantment> byId = new HashMap<Integer, Enchantment>();
	private final int id;

	private Enchantment(int id) {
		this.id = id;
	}

	@Deprecated
	public int getId() {
		return id;
	}

	/** One instance per id, so enchantments compare by identity as map keys. */
	@Deprecated
	public static synchronized Enchantment getById(int id) {
		if (!byId.containsKey(id)) byId.put(id, new Enchantment(id));
		return byId.get(id);
	}
}
