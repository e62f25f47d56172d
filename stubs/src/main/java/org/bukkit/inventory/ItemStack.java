package org.bukkit.inventory;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	private final int amount;
	private final short durability;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this(type, 1, (short) 0);
	}

	public ItemStack(Material type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		durability = damage;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public short getDurability() {
		return durability;
	}

	/** Meta here holds enchantments only, so an item has meta when it has enchantments. */
	public boolean hasItemMeta() {
		return meta != null && meta.hasEnchants();
	}

	/** A copy: changes reach the item only through setItemMeta. */
	public ItemMeta getItemMeta() {
		return new Meta(meta == null ? new LinkedHashMap<Enchantment, Integer>() : meta.getEnchants());
	}

	public boolean setItemMeta(ItemMeta itemMeta) {
		meta = itemMeta == null ? null : new Meta(itemMeta.getEnchants());
		return true;
	}

	private static class Meta implements ItemMeta {
		private final Map<Enchantment, Integer> enchants;

		Meta(Map<Enchantment, Integer> enchants) {
			this.enchants = new LinkedHashMap<Enchantment, Integer>(enchants);
		}

		public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
			enchants.put(ench, level);
			return true;
		}

		public boolean hasEnchants() {
			return !enchants.isEmpty();
		}

		public Map<Enchantment, Integer> getEnchants() {
			return new LinkedHashMap<Enchantment, Integer>(enchants);
		}
	}
}
