package org.bukkit.event.block;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
public enum Action {
	LEFT_CLICK_BLOCK
}
