package org.bukkit;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
import java.io.File;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
	String getName();

	File getWorldFolder();

	boolean createExplosion(Location loc, float power);

	boolean createExplosion(double x, double y, double z, float power);

	boolean createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks);

	Entity spawnEntity(Location loc, EntityType type);

	Item dropItem(Location location, ItemStack item);
}
