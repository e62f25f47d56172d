/*
 * Samples each online player's latency, keeps a running sum per player, and turns it into an
 * average after every sampling round. A slower check then warns players whose average reaches
 * MaxPing and kicks them after too many warnings. ping() fills pSum and pPing and can show the
 * latest raw sample in the player list. check() reads pPing, then clears pSum, pPing and
 * PingCount, so each check judges only the samples taken since the previous one. pWarn survives
 * between checks, so warnings add up only across consecutive over-limit checks.
 */
package pelvidex.bukkitplugin.mikesadminplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_7_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class PingTools {
	
	static int MaxPing      = 1000;
	static int MaxWarnings  = 3;
	//each player's ping is summed over time and averaged over PingCount samples
	static long pingDelay   = 20L;			//1s
	static long checkDelay  = 200L;		//10s
	
	/**
	 * Number of ping() rounds since the last check(). It is the shared divisor for every player's
	 * average and is reset to zero only by check().
	 */
	static int PingCount    = 0;
	/**
	 * Raw samples added up per player since the last check.
	 */
	static Map<UUID, Integer> pSum = new HashMap<UUID, Integer>();
	/**
	 * Average per player, recomputed from pSum on every ping() round.
	 */
	static Map<UUID, Integer> pPing = new HashMap<UUID, Integer>();
	/**
	 * Warnings given so far per player; kept across checks.
	 */
	static Map<UUID, Integer> pWarn = new HashMap<UUID, Integer>();
	
	static boolean useScoreboard = true;
	
	static void ping(){
		Objective obj = null;
		if (useScoreboard){
			// The objective is created once on the main scoreboard and reused on later rounds.
			Scoreboard scb = Bukkit.getScoreboardManager().getMainScoreboard();
			obj = scb.getObjective("MAPPlayerPing");
			if (obj == null){
				obj = scb.registerNewObjective("MAPPlayerPing", "dummy");
				obj.setDisplayName("Ping");
				obj.setDisplaySlot(DisplaySlot.PLAYER_LIST);
			}
		}
		
		int pp = 0;
		for(Player p:Bukkit.getOnlinePlayers()){
			pp = getPing(p);
			UUID u = p.getUniqueId();
			if (!pSum.containsKey(u))
				pSum.put(u, pp);
			else
				pSum.put(u, pSum.get(u) + pp);
			// obj is null when useScoreboard is false. The score shows this round's raw sample,
			// not the average.
			if (obj != null)
				obj.getScore(p.getPlayerListName()).setScore(pp);
		}
		
		// Incremented after all players are summed, so the division below includes this round. For
		// example, samples of 100, 200 and 300 over three rounds give 600 / 3 = 200, truncated by
		// integer division.
		PingCount++;
		
		// Offline players are collected first and removed after the loop, because removing from
		// pSum while iterating its keySet would throw ConcurrentModificationException.
		List<UUID> toRemove = new ArrayList<UUID>();
		for(UUID u:pSum.keySet()){
			if ( !Bukkit.getOfflinePlayer(u).isOnline()) {
				toRemove.add(u);
				continue;
			}
			int ping = pSum.get(u) / PingCount;
			pPing.put(u, ping);
		}
		if (!toRemove.isEmpty()) {
			for(UUID u:toRemove) {
				if (pSum.containsKey(u)) pSum.remove(u);
				if (pPing.containsKey(u)) pPing.remove(u);
				if (pWarn.containsKey(u)) pWarn.remove(u);
			}
		}
	}
	
	static void check() {
		List<UUID> toRemove = new ArrayList<UUID>();
		// toRemove collects players whose warnings should be dropped: those below the limit, gone,
		// bypassing or just kicked.
		for(UUID u:pPing.keySet()) {
			int pp = pPing.get(u);
			if (pp >= MaxPing) {
				Player pl = Bukkit.getPlayer(u);
				// A player who left after the last sample is dropped like one with a bypass.
				if (pl == null || pl.isOp() || pl.hasPermission("map.ping.bypass")) {
					toRemove.add(u);
					continue;
				}
				
				int wa = 0;
				if (pWarn.containsKey(u)) wa = pWarn.get(u);
				// With MaxWarnings at 3, over-limit checks give warnings 1, 2 and 3, and the
				// fourth consecutive one kicks. Any check below MaxPing resets the count through
				// toRemove.
				if (wa >= MaxWarnings) {
					pl.kickPlayer(ChatColor.YELLOW + map.getTrans("ping", "t_kickmsg")
							.replace("%ping%", pp+"")
							.replace("%maxping%", MaxPing+""));
					toRemove.add(u);
					continue;
				} else {
					wa++;
					pWarn.put(u, wa);
					pl.sendMessage(ChatColor.LIGHT_PURPLE + map.getTrans("ping", "t_kickwarn")
							.replace("%ping%", pp+"")
							.replace("%maxping%", MaxPing+"")
							.replace("%warn%", wa+"")
							.replace("%maxwarn%", MaxWarnings+""));
				}
				
			} else {
				toRemove.add(u);
				continue;
			}
		}
		
		// Clearing here starts a fresh averaging window for the next check.
		pSum.clear();
		pPing.clear();
		PingCount = 0;
		
		if (!toRemove.isEmpty()) {
			for(UUID u:toRemove) {
				if (pWarn.containsKey(u)) pWarn.remove(u);
			}
		}
	}
	
	/**
	 * No arguments reports the sender's own ping, and one argument reports a named online
	 * player's. Two or more arguments return false without a message.
	 */
	public static boolean commandHandler(CommandSender sender, String[] args){
		if (args.length == 0){
			if (!sender.hasPermission("map.ping.self"))
				sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
			else if (!(sender instanceof Player))
				sender.sendMessage(map.getTrans("command", "t_player_offline"));
			else
				sender.sendMessage(ChatColor.LIGHT_PURPLE + map.getTrans("ping", "t_myping")
						.replace("%ping%", getPing((Player)sender) + ""));
			return true;
		}
		if (args.length == 1){
			if (!sender.hasPermission("map.ping.others"))
				sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
			else {
				Player p = Bukkit.getPlayer(args[0]);
				if (p == null)
					sender.sendMessage(map.getTrans("command", "t_player_offline"));
				else
					sender.sendMessage(ChatColor.LIGHT_PURPLE + map.getTrans("ping", "t_theirping")
						.replace("%player%", p.getName())
						.replace("%ping%", getPing(p)+""));
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Reads the latency field of the server's internal player handle. The cast throws
	 * ClassCastException for any Player that is not this CraftBukkit build's CraftPlayer.
	 */
	static int getPing(Player p){
		return ((CraftPlayer)p).getHandle().ping;
	}
	
}
