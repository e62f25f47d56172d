package org.bukkit.entity;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.WeatherType;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

/**
 * Extends Entity directly, whereas Bukkit's Player extends HumanEntity, which is a LivingEntity.
 */
public interface Player extends Entity, CommandSender, OfflinePlayer {
	boolean canSee(Player player);

	void hidePlayer(Player player);

	void showPlayer(Player player);

	Location getEyeLocation();

	<T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity);

	void setPlayerListName(String name);

	String getPlayerListName();

	void setResourcePack(String url);

	void setPlayerWeather(WeatherType type);

	void resetPlayerWeather();

	void resetPlayerTime();

	void playSound(Location location, Sound sound, float volume, float pitch);

	boolean getAllowFlight();

	void setAllowFlight(boolean flight);

	void setFlying(boolean value);

	void kickPlayer(String message);
}
