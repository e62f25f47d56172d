package standin;

// Stand-in for the Essentials and TimeBan plugins (no registry serves them): the main class of
// both stand-in folders; it prints each command it is given, as "LABEL ARGS".

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class EchoPlugin extends JavaPlugin {
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		getLogger().info(label + " " + StringUtils.join(args, ' '));
		return true;
	}
}
