package org.bukkit;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
import java.util.UUID;

public interface OfflinePlayer {
	String getName();

	UUID getUniqueId();

	boolean isOnline();

	boolean isOp();

	long getLastPlayed();

	boolean hasPlayedBefore();
}
