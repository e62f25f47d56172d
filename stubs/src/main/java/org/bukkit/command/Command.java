package org.bukkit.command;

// Stand-in for the Bukkit 1.7.9 API (no registry serves it): only the members the plugin calls.
public class Command {
	private final String name, usage;

	public Command(String name, String usage) {
		this.name = name;
		this.usage = usage;
	}

	public String getName() {
		return name;
	}

	public String getUsage() {
		return usage;
	}
}
