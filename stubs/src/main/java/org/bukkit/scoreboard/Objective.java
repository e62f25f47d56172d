package org.bukkit.scoreboard;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
public interface Objective {
	void setDisplayName(String displayName);

	void setDisplaySlot(DisplaySlot slot);

	Score getScore(String entry);

	void unregister();
}
