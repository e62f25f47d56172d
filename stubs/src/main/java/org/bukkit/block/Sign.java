package org.bukkit.block;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
public interface Sign extends BlockState {
	String getLine(int index);

	void setLine(int index, String line);
}
