/*
 * One object serves as server, plugin manager, scheduler, scoreboard manager and the only
 * scoreboard, and plugins, events and tasks all run on the thread that reads console lines.
 */
package org.bukkit.craftbukkit.v1_7_R3;

// Stand-in for the CraftBukkit v1_7_R3 server (no registry serves it): loads plugins, keeps one
// world and its players, and takes console lines; every effect is printed as one line (README).

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_7_R3.entity.CraftPlayer;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public class CraftServer implements PluginManager, BukkitScheduler, ScoreboardManager, Scoreboard {
	public final PrintStream out;
	public final CraftWorld world = new CraftWorld(this);
	public final ConsoleCommandSender console = new ConsoleCommandSender() {
		public void sendMessage(String message) {
			out.println(strip(message));
		}

		public boolean hasPermission(String name) {
			return true;
		}

		public boolean isOp() {
			return true;
		}

		public String getName() {
			return "CONSOLE";
		}
	};
	private final Logger logger = logger("Minecraft");
	private final Map<UUID, CraftPlayer> online = new LinkedHashMap<UUID, CraftPlayer>();
	private final Set<String> ops = new HashSet<String>();
	private final Map<String, Set<String>> perms = new HashMap<String, Set<String>>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<Command, JavaPlugin> owners = new HashMap<Command, JavaPlugin>();
	private final List<Object[]> handlers = new ArrayList<Object[]>();
	private final List<Task> tasks = new ArrayList<Task>();
	private final Map<String, Obj> objectives = new LinkedHashMap<String, Obj>();
	private long currentTick;
	private int lastTaskId;
	private boolean running;

	public CraftServer(PrintStream out) {
		this.out = out;
	}

	/** java -jar stand-in.jar PLUGIN...: runs in the current folder, reading console lines. */
	public static void main(String[] args) throws IOException {
		CraftServer server = new CraftServer(System.out);
		server.start(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && server.line(line);)
			;
		server.stop();
	}

	/** Loads each plugin (a jar or a folder holding plugin.yml), then enables them in order. */
	public void start(String... pluginFiles) {
		Bukkit.server = this;
		running = true;
		new File(world.getWorldFolder(), "playerdata").mkdirs();
		logger.info("Starting the stand-in server for Bukkit 1.7.9 in " + new File("").getAbsolutePath());
		for (String f : pluginFiles) {
			try {
				load(new File(f));
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Could not load plugin " + f, e);
			}
		}
		// Plugins are enabled in the order given, because depend and softdepend in plugin.yml are
		// not read here, unlike Bukkit, which orders plugins by them.
		for (JavaPlugin p : plugins) {
			p.getLogger().info("Enabling " + p.getDescription().getName() + " v" + p.getDescription().getVersion());
			try {
				p.onEnable();
			} catch (Throwable t) {
				logger.log(Level.SEVERE, "Error occurred while enabling " + p.getDescription().getName(), t);
			}
		}
		logger.info("Done");
	}

	@SuppressWarnings("unchecked")
	private void load(File file) throws Exception {
		PluginClassLoader loader = new PluginClassLoader(file.toURI().toURL());
		URL yml = loader.findResource("plugin.yml");
		if (yml == null) throw new IOException("no plugin.yml in " + file);
		Map<String, Object> desc;
		try (InputStream in = yml.openStream()) {
			desc = new Yaml().load(in);
		}
		String name = (String) desc.get("name");
		PluginDescriptionFile d = new PluginDescriptionFile(name, String.valueOf(desc.get("version")), (String) desc.get("main"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(d.getMain()).newInstance();
		plugin.init(d, new File("plugins", name), loader.findResource("config.yml"), logger(name));
		Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) desc.get("commands");
		if (cmds != null) {
			for (Map.Entry<String, Map<String, Object>> e : cmds.entrySet()) {
				Object usage = e.getValue() == null ? null : e.getValue().get("usage");
				Command c = new Command(e.getKey(), usage == null ? "" : usage.toString());
				commands.put(e.getKey().toLowerCase(), c);
				owners.put(c, plugin);
			}
		}
		plugins.add(plugin);
	}

	/** Disables the plugins in reverse order. */
	public void stop() {
		if (!running) return;
		running = false;
		List<JavaPlugin> reverse = new ArrayList<JavaPlugin>(plugins);
		Collections.reverse(reverse);
		for (JavaPlugin p : reverse) {
			p.getLogger().info("Disabling " + p.getDescription().getName());
			try {
				p.onDisable();
			} catch (Throwable t) {
				logger.log(Level.SEVERE, "Error occurred while disabling " + p.getDescription().getName(), t);
			}
		}
		tasks.clear();
		logger.info("Stopped");
	}

	/** Runs one console line (README); false once the server has stopped. */
	public boolean line(String line) {
		String[] w = line.trim().split(" +");
		try {
			switch (w[0]) {
			case "":
				break;
			case "join":
				join(w[1]);
				break;
			case "quit":
				quit(player(w[1]));
				break;
			case "op":
				ops.add(w[1].toLowerCase());
				break;
			case "deop":
				ops.remove(w[1].toLowerCase());
				break;
			case "perm":
				if (!perms.containsKey(w[1].toLowerCase())) perms.put(w[1].toLowerCase(), new HashSet<String>());
				perms.get(w[1].toLowerCase()).add(w[2]);
				break;
			case "latency":
				player(w[1]).getHandle().ping = Integer.parseInt(w[2]);
				break;
			case "sign":
				CraftWorld.CraftBlock b = world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
				if (w.length > 4) world.placeSign(b, line.trim().split(" +", 5)[4].split("\\|", -1));
				else out.println(b.describe());
				break;
			case "click":
				call(new PlayerInteractEvent(player(w[1]), Action.LEFT_CLICK_BLOCK, world.getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]))));
				break;
			case "tick":
				tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
				break;
			case "list":
				Obj shown = null;
				for (Obj o : objectives.values())
					if (o.slot == DisplaySlot.PLAYER_LIST) shown = o;
				for (CraftPlayer p : online.values())
					out.println("[list] " + p.getName() + " as " + strip(p.getPlayerListName()) + (shown != null && shown.scores.containsKey(p.getName()) ? ", " + shown.display + " " + shown.scores.get(p.getName()) : ""));
				break;
			case "stop":
				stop();
				return false;
			default:
				if (w[0].endsWith(":") && w.length > 1 && w[1].startsWith("/")) {
					PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(player(w[0].substring(0, w[0].length() - 1)), line.trim().substring(w[0].length()).trim());
					call(e);
					// The command runs whatever the handlers did to the event, while CraftBukkit
					// skips the command when PlayerCommandPreprocessEvent is cancelled.
					dispatchCommand(e.getPlayer(), e.getMessage().substring(1));
				} else {
					dispatchCommand(console, line.trim());
				}
			}
		} catch (RuntimeException e) {
			out.println("Bad console line '" + line + "': " + e);
		}
		return true;
	}

	private CraftPlayer player(String name) {
		CraftPlayer p = (CraftPlayer) getPlayerExact(name);
		if (p == null) throw new IllegalArgumentException(name + " is not online");
		return p;
	}

	private void join(String name) {
		if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is online already");
		CraftPlayer p = new CraftPlayer(this, CraftPlayer.offlineId(name), name);
		online.put(p.getUniqueId(), p);
		p.touch();
		out.println(name + " joined the game");
		call(new PlayerJoinEvent(p));
	}

	/** The quit event fires while the player is still online, then the player is removed. */
	public void quit(CraftPlayer p) {
		out.println(p.getName() + " left the game");
		call(new PlayerQuitEvent(p));
		online.remove(p.getUniqueId());
		p.touch();
	}

	public boolean isOnline(UUID id) {
		return online.containsKey(id);
	}

	public boolean isOp(String name) {
		return ops.contains(name.toLowerCase());
	}

	/** Operators have every node, other players the ones granted with "perm". */
	public boolean hasPermission(String name, String node) {
		// Operators pass every node here, even one a plugin declares with default false, which
		// Bukkit denies them; permission defaults from plugin.yml are never read.
		return isOp(name) || perms.containsKey(name.toLowerCase()) && perms.get(name.toLowerCase()).contains(node);
	}

	public static String strip(String s) {
		return s == null ? null : s.replaceAll("\u00a7.", "");
	}

	public Logger getLogger() {
		return logger;
	}

	/** Log lines go to the console output, a plugin's behind its name. */
	private Logger logger(final String name) {
		Logger l = new Logger(name, null) {
		};
		l.setUseParentHandlers(false);
		l.addHandler(new Handler() {
			public void publish(LogRecord r) {
				out.println("[" + r.getLevel() + "] " + (name.equals("Minecraft") ? "" : "[" + name + "] ") + r.getMessage());
				if (r.getThrown() != null) r.getThrown().printStackTrace(out);
			}

			public void flush() {
			}

			public void close() {
			}
		});
		return l;
	}

	// Players

	public Player[] getOnlinePlayers() {
		return online.values().toArray(new Player[0]);
	}

	public Player getPlayer(UUID id) {
		return online.get(id);
	}

	public Player getPlayerExact(String name) {
		for (CraftPlayer p : online.values())
			if (p.getName().equalsIgnoreCase(name)) return p;
		return null;
	}

	/** An exact name first, else the online player whose name starts with it most closely. */
	public Player getPlayer(String name) {
		Player found = getPlayerExact(name);
		if (found != null) return found;
		int delta = Integer.MAX_VALUE;
		for (CraftPlayer p : online.values()) {
			if (p.getName().toLowerCase().startsWith(name.toLowerCase()) && p.getName().length() < delta) {
				delta = p.getName().length();
				found = p;
			}
		}
		return found;
	}

	/** Every player with a data file in world/playerdata. */
	public OfflinePlayer[] getOfflinePlayers() {
		List<OfflinePlayer> all = new ArrayList<OfflinePlayer>();
		File[] files = new File(world.getWorldFolder(), "playerdata").listFiles();
		for (File f : files == null ? new File[0] : files)
			if (f.getName().endsWith(".dat")) all.add(getOfflinePlayer(UUID.fromString(f.getName().replace(".dat", ""))));
		return all.toArray(new OfflinePlayer[0]);
	}

	public OfflinePlayer getOfflinePlayer(UUID id) {
		return online.containsKey(id) ? online.get(id) : new CraftPlayer(this, id, null);
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		Player p = getPlayerExact(name);
		return p != null ? p : new CraftPlayer(this, CraftPlayer.offlineId(name), name);
	}

	public int broadcastMessage(String message) {
		// Prints one line instead of messaging each player, and returns the online count without
		// checking any broadcast permission.
		out.println("[broadcast] " + strip(message));
		return online.size();
	}

	// Commands and events

	/** Runs a command line without its slash as the sender; false for an unknown command. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] args = commandLine.split(" ");
		String label = args[0].toLowerCase();
		Command cmd = commands.get(label);
		logger.info(sender.getName() + " issued server command: /" + commandLine);
		if (cmd == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			if (!owners.get(cmd).onCommand(sender, cmd, label, Arrays.copyOfRange(args, 1, args.length)))
				for (String usage : cmd.getUsage().replace("<command>", label).split("\n"))
					if (!usage.isEmpty()) sender.sendMessage(usage);
		} catch (Throwable t) {
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
			logger.log(Level.SEVERE, "Exception executing command '" + label + "' in plugin " + owners.get(cmd).getDescription().getName(), t);
		}
		return true;
	}

	public Plugin getPlugin(String name) {
		for (JavaPlugin p : plugins)
			if (p.getDescription().getName().equals(name)) return p;
		return null;
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are found, inherited ones included, and the plugin argument is
		// ignored; Bukkit also finds non-public handlers declared on the listener class.
		for (Method m : listener.getClass().getMethods())
			if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes().length == 1)
				handlers.add(new Object[] { listener, m });
	}

	/** Hands the event to every handler method whose parameter takes it. */
	public void call(Event event) {
		// Handlers run in registration order; EventHandler priority and ignoreCancelled are not
		// honoured here.
		for (Object[] h : new ArrayList<Object[]>(handlers)) {
			Method m = (Method) h[1];
			if (!m.getParameterTypes()[0].isInstance(event)) continue;
			try {
				m.invoke(h[0], event);
			} catch (InvocationTargetException e) {
				logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), e.getCause());
			} catch (IllegalAccessException e) {
				logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), e);
			}
		}
	}

	// Scheduler: tasks run only when "tick" advances the server's ticks.

	private static class Task {
		int id;
		Plugin plugin;
		Runnable task;
		long next, period;
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	/** A period of 0 runs the task once. */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		Task t = new Task();
		t.plugin = plugin;
		t.task = task;
		t.next = currentTick + Math.max(1, delay);
		// A period of 0 makes a one-shot task here, whereas CraftBukkit runs a repeating task with
		// period 0 every tick.
		t.period = Math.max(0, period);
		t.id = ++lastTaskId;
		tasks.add(t);
		return t.id;
	}

	public void cancelTask(int taskId) {
		for (Task t : new ArrayList<Task>(tasks))
			if (t.id == taskId) tasks.remove(t);
	}

	public void cancelTasks(Plugin plugin) {
		for (Task t : new ArrayList<Task>(tasks))
			if (t.plugin == plugin) tasks.remove(t);
	}

	/**
	 * Ticks advance only when the console asks, whereas CraftBukkit ticks on its own about twenty
	 * times a second.
	 */
	private void tick(int count) {
		for (int i = 0; i < count; i++) {
			currentTick++;
			for (Task t : new ArrayList<Task>(tasks)) {
				if (t.next != currentTick || !tasks.contains(t)) continue;
				if (t.period > 0) t.next += t.period;
				else tasks.remove(t);
				try {
					t.task.run();
				} catch (Throwable e) {
					logger.log(Level.WARNING, "Task of " + t.plugin.getDescription().getName() + " generated an exception", e);
				}
			}
		}
	}

	// Scoreboard: the main scoreboard is the only one.

	public Scoreboard getMainScoreboard() {
		return this;
	}

	public Objective getObjective(String name) {
		return objectives.get(name);
	}

	/**
	 * The criteria string is ignored, so objectives keep no criteria.
	 */
	public Objective registerNewObjective(String name, String criteria) {
		if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
		Obj o = new Obj(name);
		objectives.put(name, o);
		return o;
	}

	private class Obj implements Objective {
		final String name;
		String display;
		DisplaySlot slot;
		final Map<String, Integer> scores = new HashMap<String, Integer>();

		Obj(String name) {
			this.name = display = name;
		}

		public void setDisplayName(String displayName) {
			display = displayName;
		}

		public void setDisplaySlot(DisplaySlot slot) {
			this.slot = slot;
		}

		public Score getScore(final String entry) {
			return new Score() {
				public void setScore(int score) {
					scores.put(entry, score);
				}
			};
		}

		/**
		 * A second call just prints again, while Bukkit throws IllegalStateException for an
		 * objective already unregistered.
		 */
		public void unregister() {
			objectives.remove(name);
			out.println("[scoreboard] objective " + name + " removed");
		}
	}

	/** Loads classes from its own jar or folder first, so each plugin has its own classes. */
	private static class PluginClassLoader extends URLClassLoader {
		PluginClassLoader(URL url) {
			super(new URL[] { url }, CraftServer.class.getClassLoader());
		}

		@Override
		protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			Class<?> c = findLoadedClass(name);
			if (c != null) return c;
			try {
				return findClass(name);
			} catch (ClassNotFoundException e) {
				return super.loadClass(name, resolve);
			}
		}
	}
}
