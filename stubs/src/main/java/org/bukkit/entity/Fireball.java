package org.bukkit.entity;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
public interface Fireball extends Projectile {
}
