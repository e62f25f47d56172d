package net.bplaced.pririor.eventsounds;

// Stand-in for the EventSounds plugin (no registry serves it): it knows the sounds listed under
// "sounds" in its config.yml and plays one to the online players by printing it for each.

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class eventsounds extends JavaPlugin {
	public boolean knowSound(String name) {
		return getConfig().getStringList("sounds").contains(name);
	}

	public void playSound(String name) {
		for (Player p : Bukkit.getOnlinePlayers())
			getLogger().info("Playing " + name + " to " + p.getName());
	}
}
