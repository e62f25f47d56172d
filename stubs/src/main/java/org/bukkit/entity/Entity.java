package org.bukkit.entity;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public interface Entity {
	Location getLocation();

	World getWorld();

	void setVelocity(Vector velocity);

	UUID getUniqueId();

	boolean leaveVehicle();

	void setMetadata(String metadataKey, MetadataValue newMetadataValue);

	List<MetadataValue> getMetadata(String metadataKey);

	void removeMetadata(String metadataKey, Plugin owningPlugin);
}
