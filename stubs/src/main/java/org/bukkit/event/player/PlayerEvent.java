package org.bukkit.event.player;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {
	protected Player player;

	public PlayerEvent(Player who) {
		player = who;
	}

	public final Player getPlayer() {
		return player;
	}
}
