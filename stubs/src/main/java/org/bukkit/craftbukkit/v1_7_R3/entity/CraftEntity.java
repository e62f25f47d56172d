/*
 * One object plays every entity kind, unlike CraftBukkit, which has a class per kind; velocity and
 * pickup delay are only printed to the server's output, so nothing moves or changes.
 */
package org.bukkit.craftbukkit.v1_7_R3.entity;

// Stand-in for CraftBukkit v1_7_R3's entities (no registry serves it): one class for every kind
// the plugin launches, spawns or drops; what is done to an entity is printed.

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_7_R3.CraftServer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.ThrownExpBottle;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class CraftEntity implements Item, Arrow, Snowball, Fireball, Egg, EnderPearl, ThrownExpBottle {
	protected final CraftServer server;
	protected final String name;
	private final UUID id;
	protected Location location;
	private final Map<String, List<MetadataValue>> metadata = new HashMap<String, List<MetadataValue>>();

	public CraftEntity(CraftServer server, String name, Location location) {
		this(server, name, UUID.randomUUID(), location);
	}

	protected CraftEntity(CraftServer server, String name, UUID id, Location location) {
		this.server = server;
		this.name = name;
		this.id = id;
		this.location = location;
	}

	public UUID getUniqueId() {
		return id;
	}

	/**
	 * Returns the stored Location itself, whereas CraftBukkit builds a new Location on each call,
	 * so changing the result here moves the entity.
	 */
	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return server.world;
	}

	public void setVelocity(Vector velocity) {
		server.out.println("[velocity " + name + "] " + velocity);
	}

	public boolean leaveVehicle() {
		server.out.println("[leave vehicle " + name + "] not in a vehicle");
		return false;
	}

	public void setPickupDelay(int delay) {
		server.out.println("[pickup delay " + name + "] " + delay);
	}

	/** One value per owning plugin under each key. */
	public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
		removeMetadata(metadataKey, newMetadataValue.getOwningPlugin());
		if (!metadata.containsKey(metadataKey)) metadata.put(metadataKey, new ArrayList<MetadataValue>());
		metadata.get(metadataKey).add(newMetadataValue);
	}

	public List<MetadataValue> getMetadata(String metadataKey) {
		List<MetadataValue> values = metadata.get(metadataKey);
		return values == null ? new ArrayList<MetadataValue>() : new ArrayList<MetadataValue>(values);
	}

	public void removeMetadata(String metadataKey, Plugin owningPlugin) {
		List<MetadataValue> values = metadata.get(metadataKey);
		for (MetadataValue v : values == null ? new ArrayList<MetadataValue>() : new ArrayList<MetadataValue>(values))
			if (v.getOwningPlugin() == owningPlugin) values.remove(v);
	}
}
