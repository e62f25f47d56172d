/*
 * Plays online and offline players alike; what CraftBukkit would send to the client is only
 * printed here, and the hidden set just records who is hidden.
 */
package org.bukkit.craftbukkit.v1_7_R3.entity;

// Stand-in for CraftBukkit v1_7_R3's player (no registry serves it): an online player, or an
// offline one known by its world/playerdata/<uuid>.dat file; what is done to a player is printed.

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.v1_7_R3.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.WeatherType;
import org.bukkit.craftbukkit.v1_7_R3.CraftServer;
import org.bukkit.craftbukkit.v1_7_R3.CraftWorld;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.util.Vector;

public class CraftPlayer extends CraftEntity implements Player {
	private final EntityPlayer handle = new EntityPlayer();
	private final Set<UUID> hidden = new HashSet<UUID>();
	private String listName;
	private boolean allowFlight;

	/** An offline player's name is read from its data file; null if it has none. */
	public CraftPlayer(CraftServer server, UUID id, String name) {
		super(server, name != null ? name : readName(id), id, server.world.getSpawnLocation());
		listName = this.name;
	}

	/** The UUID an offline-mode server gives a name. */
	public static UUID offlineId(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	private static File dataFile(UUID id) {
		return new File("world/playerdata", id + ".dat");
	}

	/**
	 * The data file here holds only the name as UTF-8 text, not the NBT data a real server writes
	 * there.
	 */
	private static String readName(UUID id) {
		try {
			return new String(Files.readAllBytes(dataFile(id).toPath()), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			return null;
		}
	}

	/** Writes the data file, so its modified time becomes the last-played time. */
	public void touch() {
		try {
			Files.write(dataFile(getUniqueId()).toPath(), name.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			server.getLogger().warning("Could not write the player data of " + name + ": " + e);
		}
	}

	public EntityPlayer getHandle() {
		return handle;
	}

	public String getName() {
		return name;
	}

	public boolean isOnline() {
		return server.isOnline(getUniqueId());
	}

	public long getLastPlayed() {
		return dataFile(getUniqueId()).lastModified();
	}

	public boolean hasPlayedBefore() {
		return dataFile(getUniqueId()).exists();
	}

	public boolean isOp() {
		return server.isOp(name);
	}

	public boolean hasPermission(String node) {
		return server.hasPermission(name, node);
	}

	public void sendMessage(String message) {
		server.out.println("[to " + name + "] " + CraftServer.strip(message));
	}

	public boolean canSee(Player player) {
		return !hidden.contains(player.getUniqueId());
	}

	public void hidePlayer(Player player) {
		hidden.add(player.getUniqueId());
		server.out.println("[hide] " + name + " no longer sees " + player.getName());
	}

	public void showPlayer(Player player) {
		hidden.remove(player.getUniqueId());
		server.out.println("[show] " + name + " sees " + player.getName());
	}

	public Location getEyeLocation() {
		return new Location(location.getWorld(), location.getX(), location.getY() + 1.62, location.getZ(), location.getYaw(), location.getPitch());
	}

	public <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity) {
		server.out.println("[launch " + name + "] " + projectile.getSimpleName() + " at " + CraftWorld.at(getEyeLocation()) + " velocity " + velocity);
		return projectile.cast(new CraftEntity(server, projectile.getSimpleName(), getEyeLocation()));
	}

	/** null gives the player's own name back. */
	public void setPlayerListName(String name) {
		// No length or duplicate check is made, unlike CraftBukkit 1.7, which throws for list
		// names over 16 characters.
		listName = name == null ? this.name : name;
		server.out.println("[list name " + this.name + "] " + CraftServer.strip(listName));
	}

	public String getPlayerListName() {
		return listName;
	}

	public void setResourcePack(String url) {
		server.out.println("[resource pack " + name + "] " + url);
	}

	public void setPlayerWeather(WeatherType type) {
		server.out.println("[weather " + name + "] " + type);
	}

	public void resetPlayerWeather() {
		server.out.println("[weather " + name + "] reset");
	}

	public void resetPlayerTime() {
		server.out.println("[time " + name + "] reset");
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		server.out.println("[sound " + name + "] " + sound);
	}

	public boolean getAllowFlight() {
		return allowFlight;
	}

	public void setAllowFlight(boolean flight) {
		allowFlight = flight;
		server.out.println("[allow flight " + name + "] " + flight);
	}

	/**
	 * Accepts true even when flight is not allowed, where CraftBukkit throws
	 * IllegalArgumentException.
	 */
	public void setFlying(boolean value) {
		server.out.println("[flying " + name + "] " + value);
	}

	/** The player is told the reason, then quits. */
	public void kickPlayer(String message) {
		server.out.println("[kick " + name + "] " + CraftServer.strip(message));
		server.quit(this);
	}
}
