package org.bukkit.event.player;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerEvent {
	private String message;

	public PlayerCommandPreprocessEvent(Player player, String message) {
		super(player);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String command) {
		message = command;
	}
}
