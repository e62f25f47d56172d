package org.bukkit;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
public enum Material {
	AIR(0), SIGN_POST(63), WALL_SIGN(68), SLIME_BALL(341);

	private final int id;

	private Material(int id) {
		this.id = id;
	}

	@Deprecated
	public int getId() {
		return id;
	}

	@Deprecated
	public static Material getMaterial(int id) {
		for (Material m : values())
			if (m.id == id) return m;
		return null;
	}
}
