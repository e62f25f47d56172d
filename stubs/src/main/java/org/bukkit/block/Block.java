package org.bukkit.block;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
import org.bukkit.Material;

public interface Block {
	Material getType();

	BlockState getState();
}
