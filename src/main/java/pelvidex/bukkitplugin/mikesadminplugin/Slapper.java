/*
 * Implements a slap command that knocks a player in a random direction with a fall sound, either
 * once or as a cascade spread over repeated tick calls. commandHandler checks permission, target
 * and op status, then slaps at once or stores a remaining count per player UUID in slaps. tick
 * counts each entry down, slapping once per call, and drops it when exhausted. When doallowflight
 * is set, hadflight keeps each player's earlier allow-flight flag so tick or PlayerQuit can put it
 * back.
 */
package pelvidex.bukkitplugin.mikesadminplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Slapper {
	
	private static Map<UUID, Boolean> hadflight = new HashMap<UUID, Boolean>();
	private static Map<UUID, Integer> slaps = new HashMap<UUID, Integer>();
	static int interval = 5;
	static int maximum = 100;
	static boolean doallowflight = false;
	
	
	public static void slap(Player pl)  {
		// x and z each fall in [-1, 1) and y in [0, 1), so the push never points downward.
		pl.setVelocity(new Vector(map.rnd.nextDouble()*2-1, map.rnd.nextDouble(), map.rnd.nextDouble()*2-1));
		pl.playSound(pl.getLocation(), Sound.FALL_BIG, 1f, 1f);
	}
	
	public static boolean commandHandler(CommandSender sender, Command cmd, String label, String[] args) {

		if (!sender.hasPermission("map.slap.command"))  {
			sender.sendMessage(ChatColor.RED+map.getTrans("command", "t_permission"));
			return true;
		}
		
		if (args.length == 0) {
			sender.sendMessage(ChatColor.RED+map.getTrans("command", "t_missing_arguments"));
			return true;
		}
		
		if (args.length == 1) {
			Player pl = Bukkit.getPlayer(args[0]);
			if (pl == null) {
				sender.sendMessage(ChatColor.RED+map.getTrans("command", "t_player_offline"));
				return true;
			}
			if (pl.isOp() && !sender.isOp()) {
				sender.sendMessage(ChatColor.RED+map.getTrans("command", "t_target_is_op"));
				return true;
			}

			Bukkit.broadcastMessage(map.getTrans("slap", "t_slap_once").replace("%victim%", pl.getName()).replace("%player%", sender.getName()));
			slap(pl);
		} else if (args.length==2) {
			Player pl = Bukkit.getPlayer(args[0]);
			if (pl == null) {
				sender.sendMessage(ChatColor.RED+map.getTrans("command", "t_player_offline"));
				return true;
			}
			if (pl.isOp() && !sender.isOp()) {
				sender.sendMessage(ChatColor.RED+map.getTrans("command", "t_target_is_op"));
				return true;
			}
			if (!StringUtils.isNumeric(args[1])) {
				sender.sendMessage(ChatColor.RED+map.getTrans("command", "t_invalid_argument"));
				return true;
			}
			int num;
			try {
				num = new Integer(args[1]);
			} catch (NumberFormatException e) {
				// Digits only, so the count is too large for an int.
				sender.sendMessage(ChatColor.RED+map.getTrans("slap", "t_too_many"));
				return true;
			}
			// Cascades need 2 to maximum slaps; a single slap uses the one-argument form. With the
			// default maximum, "150" is rejected.
			if (num <= 1 || num > maximum) {
				sender.sendMessage(ChatColor.RED+map.getTrans("slap", "t_too_many"));
				return true;
			}
			UUID id = pl.getUniqueId();
			// The previous allow-flight state is stored before it is forced on, so tick and
			// PlayerQuit can restore it. A cascade already running keeps the state stored first.
			if (doallowflight) {
				if (!hadflight.containsKey(id))
					hadflight.put(id, pl.getAllowFlight());
				pl.setAllowFlight(true);
			}
			
			Bukkit.broadcastMessage(map.getTrans("slap", "t_slap_cascade").replace("%victim%", pl.getName()).replace("%player%", sender.getName()).replace("%ammount%", args[1]));
			// put replaces any running count. With num 3, tick slaps three times (s = 2, 1, 0) and
			// removes the entry on the fourth call, when s is -1.
			slaps.put(id, num);
		}
		
		return true;
	}
	

	public static void tick() {
		// Finished ids are collected and removed after the loop because removing keys from slaps
		// while iterating its keySet would throw ConcurrentModificationException.
		List<UUID> removeme = new ArrayList<UUID>();
		for (UUID id : slaps.keySet()) {
			int s = slaps.get(id)-1;
			if (s<0) {
				removeme.add(id);
				if (hadflight.containsKey(id)) 
					if (!hadflight.get(id)) {
						Bukkit.getPlayer(id).setAllowFlight(false);
						Bukkit.getPlayer(id).setFlying(false);
					}
			} else {
				slap(Bukkit.getPlayer(id));
				slaps.put(id, s);
			}
		}
		for (UUID id : removeme) {
			slaps.remove(id);
			if (hadflight.containsKey(id)) hadflight.remove(id);
		}
	}

	public static void PlayerQuit(Player player) {
		UUID id = player.getUniqueId();
		// Quitting ends any cascade, and flight is restored here because tick will no longer see
		// this entry.
		slaps.remove(id);
		if (hadflight.containsKey(id)) {
			if (!hadflight.get(id)) {
				player.setAllowFlight(false);
			}
			hadflight.remove(id);
		}
	}
}
