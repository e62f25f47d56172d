/*
 * Runs one chat vote at a time on a Bukkit server. A vote is either a free question with answers
 * given by players, or a yes/no vote to kick or temporarily ban a named online player. All state
 * sits in static fields shared by every method: a start method fills them, addVote adds to them,
 * and broadcastResult reads and then clears them. commandHandler turns the command arguments into
 * a status query, a single vote, a kick/ban vote or a custom vote. A vote ends when its scheduled
 * timeout fires or when the number of voters equals the number of online players.
 */
package pelvidex.bukkitplugin.mikesadminplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.bplaced.pririor.eventsounds.eventsounds;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Vote {
	
	/**
	 * Serves as the running-vote flag: every method treats null or empty as no vote in progress.
	 */
	public static String Question=null;
	public static String[] Answers = new String[0];
	/**
	 * Per-answer counts, parallel to Answers by index; a null slot means zero votes so far.
	 */
	private static Integer[] Votes;
	/**
	 * UUIDs of players who have already voted, so each player counts once per vote.
	 */
	private static List<UUID> Voters = new ArrayList<>();
	private static VoteType Type;
	private static UUID Target;
	/**
	 * Scheduler id of the pending timeout, kept so broadcastResult can cancel it.
	 */
	private static int TimeoutTask;

	/**
	 * Each *_min is both the online players needed to start a vote of that type and the voters
	 * needed for its result to count; each *_per is the percent of voters that yes needs for a
	 * kick or ban to pass.
	 */
	public static int kick_min = 0,
			kick_per = 50,
			ban_min = 0,
			ban_per = 50,
			ban_time = 60, //in minutes
			cust_min = 0,
			cust_per = 50,
			timeout = 60; //in seconds
	/**
	 * Enable the EventSounds "votestart" and "voteend" sounds.
	 */
	public static boolean es_startsnd = false, es_endsnd = false;
	
	/**
	 * Starts a custom vote after checks in a fixed order, each returning its own result code, so
	 * an already running vote is reported before any problem with the arguments.
	 */
	public static map.ActionResult startVote(String question, String[] answers) {
		if (Question!=null && !Question.isEmpty()) return map.ActionResult.ENTRY_EXISTANT;
		if (Bukkit.getOnlinePlayers().length < cust_min) return map.ActionResult.FAILED;
		if (question == null || question.trim().isEmpty()) return map.ActionResult.EMPTY_FIELD;
		if (answers == null || answers.length < 2) return map.ActionResult.INVALID_ARGUMENTS;
		Question = question;
		Answers = answers;
		Votes = new Integer[answers.length];
		Voters = new ArrayList<>();
		Type = VoteType.CUSTOM;
		// Delay is in ticks at 20 per second, so the default timeout of 60 gives 1200 ticks before
		// the result is announced.
		TimeoutTask = Bukkit.getScheduler().scheduleSyncDelayedTask(map.sthis, new Runnable() {
			public void run() {
				broadcastResult();
			}
		}, timeout*20L);
		if (es_startsnd) {
			((eventsounds)Bukkit.getPluginManager().getPlugin("EventSounds")).playSound("votestart");
		}
		return map.ActionResult.SUCCESSFULL;
	}

	/**
	 * Starts a kick or ban vote on an online target; the thresholds for the online count come from
	 * kick_min or ban_min depending on type.
	 */
	public static map.ActionResult startVote(String question, String[] answers, VoteType type, UUID target) {
		if (Question!=null && !Question.isEmpty()) return map.ActionResult.ENTRY_EXISTANT;
		if (question == null || question.trim().isEmpty()) return map.ActionResult.EMPTY_FIELD;
		if (answers == null || answers.length < 2) return map.ActionResult.INVALID_ARGUMENTS;
		if ( (type.equals(VoteType.KICK)
				&& Bukkit.getOnlinePlayers().length < kick_min) ||
			( type.equals(VoteType.BAN)
				&& Bukkit.getOnlinePlayers().length < ban_min ) )
			return map.ActionResult.FAILED;
		if (type == null || type.equals(VoteType.CUSTOM)) return map.ActionResult.INVALID_ARGUMENTS;
		// UNKNOWN covers a null target as well as one who is not online.
		if (target == null || Bukkit.getPlayer(target) == null) return map.ActionResult.UNKNOWN;
		// Players holding the bypass permission cannot be targeted.
		if (Bukkit.getPlayer(target).hasPermission("map.vote.bypass")) return map.ActionResult.IMMUNITY;
		Question = question;
		Answers = answers;
		Votes = new Integer[answers.length];
		Voters = new ArrayList<>();
		Type = type;
		Target = target;
		TimeoutTask = Bukkit.getScheduler().scheduleSyncDelayedTask(map.sthis, new Runnable() {
			public void run() {
				broadcastResult();
			}
		}, timeout*20L);
		return map.ActionResult.SUCCESSFULL;
	}

	/**
	 * Records one vote for a zero-based answer index. When no vote runs, Answers is empty, so
	 * every index is out of range and UNKNOWN comes back. FINISHED tells the caller that everyone
	 * online has voted, for example 3 voters with 3 players online, so it can end the vote at
	 * once.
	 */
	public static map.ActionResult addVote(UUID voter, Integer answer) {
		if (Voters.contains(voter)) return map.ActionResult.ENTRY_EXISTANT;
		if (answer < 0 || answer >= Answers.length) return map.ActionResult.UNKNOWN;
		// A null slot counts as zero, so the first vote sets it to 1.
		if (Votes[answer]==null) Votes[answer]=1; else Votes[answer]++;
		Voters.add(voter);
		if (Voters.size()==Bukkit.getOnlinePlayers().length) return map.ActionResult.FINISHED;
		return map.ActionResult.SUCCESSFULL;
	}

	/** @return null if not enough votes, {2} on a tie, otherwise {answer index, percent, vote count} */
	public static float[] result() {
		if (Question == null || Question.isEmpty()) return null;
		// No voters, or fewer than the minimum for the type, gives null, which is announced as no
		// votes.
		if (Voters.isEmpty()) return null;
		if (Type.equals(VoteType.KICK) && Voters.size() < kick_min) return null;
		if (Type.equals(VoteType.BAN) && Voters.size() < ban_min) return null;
		if (Type.equals(VoteType.CUSTOM) && Voters.size() < cust_min) return null;
		// Finds the highest count. A later equal count sets tie, and a strictly higher one clears
		// it. Counts {3, 3, 4} end with index 2 and no tie, while {2, null, 3, 3} end tied at 3.
		int max = 0, maxi = 0;
		boolean tie = false;
		for (int i=0; i < Votes.length; i++) {
			if (Votes[i]==null) continue;
			if (Votes[i] > max) {
				max = Votes[i];
				maxi = i;
				tie = false;
			}
			else if (Votes[i] == max) tie = true;
		}
		// A tie returns a one-element array, which broadcastResult detects by its length of 1.
		if (tie) return new float[]{2};
		// Percent is taken over voters, not online players: 3 of 4 voters gives 75.0.
		float per = max * 100f / Voters.size();
		return new float[]{maxi, per, max};
	}
	
	/**
	 * Custom votes always pass. Kick and ban votes need the winning index to be 0, which is the
	 * yes answer commandHandler puts first, and a percent of at least the threshold; 2 yes out of
	 * 4 gives 50, which passes with kick_per 50.
	 */
	public static boolean passed(int answer, float percent) {
		if (Type.equals(VoteType.CUSTOM)) return true;
		if (answer!=0) return false;
		if (Type.equals(VoteType.KICK) && percent < kick_per) return false;
		if (Type.equals(VoteType.BAN) && percent < ban_per) return false;
		return true;
	}
	
	public static void broadcastResult() {
		// Returns early when no vote is running.
		if (Question == null || Question.isEmpty()) return;
		// A vote that ends before its timeout drops its timer, so the timer cannot end a later vote.
		Bukkit.getScheduler().cancelTask(TimeoutTask);
		float[] outcome = result();
		if (outcome == null || outcome.length == 0) {
			Bukkit.broadcastMessage(ChatColor.YELLOW + map.getTrans("vote","t_novotes").replace("%question%", Question));
		}
		else if (outcome.length == 1) {
			Bukkit.broadcastMessage(ChatColor.YELLOW + map.getTrans("vote","t_tied").replace("%question%", Question));
		} else {
			// The passed flag picks the message key: t_success when it passed, t_passed otherwise.
			boolean passed = passed((int)outcome[0], outcome[1]);
			Bukkit.broadcastMessage(ChatColor.YELLOW + map.getTrans("vote", passed ? "t_success" : "t_passed") + 
					"\n" + map.getTrans("vote","t_result")
						.replace("%count%", ""+(int)outcome[2])
						.replace("%percent%", ""+outcome[1])
						.replace("%answer%", Answers[(int)outcome[0]])
						.replace("%question%", Question));
			
			// Acts only for a passed kick or ban whose target is still online when the result is
			// announced.
			if (!Type.equals(VoteType.CUSTOM) && passed) {
				Player p = Bukkit.getPlayer(Target);
				if (p != null && p.isOnline()) {
					if (Type.equals(VoteType.KICK)) {
						p.kickPlayer(map.getTrans("vote","kick_message"));
					}
					else if (Type.equals(VoteType.BAN)) {
						// The ban command depends on the engine: Essentials takes seconds (60
						// minutes becomes 3600), while timeban takes minutes with an "m" suffix.
						String cmd = "";
						if (map.BanEngine.equals(map.BanEngines.ESSENTIALS)) {
							cmd = "tempban "+p.getName()+" "+(ban_time*60);
						} else if (map.BanEngine.equals(map.BanEngines.TIMEBAN)) {
							cmd = "timeban ban "+p.getName()+" "+ban_time+"m";
						}
						// With neither engine selected, no command is built, and the target is
						// only kicked with an error message.
						if (cmd.isEmpty()) {
							p.kickPlayer(map.getTrans("vote","ban_error_message"));
						} else {
							// The target is kicked first, then the ban is run from the console by
							// name.
							p.kickPlayer(map.getTrans("vote", "ban_message")
									.replace("%time%", ban_time+""));
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
						}
					}
				}
			}
		}
		// Clearing the question lets the next start pass its ENTRY_EXISTANT check.
		Question=null;
		Answers = new String[0];
		Votes = new Integer[0];
		Voters.clear();
		Target = null;
		if (es_endsnd) {
			((eventsounds)Bukkit.getPluginManager().getPlugin("EventSounds")).playSound("voteend");
		}
	}

	/**
	 * Shows each answer with its 1-based number, as typed in the vote command, plus its count and
	 * percent. pip is the share of one vote: with 4 voters it is 25, so 3 votes show 75.0.
	 */
	public static void tellStatus(CommandSender sender) {
		if (Question == null || Question.isEmpty()) {
			sender.sendMessage(ChatColor.GRAY + map.getTrans("vote", "t_novote"));
			return;
		}
		float pip = 0;
		if (!Voters.isEmpty()) pip = 100f / Voters.size();
		String res = ChatColor.GRAY + map.getTrans("vote", "t_status") +" \""+Question+"\"\n"+ChatColor.WHITE;
		for (int i=0; i < Answers.length; i++) {
			res+=(i+1)+") "+Answers[i]+" ("+(Votes[i]==null?"0, 0.0":Votes[i]+", "+(Votes[i]*pip))+"%)\n";
		}
		sender.sendMessage(res);
	}
	
	/**
	 * Dispatches on argument count: none shows status, one casts a vote, two start a kick or ban
	 * vote, and more than two start a "fun" custom vote. It always returns true, so usage text is
	 * never shown.
	 */
	public static boolean commandHandler(CommandSender sender, Command cmd, String label, String[] args) {
    	if (!sender.hasPermission("map.vote.command")) {
    		sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
    		return true;
    	}
    	if (args.length == 0) tellStatus(sender);
    	else if (args.length == 1) {
    		if (!(sender instanceof Player)) {
    			sender.sendMessage("Sorry, the console can't vote");
    			return true;
    		}
    		// Only digit strings pass, so a minus sign is rejected here.
    		if (!StringUtils.isNumeric(args[0])) {
    			sender.sendMessage(map.getTrans("vote", "t_unknown_vote"));
    			return true;
    		}
    		Player p = (Player)sender;
    		// Converts the 1-based number shown by tellStatus to the zero-based index addVote
    		// expects.
    		int opt = (new Integer(args[0])) - 1;
    		map.ActionResult actionResult = addVote(p.getUniqueId(), opt);
    		switch (actionResult) {
    		case SUCCESSFULL:
        		Bukkit.broadcastMessage(ChatColor.YELLOW + map.getTrans("vote", "t_vote_for")
        				.replace("%player%", p.getName()).replace("%answer%", Answers[opt]));
    			break;
    		case FINISHED:
        		Bukkit.broadcastMessage(ChatColor.YELLOW + map.getTrans("vote", "t_vote_for")
        				.replace("%player%", p.getName()).replace("%answer%", Answers[opt]));
    			// Answers[opt] was already read above, because broadcastResult empties Answers.
    			broadcastResult();
    			break;
    		case ENTRY_EXISTANT:
    			sender.sendMessage(ChatColor.GRAY + map.getTrans("vote", "t_already_voted"));
    			break;
    		case UNKNOWN:
    			sender.sendMessage(ChatColor.GRAY + map.getTrans("vote", "t_unknown_vote"));
    			break;
			default:
				sender.sendMessage("Unexpected");
				break;
    		}
    	}
    	else if (args.length == 2) {
    		// CUSTOM marks a first argument that is neither kick nor ban.
    		VoteType type = VoteType.CUSTOM;
    		if (args[0].equalsIgnoreCase("kick")) {
    			if (!sender.hasPermission("map.vote.kick")) {
    				sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
    				return true;
    			}
    			type=VoteType.KICK;
    		}
    		if (args[0].equalsIgnoreCase("ban")) {
    			if (!sender.hasPermission("map.vote.ban")) {
    				sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
    				return true;
    			}
    			type=VoteType.BAN;
    		}
    		if (type.equals(VoteType.CUSTOM)) {
    			sender.sendMessage(ChatColor.GRAY + map.getTrans("vote", "t_kick_or_ban")); //kick or ban is supported
    			return true;
    		}
    		Player pl = Bukkit.getPlayer(args[1]);
    		if (pl == null) {
    			sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
    			return true;
    		}
    		if (pl.getName().equalsIgnoreCase(sender.getName())) {
    			sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_noselfish"));
    			return true;
    		}
    		// Operators can be targeted only by other operators.
    		if (pl.isOp() && !sender.isOp()) {
    			sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_target_is_op"));
    			return true;
    		}
    		// Yes is placed first, so answer index 0 is the one passed() checks.
    		map.ActionResult actionResult = startVote(
    				map.getTrans("vote", type.equals(VoteType.KICK) ? "t_kick" : "t_ban") + " "+pl.getName(), 
    				new String[]{map.getTrans("vote", "t_yes"),map.getTrans("vote","t_no")}, 
    				type, 
    				pl.getUniqueId());
    		switch (actionResult) {
    		case SUCCESSFULL:
    			Bukkit.broadcastMessage(ChatColor.YELLOW + map.getTrans("vote", "t_initiate1")
						.replace("%player%", sender.getName()).replace("%action%", map.getTrans("vote", type.equals(VoteType.KICK) ? "t_kick" : "t_ban"))
						.replace("%target%", pl.getName()));
    			break;
    		case FAILED:
    			sender.sendMessage(ChatColor.GRAY + map.getTrans("vote", "t_vewplayers"));
    			break;
    		case ENTRY_EXISTANT:
    			sender.sendMessage(ChatColor.GRAY + map.getTrans("vote", "t_wait"));
    			break;
    		case INVALID_ARGUMENTS:
    		case EMPTY_FIELD:
    			sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_missing_arguments"));
    			break;
    		case IMMUNITY:
    			sender.sendMessage(ChatColor.GRAY + map.getTrans("vote", "t_untargetable"));
    			break;
			default:
				sender.sendMessage("Unexpected");
				break;
    		}
    	}
    	else if (args.length > 2) {
    		if (!args[0].equalsIgnoreCase("fun")) {
    			sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_invalid_argument"));
    			return true;
    		} else {
        		if (!sender.hasPermission("map.vote.fun")) {
        			sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
        			return true;
        		}
    			// Three arguments give "fun", a question and a single answer, while at least two
    			// answers are needed.
    			if (args.length == 3) {
        			sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_missing_arguments"));
        			return true;
    			}
    			// Everything after the question becomes an answer: "fun Pizza? yes no maybe" gives
    			// the question "Pizza?" and three answers.
    			String[] tmp = new String[args.length-2];
    			for (int i=2; i < args.length; i++) tmp[i-2]=args[i];
    			map.ActionResult actionResult = startVote(args[1], tmp);
    			switch (actionResult) {
    			case SUCCESSFULL:
        			Bukkit.broadcastMessage(ChatColor.YELLOW + map.getTrans("vote", "t_initiate2")
    						.replace("%player%", sender.getName())
    						.replace("%question%", args[1]));
        			break;
    			case FAILED:
        			sender.sendMessage(ChatColor.GRAY + map.getTrans("vote", "t_vewplayers"));
        			break;
        		case ENTRY_EXISTANT:
        			sender.sendMessage(ChatColor.GRAY + map.getTrans("vote", "t_wait"));
        			break;
        		case INVALID_ARGUMENTS:
        		case EMPTY_FIELD:
        			sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_missing_arguments"));
        			break;
    			default:
    				sender.sendMessage("Unexpected");
    				break;
        		}
    		}
    	}
		return true;
	}
	
	/**
	 * KICK and BAN act on a target player when passed; CUSTOM only announces the winning answer.
	 */
	public static enum VoteType {
		KICK,
		BAN,
		CUSTOM;
	}
}
