/*
 * Blocks are keyed by their coordinate string, and any position without a placed sign reads as
 * air, with no terrain.
 */
package org.bukkit.craftbukkit.v1_7_R3;

// Stand-in for the CraftBukkit v1_7_R3 world (no registry serves it): the world "world" in
// ./world, with the signs placed from the console; explosions, spawns and drops are printed.

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.v1_7_R3.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftWorld implements World {
	private final CraftServer server;
	private final Map<String, CraftBlock> blocks = new HashMap<String, CraftBlock>();

	CraftWorld(CraftServer server) {
		this.server = server;
	}

	public String getName() {
		return "world";
	}

	public File getWorldFolder() {
		return new File("world");
	}

	public Location getSpawnLocation() {
		return new Location(this, 0.5, 64, 0.5, 0, 0);
	}

	public static String at(Location l) {
		return l.getX() + " " + l.getY() + " " + l.getZ();
	}

	public boolean createExplosion(Location loc, float power) {
		return createExplosion(loc.getX(), loc.getY(), loc.getZ(), power, false, true);
	}

	public boolean createExplosion(double x, double y, double z, float power) {
		return createExplosion(x, y, z, power, false, true);
	}

	/**
	 * Only prints the call: no blocks break and no entities are hurt, unlike a real explosion.
	 */
	public boolean createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks) {
		server.out.println("[explosion] at " + x + " " + y + " " + z + " power " + power + " fire " + setFire + " breakblocks " + breakBlocks);
		return true;
	}

	public Entity spawnEntity(Location loc, EntityType type) {
		server.out.println("[spawn] " + type + " at " + at(loc));
		return new CraftEntity(server, type.name(), loc);
	}

	public Item dropItem(Location location, ItemStack item) {
		server.out.println("[drop] " + item.getAmount() + " " + item.getType() + " at " + at(location));
		return new CraftEntity(server, item.getType().name(), location);
	}

	/** The block there: a placed sign, else air. */
	CraftBlock getBlockAt(int x, int y, int z) {
		CraftBlock b = blocks.get(x + " " + y + " " + z);
		return b != null ? b : new CraftBlock(x, y, z, Material.AIR, new String[4], null);
	}

	void placeSign(CraftBlock at, String[] lines) {
		CraftBlock sign = new CraftBlock(at.x, at.y, at.z, Material.SIGN_POST, new String[4], null);
		for (int i = 0; i < 4; i++)
			sign.setLine(i, i < lines.length ? lines[i] : "");
		blocks.put(at.x + " " + at.y + " " + at.z, sign);
		server.out.println(sign.describe());
	}

	/** A block, and also the sign state it hands out: a copy whose update() writes it back. */
	public class CraftBlock implements Block, Sign {
		final int x, y, z;
		final Material type;
		private String[] lines;
		private final CraftBlock block;

		CraftBlock(int x, int y, int z, Material type, String[] lines, CraftBlock block) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.type = type;
			this.lines = lines;
			this.block = block;
		}

		public Material getType() {
			return type;
		}

		public BlockState getState() {
			return new CraftBlock(x, y, z, type, lines.clone(), this);
		}

		public String getLine(int index) {
			return lines[index];
		}

		public void setLine(int index, String line) {
			lines[index] = line == null ? "" : line;
		}

		/**
		 * Always returns true and writes back, even when the block was replaced after getState,
		 * where CraftBukkit's update() returns false.
		 */
		public boolean update() {
			block.lines = lines.clone();
			server.out.println(describe());
			return true;
		}

		String describe() {
			if (type == Material.AIR) return "[sign " + x + " " + y + " " + z + "] none";
			return "[sign " + x + " " + y + " " + z + "] " + CraftServer.strip(lines[0] + "|" + lines[1] + "|" + lines[2] + "|" + lines[3]);
		}
	}
}
