/*
 * Main plugin class that wires the admin tools together: on enable it picks a ban backend from the
 * installed plugins, enables vote sounds if EventSounds knows them, copies config values into
 * static fields of Vote, Slapper and PingTools, and schedules their repeating tasks. Commands are
 * routed by name to each tool's handler, player join, quit and interact events are forwarded to
 * them, and commands typed by players are rewritten through a configurable text filter. The static
 * sthis and the config must be set up before timerManager or getTrans run, which onEnable does in
 * that order.
 */
package pelvidex.bukkitplugin.mikesadminplugin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.bplaced.pririor.eventsounds.eventsounds;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class map extends JavaPlugin implements Listener {

	static Random rnd = new Random();
	static BanEngines BanEngine = BanEngines.NONE;
	/**
	 * The enabled instance, set first in onEnable, which lets the static timerManager and getTrans
	 * reach the scheduler owner and the config.
	 */
	static Plugin sthis;
	/**
	 * Hour of day last seen by the hour watcher; a change triggers a full reschedule.
	 */
	static int TimerHR;
	/**
	 * Ids of the repeating tasks timerManager created, kept so the next call can cancel them.
	 */
	static List<Integer> TimerTasks = new ArrayList<>();
	static Calendar Calle;
	static DefaultCommandsHandler dch=null;
	
	//filtered, replacement
	Map<String,String> expressionFilter = new HashMap<>(); 
	
	public static enum ActionResult {
		/** action was sucessfull
 		*/
		SUCCESSFULL,
		/** action has already been finished / voted upon
		 * 
		 */
		FINISHED,
		/** action was canceled due to voter conditions
		 * 
		 */
		FAILED,
		/** voting is already in progress
		 * 
		 */
		ENTRY_EXISTANT,
		/** number or other argument formating is not matching
		 * 
		 */
		INVALID_ARGUMENTS,
		/** a required text, such as the question, is empty
		 * 
		 */
		EMPTY_FIELD,
		/** the targeted player has immunity
		 * 
		 */
		IMMUNITY,
		/** there are only lies (unhandled errors)
		 * 
		 */
		UNKNOWN
	}
	
	/**
	 * Available ban engines:
	 * ESSENTIALS - uses Essentials ban mechanics
	 * TIMEBAN - uses TimeBan ban mechanics
	 * NONE - never use this if anything else is available
	 */
	enum BanEngines {
		ESSENTIALS, TIMEBAN, NONE
	}

	/**
	 * sthis is assigned before anything else, and the config is loaded before timerManager,
	 * because the task intervals come from the config.
	 */
	public void onEnable() {
		sthis=this;
		
		dch=new DefaultCommandsHandler();

		Bukkit.getPluginManager().registerEvents(this, this);
		String[] Splash = new String[] { "Essentials got some cool features!", "Also try EventSounds - just for fun", "Villagers for Adminshop with VillagerShop", "Mikes Admin Plugin (c)2014 by ExampleAuthor" };

		getLogger().info("|/ Mikes Admin Plugin \\|");
		getLogger().info("\033[0;34;1mMotd: " + Splash[rnd.nextInt(Splash.length)] + "\033[m");
		getLogger().info("________ Scanning for Plugins _______");
		getLogger().info("|");
		Plugin p = Bukkit.getPluginManager().getPlugin("Essentials");
		if (p != null) {
			getLogger().info("| ESSENTIALS was found.");
			BanEngine = BanEngines.ESSENTIALS;
			getLogger().info("|> Ban Engine was set to Essentials");
		}
		// TimeBan is looked up only when Essentials was not found, so Essentials wins when both
		// are installed.
		if (BanEngine.equals(BanEngines.NONE)) {
			p = Bukkit.getPluginManager().getPlugin("TimeBan");
			if (p != null) {
				BanEngine = BanEngines.TIMEBAN;
				getLogger().info("| TIMEBAN was found.");
				getLogger().info("|> Ban Engine was set to TimeBan");
			}
		}
		p = Bukkit.getPluginManager().getPlugin("EventSounds");
		if (p != null) {
			getLogger().info("| EVENTSOUDS was found.");
			getLogger().info("|> I'm now able to play sounds :D");
			eventsounds es = (eventsounds) p;
			// Each vote sound flag is set only when EventSounds reports that sound as registered.
			if (es.knowSound("votestart"))
				Vote.es_startsnd = true;
			else
				getLogger().info("|> The sound \"votestart\" was not registered");
			if (es.knowSound("voteend"))
				Vote.es_endsnd = true;
			else
				getLogger().info("|> The sound \"voteend\" was not registered");
		}
		getLogger().info("|____________________________________");
		// Writing the defaults into the saved file makes the vote, slap, ping and exfilter
		// sections available, since loadFromConfig and getTrans use those sections without null
		// checks.
		getConfig().options().copyDefaults(true);
		saveConfig();
		loadFromConfig();
		Calle = GregorianCalendar.getInstance();
		Calle.setTime(new Date()); // Configure the calendar Instance with the today's
								// date.
		TimerHR = Calle.get(Calendar.HOUR_OF_DAY); // Then get the HOUR OF DAY from
													// the Calendar instance.
		timerManager();
	}

	public static void timerManager() {
		// Cancels the tasks scheduled here before, so calling this again on reload or on an hour
		// change replaces the schedule instead of stacking duplicates; that includes the hour
		// watcher scheduled below, but not a running vote's end.
		for (int id : TimerTasks)
			Bukkit.getScheduler().cancelTask(id);
		TimerTasks.clear();
		// Slapper.tick runs every Slapper.interval ticks, starting after one interval; with the
		// default of 5 that is four times a second at 20 ticks per second.
		TimerTasks.add(Bukkit.getScheduler().scheduleSyncRepeatingTask(sthis, new Runnable() {
			@Override
			public void run() {
				Slapper.tick();
			}
		}, Slapper.interval, Slapper.interval));
		// A delay of zero or less leaves that task unscheduled, which disables pinging or kick
		// checks.
		if (PingTools.pingDelay > 0) {
			TimerTasks.add(Bukkit.getScheduler().scheduleSyncRepeatingTask(sthis, new Runnable() {
				@Override
				public void run() {
					PingTools.ping();
				}
			}, PingTools.pingDelay, PingTools.pingDelay));
		}
		if (PingTools.checkDelay > 0) {
			TimerTasks.add(Bukkit.getScheduler().scheduleSyncRepeatingTask(sthis, new Runnable() {
				@Override
				public void run() {
					PingTools.check();
				}
			}, PingTools.checkDelay, PingTools.checkDelay));
		}
		TimerTasks.add(Bukkit.getScheduler().scheduleSyncRepeatingTask(sthis, new Runnable() {
			@Override
			public void run() {
				Calle = GregorianCalendar.getInstance();
				Calle.setTime(new Date()); // Configure the calendar Instance with the
										// today's date.
				int newhr = Calle.get(Calendar.HOUR_OF_DAY); // Then get the HOUR
																// OF DAY from the
																// Calendar
																// instance.
				if (newhr != TimerHR) {
					TimerHR = newhr;
					// This call also cancels the watcher that is running it and schedules a fresh
					// one.
					timerManager();
				}
			}
		}, 20 * 60 * 15, 20 * 60 * 15));
	}

	@SuppressWarnings("deprecation")
	private void loadFromConfig() {
		/*
		 * Variables:
		 * ban_minplayer: 4, ban_percent 66, ban_bantime 60
		 * custom_minplayer: 2, custom_percent 50
		 * kick_minplayer: 4, kick_percent 51 */
		ConfigurationSection cs = getConfig().getConfigurationSection("vote");
		Vote.ban_min = cs.getInt("ban_minplayer", 4);
		Vote.ban_per = cs.getInt("ban_percent", 66);
		Vote.ban_time = cs.getInt("ban_bantime", 60);
		Vote.cust_min = cs.getInt("custom_minplayer", 2);
		Vote.cust_per = cs.getInt("custom_percent", 50);
		Vote.kick_min = cs.getInt("kick_minplayer", 4);
		Vote.kick_per = cs.getInt("kick_percent", 51);
		
		cs = getConfig().getConfigurationSection("slap");
		Slapper.interval = cs.getInt("cascade_interval", 5);
		Slapper.maximum = cs.getInt("cascade_max", 100);
		Slapper.doallowflight = cs.getBoolean("cascade_allow_flight", false);

		cs = getConfig().getConfigurationSection("ping");
		PingTools.useScoreboard = cs.getBoolean("use_scoreboard", false);
		PingTools.pingDelay = cs.getInt("ping_delay", 20);
		PingTools.checkDelay = cs.getInt("kick_check_delay", 200);
		// Kick checks must run less often than pings; for example ping_delay 300 with
		// kick_check_delay 200 resets both to 20 and 200. With checks disabled (0 or less) any
		// ping_delay is kept.
		if (PingTools.checkDelay > 0 && PingTools.pingDelay >= PingTools.checkDelay) {
			PingTools.pingDelay = 20;
			PingTools.checkDelay = 200;
			getLogger().info("Minor configuration error at \"ping\"\nkick_check_delay needs to be greater than ping_delay! Using default values:\nping_delay = 20\nkick_check_delay = 200");
		}
		PingTools.MaxPing = cs.getInt("kick_maximum", 1000);
		PingTools.MaxWarnings = cs.getInt("kick_warnings", 3);
		cs = getConfig().getConfigurationSection("exfilter");
		List<String> filter = cs.getStringList("command");
		// Cleared first so a reload drops entries removed from the config.
		expressionFilter.clear();
		for (String s : filter) {
			// Each entry reads "text TO replacement"; the replacement may be empty, and an entry
			// without " TO " is skipped. Only the first two pieces are used, and a repeated text
			// keeps the last replacement.
			String[] as = s.split(" TO ", -1);
			// "gm TO gamemode" becomes gm→gamemode, "foo TO " becomes foo→"" thanks to the -1
			// limit, and "a TO b TO c" maps a to b.
			if (as.length > 1)
				expressionFilter.put(as[0], as[1]);
		}
	}

	public void onDisable() {
		// Cancels every task of this plugin, not only those tracked in TimerTasks.
		Bukkit.getScheduler().cancelTasks(this);
		Scoreboard scb = Bukkit.getScoreboardManager().getMainScoreboard();
		// Removes the ping objective from the main scoreboard when it exists.
		Objective obj = scb.getObjective("MAPPlayerPing");
		if (obj != null)
			obj.unregister();
		dch.unloadClass();
	}

	/**
	 * Returning false for an unmatched case lets Bukkit show the command's usage text; "map" with
	 * arguments other than a lone "reload" ends there too.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("map")) {
			if (!sender.hasPermission("map.command")) {
				sender.sendMessage(ChatColor.RED + getTrans("command", "t_permission"));
				return true;
			}
			if (args.length == 0) {
				sender.sendMessage("This Server is running MikesAdminPlugin on version " + this.getDescription().getVersion());
				return true;
			}
			if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
				if (!sender.hasPermission("map.command.reload")) {
					sender.sendMessage(ChatColor.RED + getTrans("command", "t_permission"));
					return true;
				}
				// Config is reread, copied into the static fields, then the tasks are rebuilt so
				// new intervals take effect at once.
				reloadConfig();
				loadFromConfig();
				timerManager();
				sender.sendMessage(ChatColor.GREEN + getTrans("command", "t_reloaded"));
				return true;
			}
		} else if (cmd.getName().equalsIgnoreCase("poll")) {
			return Vote.commandHandler(sender, cmd, label, Utils.reArgs(args));
		} else if (cmd.getName().equalsIgnoreCase("slap")) {
			return Slapper.commandHandler(sender, cmd, label, args);
		} else if (cmd.getName().equalsIgnoreCase("ping")) {
			return PingTools.commandHandler(sender, args);
		} else if (cmd.getName().equalsIgnoreCase("signedit")) {
			return SignEditor.commandHandler(sender, cmd, label, args);
		} else if (cmd.getName().equalsIgnoreCase("mapscript")) {
			return ScriptExecutor.commandHandler(sender, args);
		} else if(dch!=null && dch.cmds.contains(cmd.getName().toLowerCase())) {
			return dch.commandHandler(sender, cmd, label, args);
		}
		return false;
	}
	
	public static String getTrans(String section, String key) {
		// The "&" color codes are turned into chat colors; a missing key yields a visible "Missing
		// String" text naming key and section, but a missing section is not covered.
		return ChatColor.translateAlternateColorCodes('&', sthis.getConfig().getConfigurationSection(section).getString(key, "Missing String " + key + " in section " + section));
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		if(dch!=null)
			dch.PlayerJoin(event.getPlayer());
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		// Each tool gets the quit so it can drop per-player state for that player.
		SignEditor.PlayerQuit(event.getPlayer());
		Slapper.PlayerQuit(event.getPlayer());
		if(dch!=null)
			dch.PlayerQuit(event.getPlayer());
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		SignEditor.PlayerInteract(event);
	}
	
	@EventHandler
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
		// Players with map.exfilter.bypass send their commands unchanged.
		if(event.getPlayer().hasPermission("map.exfilter.bypass"))
			return;
		else {
			//let's check for filters
			String msg = event.getMessage();
			// Filters apply in turn to the already replaced text in HashMap order, so overlapping
			// entries can give order-dependent results; each replace changes every occurrence,
			// e.g. gm→gamemode turns "/gm 1" into "/gamemode 1".
			for(String s:expressionFilter.keySet())
				if(msg.contains(s)) {
					msg=msg.replace(s, expressionFilter.get(s));
				}
			event.setMessage(msg);
		}
	}
}
