package org.bukkit.inventory.meta;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public interface ItemMeta {
	boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

	boolean hasEnchants();

	Map<Enchantment, Integer> getEnchants();
}
