/*
 * Runs a .maps script from the plugin's mapscript folder against one player who has played before.
 * Each line is stripped of #-comments, has %name% and %uuid% replaced with that player's name and
 * UUID, and is passed to execute. execute knows three case-insensitive prefixes: "execute " runs a
 * console command, "delete " removes a file unless its name is protected, and "cleardata " removes
 * a player data file from the first world folder that has one. Lines with any other text do
 * nothing. Only operators may start a script.
 */
package pelvidex.bukkitplugin.mikesadminplugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class ScriptExecutor {
	
	/**
	 * Returns silently for a null or missing file. The reader is closed in finally even if a
	 * command throws.
	 */
	static void runOn(File script, OfflinePlayer player) throws IOException{
		if (script == null || !script.exists())
			return;
		
		String name = player.getName();
		String uid  = player.getUniqueId().toString();
		
		FileReader fr = new FileReader(script);
		BufferedReader br = new BufferedReader(fr);
		String zeile = "";
		try {
			while( (zeile = br.readLine()) != null ) {
				zeile = zeile.trim();
				//comments
				if (zeile.startsWith("#")) continue;
				// Anything from the first # onward is cut, so "say hi # greet" becomes "say hi",
				// and no command can contain a #.
				if (zeile.contains("#"))
					zeile = zeile.split("#")[0].trim();
				
				//replace variables
				zeile = zeile.replaceAll("%name%", name)
						.replaceAll("%uuid%", uid);
				//execute
				execute(zeile);
			}
		} finally {
			br.close();
		}
		
	}
	
	private static void execute(String command){
		// Prefixes are matched on a lowercased copy, but the argument is cut from the original, so
		// its case is kept. The offsets 8, 7 and 10 are the prefix lengths including the space.
		String cicmd = command.toLowerCase();
		if (cicmd.startsWith("execute ")){
			String cmd = command.substring(8);
			Bukkit.getLogger().info("MAPS: Attempt to perform server command: "+cmd);
			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
		}
		else if (cicmd.startsWith("delete ")){
			String fn = command.substring(7);
			//no protected files!
			if (fn.contains("banned") ||
					fn.contains("ops.json") ||
					fn.endsWith(".jar") ||
					(fn.endsWith(".dat") && !fn.startsWith("plugins/")) ||
					fn.endsWith(".maps") ||
					fn.startsWith(File.separator) ||
					!fn.contains(File.separator)){
				Bukkit.getLogger().warning("MAPS: A script tried to delete a protected file!"+fn);
				return;
			}
			
			File df = new File(fn);
			if (!df.exists())
				Bukkit.getLogger().info("MAPS: Unknwon file: "+fn);
			else if (!df.isFile())
				Bukkit.getLogger().info("MAPS: This is not a file! "+fn);
			else if (!df.delete())
				Bukkit.getLogger().info("MAPS: Could not delete file: "+fn);
			else
				Bukkit.getLogger().info("MAPS: File '"+fn+"' was deleted.");
		}
		else if (cicmd.startsWith("cleardata ")){
			String uid = command.substring(10);
			File loc = null;
			// Stops at the first world whose playerdata folder has the file. If none has it, loc
			// holds the last world's candidate and fails the check below; loc stays null only when
			// there are no worlds.
			for(World w:Bukkit.getWorlds()){
				loc = w.getWorldFolder();
				loc = new File(loc + File.separator + "playerdata" + File.separatorChar + uid + ".dat");
				if (loc.exists())
					break;
			}
			
			if (loc == null || !loc.exists())
				Bukkit.getLogger().info("MAPS: Could not find playerdata for "+uid);
			else if (!loc.delete())
				Bukkit.getLogger().info("MAPS: Could not delete data for "+uid);
			else
				Bukkit.getLogger().info("MAPS: Playerdata for "+uid+" deleted.");
			
		}
	}
	
	static boolean commandHandler(CommandSender sender, String[] args) {
		if (!sender.isOp()) {
			sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
			return true;
		}
		
		// args[0] names the script without its .maps extension, and args[1] is a player name.
		if (args.length != 2) {
			sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_missing_arguments"));
			return true;
		}
		
		File script = new File(map.sthis.getDataFolder() + File.separator + "mapscript" + File.separatorChar + args[0] + ".maps");
		if (!script.exists()) {
			sender.sendMessage(ChatColor.GRAY + map.getTrans("maps", "t_file_invalid"));
			sender.sendMessage(ChatColor.GRAY + script.toString());
			return true;
		}
		
		OfflinePlayer pl = Bukkit.getOfflinePlayer(args[1]);
		// Players who are offline but have joined before are accepted.
		if (!pl.hasPlayedBefore()) {
			sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
			return true;
		}
		Bukkit.getLogger().info("MAPS: Script '"+args[0]+"' will be executed");
		try {
			runOn(script, pl);
		} catch (IOException e) {
			// I/O errors are logged, and the command still returns true.
			Bukkit.getLogger().log(Level.INFO, "MAPS: Script caused exception", e);
		}
		return true;
	}
	
}
