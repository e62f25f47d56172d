/*
 * Implements a set of admin chat commands (visibility toggles, explosions, projectile launches,
 * dismounting, tab-list names, resource packs, per-player weather and an offline-players report),
 * dispatched by command name from one switch. Custom tab-list names live in the listnames map,
 * keyed by player UUID. The constructor loads that map from listnames.yml in the data folder of
 * map.sthis and applies it to players already online. commandHandler changes the map, PlayerJoin
 * re-applies it, and unloadClass writes it back to the same file, so the constructor must run
 * before the others. Every branch of the handler answers with strings from map.getTrans.
 */
package pelvidex.bukkitplugin.mikesadminplugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.WeatherType;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.ThrownExpBottle;
import org.bukkit.inventory.ItemStack;

public class DefaultCommandsHandler { 
	/**
	 * Names of the commands this handler answers, filled in the constructor; they match the case
	 * labels in commandHandler.
	 */
	public List<String> cmds = new ArrayList<String>();
	/**
	 * Field initializers run before this body, so customConfigFile is always null here and the
	 * file is always resolved against the data folder of map.sthis. A missing file makes
	 * YamlConfiguration load an empty configuration, which then hits the early return below.
	 */
	DefaultCommandsHandler () {cmds.add("cansee"); cmds.add("explosion"); cmds.add("getout");cmds.add("launch"); cmds.add("listname"); cmds.add("playerweather"); cmds.add("resourcepack"); cmds.add("offlinesince"); if (this.customConfigFile == null) this.customConfigFile = new File(map.sthis.getDataFolder(), "listnames.yml");
this.customConfig = YamlConfiguration.loadConfiguration(this.customConfigFile);
// With no listnames section the map stays empty and no online player is touched. The file and
// configuration fields are still set, so unloadClass will later create the section.
if(!this.customConfig.contains("listnames")) return;
// getValues(false) reads only the direct children, so each key is one UUID string and each value
// is the stored list name.
Map<String, Object> tmp = this.customConfig.getConfigurationSection("listnames").getValues(false);
for (Map.Entry<String, Object> e : tmp.entrySet()) {
	// Keys must parse as UUIDs and values must be strings. A malformed key or a non-string value
	// throws here and ends the constructor.
	listnames.put(UUID.fromString(e.getKey()), (String) e.getValue());
}
// Players already online never trigger PlayerJoin, so their stored names are applied here.
for (Player pl : Bukkit.getOnlinePlayers()) {
	if (listnames.containsKey(pl.getUniqueId())) pl.setPlayerListName(listnames.get(pl.getUniqueId()));
}
}
	/**
	 * Saves the in-memory list names back to listnames.yml. The null guard only bites if the
	 * constructor never got as far as setting the two fields.
	 */
	void unloadClass() {
		if (this.customConfig == null || this.customConfigFile == null)
			return;
		Map<String, String> tmp = new HashMap<String, String>();
		for	(Map.Entry<UUID, String> e : listnames.entrySet())
			tmp.put(e.getKey().toString(), e.getValue());
		// The UUIDs are turned into strings first so that the YAML keys match what the constructor
		// parses back with UUID.fromString. createSection replaces the whole listnames section, so
		// names removed from the map disappear from the file.
		this.customConfig.createSection("listnames", tmp);
		try {
			this.customConfig.save(this.customConfigFile);
		} catch (IOException ex) {
			// A failed save is only logged; the names stay in memory and are not retried.
			map.sthis.getLogger().log(Level.SEVERE, "Could not save PlayerListNames to "
					+ this.customConfigFile, ex);
		}
	}
	
	/**
	 * Maps a player UUID to the colour-translated list name of at most 16 characters that was set
	 * by the listname command.
	 */
	Map<UUID, String> listnames = new HashMap<UUID, String>();
    private FileConfiguration customConfig = null;
    private File customConfigFile = null;
    
	/**
	 * Covers Bukkit.getPlayer(String) and the boxed new Integer/new Float constructors used to
	 * parse arguments.
	 */
	@SuppressWarnings("deprecation")
	public boolean commandHandler(CommandSender sender, Command cmd, String label, String[] args) {
		// Each case returns true once it has handled its command, even on bad input, so usage text
		// is only shown where a branch sends it. Only unknown names reach the default and return
		// false.
		switch(cmd.getName().toLowerCase()) {
		case "cansee":
			// The base permission gates every form of cansee; the forms that act for or on others
			// also check the others permission.
			if (!sender.hasPermission("map.command.default.cansee")) {
				sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
				return true;
			}
			if (args.length == 0) {
				sender.sendMessage(ChatColor.GRAY + "Usage: "+cmd.getUsage());
				return true;
			}
			// One argument means the sender toggles whether they see the named player. Only a
			// Player has a view to change, so the console gets the offline message.
			if (args.length == 1) {
				// self toggle
				if (!(sender instanceof Player)) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				Player pl = (Player) sender;
				Player tar = Bukkit.getPlayer(args[0]);
				if (tar == null) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				// Non-ops may not change how they see an op, so ops cannot be revealed or hidden
				// by lesser players.
				if (tar.isOp() && !pl.isOp()) {
						sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_target_is_op"));
						return true;
				} else {
					if (pl.canSee(tar)) { //toggle off
						pl.hidePlayer(tar);
						sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "cansee_hide_message").replace("%player%", pl.getName()).replace("%target%", tar.getName()));
					} else {
						pl.showPlayer(tar);
						sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "cansee_show_message").replace("%player%", pl.getName()).replace("%target%", tar.getName()));
					}
				}
			} else if (args.length == 2) {
				// A second argument of yes or no sets the sender's own view explicitly instead of
				// toggling it. Any other second argument is read as a target name, and the first
				// argument as the viewer.
				if (args[1].equalsIgnoreCase("yes")||args[1].equalsIgnoreCase("no")) {
					if (!sender.hasPermission("map.command.default.cansee.others")) {
						sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
						return true;
					}
					if (!(sender instanceof Player)) {
						sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
						return true;
					}
					Player pl = (Player) sender;
					Player tar = Bukkit.getPlayer(args[0]);
					if (tar == null) {
						sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
						return true;
					}
					if (tar.isOp() && !pl.isOp()) {
							sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_target_is_op"));
							return true;
					}
					// yes shows and no hides. If the view already matches, a different message key
					// is sent and nothing changes.
					if (args[1].equalsIgnoreCase("yes")) {
						if (pl.canSee(tar)) {
							sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "cansee_show_message2").replace("%player%", pl.getName()).replace("%target%", tar.getName()));
						} else {
							pl.showPlayer(tar);
							sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "cansee_show_message").replace("%player%", pl.getName()).replace("%target%", tar.getName()));
						}
					} else {
						if (pl.canSee(tar)) {
							pl.hidePlayer(tar);
							sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "cansee_hide_message").replace("%player%", pl.getName()).replace("%target%", tar.getName()));
						} else {
							sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "cansee_hide_message2").replace("%player%", pl.getName()).replace("%target%", tar.getName()));
						}
					}
				} else  {
					//toggle of player
					Player pl = Bukkit.getPlayer(args[0]);
					if (pl == null) {
						sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
						return true;
					}
					// Another player's view needs the others permission, as in the three-argument form.
					if (!pl.getName().equalsIgnoreCase(sender.getName()) && !sender.hasPermission("map.command.default.cansee.others")) {
						sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
						return true;
					}
					// In this form args[0] is the viewer whose view is toggled and args[1] is the
					// player being shown or hidden, for example "cansee Alex Sam" toggles whether
					// Alex sees Sam.
					Player tar = Bukkit.getPlayer(args[1]);
					if (tar == null) {
						sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
						return true;
					}
					if (tar.isOp() && !pl.isOp()) {
							sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_target_is_op"));
							return true;
					} else {
						if (pl.canSee(tar)) { //toggle off
							pl.hidePlayer(tar);
							sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "cansee_hide_message").replace("%player%", pl.getName()).replace("%target%", tar.getName()));
						} else {
							pl.showPlayer(tar);
							sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "cansee_show_message").replace("%player%", pl.getName()).replace("%target%", tar.getName()));
						}
					}
				}
			} else if (args.length == 3) {
				// Three arguments name viewer, target and an explicit yes/no. Any other third word
				// is reported as an invalid argument, after both players have been looked up.
				if (!sender.hasPermission("map.command.default.cansee.others")) {
					sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
					return true;
				}
				Player pl = Bukkit.getPlayer(args[0]);
				if (pl == null) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				Player tar = Bukkit.getPlayer(args[1]);
				if (tar == null) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				// As in the two-argument yes/no form, nothing is changed when the current view
				// already matches the request.
				if (args[2].equalsIgnoreCase("yes")) {
					if (pl.canSee(tar)) {
						sender.sendMessage(ChatColor.GRAY+ map.getTrans("command", "cansee_show2_message").replace("%player%", pl.getName()).replace("%target%", tar.getName()));
					} else {
						pl.showPlayer(tar);
						sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "cansee_show_message").replace("%player%", pl.getName()).replace("%target%", tar.getName()));
					}
				} else if (args[2].equalsIgnoreCase("no")) {
					if (pl.canSee(tar)) {
						pl.hidePlayer(tar);
						sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "cansee_hide_message").replace("%player%", pl.getName()).replace("%target%", tar.getName()));
					} else {
						sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "cansee_hide2_message").replace("%player%", pl.getName()).replace("%target%", tar.getName()));
					}
				} else {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_invalid_argument"));
				}
			}
			return true;
		case "explosion":
			if (!sender.hasPermission("map.command.default.explosion")) {
				sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
				return true;
			}
			// Accepted forms: player+power, player+power+fire+break, x+y+z+power, and
			// x+y+z+power+fire+break. Counts 1, 3 and 5 are partial forms and get the
			// missing-arguments message; seven or more arguments do nothing.
			if (args.length == 0) {
				sender.sendMessage(ChatColor.GRAY + "Usage: "+cmd.getUsage());
				return true;
			} else if (args.length == 1 || args.length == 3 || args.length == 5) {
				sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_missing_arguments"));
				return true;
			} else if (args.length == 2) {
				Player pl = Bukkit.getPlayer(args[0]);
				if (pl == null){
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				if (pl.isOp() && !sender.isOp()) {
						sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_target_is_op"));
						return true;
				}
				// isNumeric accepts only digits, so powers such as 2.5 or -1 are rejected before
				// the Float parse.
				if (!StringUtils.isNumeric(args[1])) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_invalid_argument"));
					return true;
				}
				// The explosion is centred on the target player's own location at the given power.
				pl.getWorld().createExplosion(pl.getLocation(), new Float(args[1]));
				pl.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_success_lazy"));
			} else if (args.length == 4) {
				// A first argument that is an online player's name makes this the
				// player+power+fire+break form. Otherwise all four arguments are tried as x y z
				// power in the sender's world.
				Player pl = Bukkit.getPlayer(args[0]);
				if (pl == null){
					// The checks run in order. If x, y and z are numeric but the power is not, the
					// answer is invalid argument; if x, y or z is not numeric, the answer falls
					// through to the offline message below.
					if (StringUtils.isNumeric(args[0])) {
						if (StringUtils.isNumeric(args[1])) {
							if (StringUtils.isNumeric(args[2])) {
								if (StringUtils.isNumeric(args[3])) {
									// Coordinates carry no world of their own, so the sender's
									// world is used, and only a Player sender has one.
									if (!(sender instanceof Player)) {
										sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
										return true;
									}
									((Player) sender).getWorld().createExplosion(new Integer(args[0]), new Integer(args[1]), new Integer(args[2]), new Float(args[3]));
									sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_success_lazy"));
									return true;
								} else {
									sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_invalid_argument"));
									return true;
								}
							}
						}
					}
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				if (pl.isOp() && !sender.isOp()) {
						sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_target_is_op"));
						return true;
				}
				if (!StringUtils.isNumeric(args[1])) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_invalid_argument"));
					return true;
				}
				// The flags are read leniently: yes, true or the literal word setfire (or
				// breakblocks) turns them on, and anything else, including no, leaves them off.
				boolean setFire = args[2].equalsIgnoreCase("yes")||args[2].equalsIgnoreCase("true")||args[2].equalsIgnoreCase("setfire");
				boolean breakBlocks = args[3].equalsIgnoreCase("yes")||args[3].equalsIgnoreCase("true")||args[3].equalsIgnoreCase("breakblocks");
				Location l = pl.getLocation();
				l.getWorld().createExplosion(l.getX(), l.getY(), l.getZ(), new Float(args[1]), setFire, breakBlocks);
				sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_success_lazy"));
			} else if (args.length == 6) {
				// Digit-only checks mean negative coordinates are refused. A bad x, y or z gets
				// the offline message, while a bad power gets invalid argument.
				if (!StringUtils.isNumeric(args[0])) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				if (!StringUtils.isNumeric(args[1])) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				if (!StringUtils.isNumeric(args[2])) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				if (!StringUtils.isNumeric(args[3])) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_invalid_argument"));
					return true;
				}
				// The six-argument form also uses the sender's world, so console senders are
				// refused here.
				if (!(sender instanceof Player)) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				boolean setFire = args[4].equalsIgnoreCase("yes")||args[4].equalsIgnoreCase("true")||args[4].equalsIgnoreCase("setfire");
				boolean breakBlocks = args[5].equalsIgnoreCase("yes")||args[5].equalsIgnoreCase("true")||args[5].equalsIgnoreCase("breakblocks");
				((Player) sender).getWorld().createExplosion(new Integer(args[0]), new Integer(args[1]), new Integer(args[2]), new Float(args[3]), setFire, breakBlocks);
				sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_success_lazy"));
			}
			return true;
			
		case "launch":
			if (!sender.hasPermission("map.command.default.launch")) {
				sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
				return true;
			}
			// Only the three-argument form launches anything: player, object kind and an integer
			// speed. One or two arguments get the missing-arguments message, and more than three
			// do nothing.
			if (args.length == 0) {
				sender.sendMessage(ChatColor.GRAY + "Usage: "+cmd.getUsage());
				return true;
			} else if (args.length < 3) {
				sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_missing_arguments"));
				return true;
			} else if (args.length == 3) {
				// The target is also the source: every object starts at that player and travels
				// along their facing direction.
				Player pl = Bukkit.getPlayer(args[0]);
				if (pl == null) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				if (pl.isOp() && !sender.isOp()) {
						sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_target_is_op"));
						return true;
				}
				if (!StringUtils.isNumeric(args[2])) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_invalid_argument"));
					return true;
				}
				// The facing direction is a unit vector, so multiplying by the speed sets the
				// launch velocity directly; with speed 3 the arrow leaves at 3 blocks per tick in
				// the direction the player looks.
				if (args[1].equalsIgnoreCase("arrow")) {
					pl.launchProjectile(Arrow.class, pl.getLocation().getDirection().multiply(new Integer(args[2])));
				} else 
					if (args[1].equalsIgnoreCase("snowball")) {
						pl.launchProjectile(Snowball.class, pl.getLocation().getDirection().multiply(new Integer(args[2])));
					} else if (args[1].equalsIgnoreCase("fireball")) {
						pl.launchProjectile(Fireball.class, pl.getLocation().getDirection().multiply(new Integer(args[2])));
					} else if (args[1].equalsIgnoreCase("egg")) {
						pl.launchProjectile(Egg.class, pl.getLocation().getDirection().multiply(new Integer(args[2])));
					} else if (args[1].equalsIgnoreCase("enderpearl")) {
						pl.launchProjectile(EnderPearl.class, pl.getLocation().getDirection().multiply(new Integer(args[2])));
					} else if (args[1].equalsIgnoreCase("exp")) {
						pl.launchProjectile(ThrownExpBottle.class, pl.getLocation().getDirection().multiply(new Integer(args[2])));
					} else if (args[1].equalsIgnoreCase("tnt")) {
						// TNT, slime balls and sheep are not projectiles, so they are spawned at
						// eye level and then given the same scaled velocity.
						Entity pr = pl.getWorld().spawnEntity(pl.getEyeLocation(), EntityType.PRIMED_TNT);
						pr.setVelocity(pl.getLocation().getDirection().multiply(new Integer(args[2])));
					} else if (args[1].equalsIgnoreCase("slime")) {
						Item pr = pl.getWorld().dropItem(pl.getEyeLocation(), new ItemStack(Material.SLIME_BALL) );
						// The 50-tick pickup delay stops the launcher from picking the slime ball
						// up again the instant it is dropped.
						pr.setPickupDelay(50);
						pr.setVelocity(pl.getLocation().getDirection().multiply(new Integer(args[2])));
					} else if (args[1].equalsIgnoreCase("sheep")) { 
						Entity pr = pl.getWorld().spawnEntity(pl.getEyeLocation(), EntityType.SHEEP); pr.setVelocity(pl.getLocation().getDirection().multiply(new Integer(args[2])));
					} else {
						sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_invalid_argument"));
						return true;
					}
				// Both the target and the sender are told, with the object name capitalised from
				// the raw argument, so "tnt" shows as "Tnt".
				pl.sendMessage(ChatColor.GRAY + map.getTrans("command", "launch_message").replace("%object%", StringUtils.capitalize(args[1])));
				sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "launch_message2").replace("%player%", pl.getName()).replace("%object%", StringUtils.capitalize(args[1])));
			}
			return true;
		
		case "getout":
			if (!sender.hasPermission("map.command.default.getout")) {
				sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
				return true;
			}
			// With no arguments the sender dismounts themselves, which needs a Player sender. One
			// named player needs the others permission; two or more arguments do nothing.
			if (args.length == 0) {
				if (!(sender instanceof Player)) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				Player pl = (Player) sender;
				pl.leaveVehicle();
				sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_success_lazy"));
			} else if (args.length == 1) {
				if (!sender.hasPermission("map.command.default.getout.others")) {
					sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
					return true;
				}
				Player pl = Bukkit.getPlayer(args[0]);
				if (pl == null) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				if (pl.isOp() && !sender.isOp()) {
						sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_target_is_op"));
						return true;
				}
				pl.leaveVehicle();
				sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_success_lazy"));
			}
			return true;
		
		case "listname":
			if (!sender.hasPermission("map.command.default.listname")) {
				sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
				return true;
			}
			// The arguments are passed through Utils.reArgs before counting, so the counts below
			// apply to its result rather than to the raw split.
			args = Utils.reArgs(args);
			if (args.length == 0) {
				sender.sendMessage(ChatColor.GRAY + "Usage: "+cmd.getUsage());
				return true;
			}
			if (args.length == 1) {
				// getPlayerExact means only a full online name counts as a target. Any other
				// single argument is taken as the sender's own new list name.
				Player pl = Bukkit.getPlayerExact(args[0]);
				if (pl != null) {
					//to another player
					if (!sender.hasPermission("map.command.default.listname.others")) {
						sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
						return true;
					}
					if (pl.isOp() && !sender.isOp()) {
							sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_target_is_op"));
							return true;
					}
					// Passing null resets the target's tab-list name, and removing the UUID keeps
					// PlayerJoin and the saved file from bringing the old name back.
					pl.setPlayerListName(null);
					UUID id = pl.getUniqueId();
					if (listnames.containsKey(id)) listnames.remove(id);
					pl.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_success_lazy"));
				} else {
					//to self
					if (!(sender instanceof Player)) {
						sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
						return true;
					}
					pl = (Player) sender;
					UUID id = pl.getUniqueId();
					// Colour codes written with & become real colour codes before the length
					// limit, so each code counts as two of the 16 characters.
					String n = ChatColor.translateAlternateColorCodes('&', args[0]);
					// A name that is blank after trimming, for example only spaces, is refused and
					// the stored name is left as it was.
					if (n.trim().isEmpty()) {
						sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_missing_arguments"));
						return true;
					}
					// Truncation keeps the first 16 characters; "&6VeryLongPlayerName" becomes a
					// gold code plus "VeryLongPlaye" (14 characters after the two-character code).
					if (n.length() > 16) n = n.substring(0, 16);
					pl.setPlayerListName(n);
					listnames.put(id, n);
					pl.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_success_lazy"));
				}
			} else if (args.length == 2) {
				//set others name
				if (!sender.hasPermission("map.command.default.listname.others")) {
					sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
					return true;
				}
				// Setting another player's name follows the same translate, blank-check and
				// truncate steps as the self form, but only for exact, non-op (unless the sender
				// is op) targets.
				Player pl = Bukkit.getPlayerExact(args[0]);
				if (pl == null) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				if (pl.isOp() && !sender.isOp()) {
						sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_target_is_op"));
						return true;
				}
				UUID id = pl.getUniqueId();
				String n = ChatColor.translateAlternateColorCodes('&', args[1]);
				if (n.trim().isEmpty()) {
					sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_missing_arguments"));
					return true;
				}
				if (n.length() > 16) n = n.substring(0, 16);
				pl.setPlayerListName(n);
				listnames.put(id, n);
				pl.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_success_lazy"));
			}
			return true;
		
		case "resourcepack":
			if (!sender.hasPermission("map.command.default.resourcepack")) {
				sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
				return true;
			}
			// Arguments are again passed through Utils.reArgs, so the resource pack text in
			// args[1] is whatever that call leaves in the second slot.
			args = Utils.reArgs(args);
			if (args.length == 0) {
				sender.sendMessage(ChatColor.GRAY + "Usage: "+cmd.getUsage());
				return true;
			} else if (args.length == 1) {
				// This branch does not return early, but the case still ends with return true
				// below, so the only effect is the message.
				sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_missing_arguments"));
			} else if (args.length == 2) {
				Player pl = Bukkit.getPlayer(args[0]);
				if (pl == null){
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				if (pl.isOp() && !sender.isOp()) {
						sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_target_is_op"));
						return true;
				}
				// The second argument is handed to the client unchanged as the pack location; the
				// success message only means the request was sent.
				pl.setResourcePack(args[1]);
				pl.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_success_lazy"));
				}
			return true;
			
		case "playerweather":
			if (!sender.hasPermission("map.command.default.playerweather")) {
				sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
				return true;
			}
			if (args.length == 0) {
				sender.sendMessage(ChatColor.GRAY + "Usage: "+cmd.getUsage());
				return true;
			}
			// One argument resets the player to the server's weather. Two arguments set a personal
			// weather type; more than two do nothing.
			if (args.length == 1) {
				Player pl = Bukkit.getPlayer(args[0]);
				if (pl == null){
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				if (pl.isOp() && !sender.isOp()) {
						sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_target_is_op"));
						return true;
				}
				pl.resetPlayerWeather();
				pl.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_success_lazy"));
			} else if (args.length == 2) {
				Player pl = Bukkit.getPlayer(args[0]);
				if (pl == null){
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
					return true;
				}
				if (pl.isOp() && !sender.isOp()) {
						sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_target_is_op"));
						return true;
				}
				try {
					// Upper-casing lets "clear" match the enum constant CLEAR. An unknown name
					// throws, and the catch lists the valid names instead.
					WeatherType w = WeatherType.valueOf(args[1].toUpperCase());
					pl.setPlayerWeather(w);
					pl.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_success_lazy"));
				} catch (Exception ex) {
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_user_list"));
					String lst = "";
					// Builds a comma-separated list of every WeatherType constant; the list ends
					// with a trailing ", ".
					for (WeatherType w : WeatherType.values()) {
						lst += w.name()+", ";
					}
					sender.sendMessage(lst);
					return true;
				}
			}
			return true;
			
		case "offlinesince":
			if (!sender.hasPermission("map.command.default.offlinesince")) {
				sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
				return true;
			}
			
			if (args.length == 0) {
				sender.sendMessage(ChatColor.GRAY + "Usage: "+cmd.getUsage());
				return true;
			}
			// StartItem becomes the number of matching entries to skip, Item counts matching
			// entries seen so far, and Results counts the entries shown on this page.
			int StartItem=0, Item=0, Results=0;
			int MinDays=0;
			if (StringUtils.isNumeric(args[0])){
				// args[0] is the minimum number of whole days since a player was last seen; "0"
				// matches every offline player.
				MinDays=new Integer(args[0]);
			} else {
				sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_invalid_argument"));
				return true;
			}
			if (args.length==2){
				if (!StringUtils.isNumeric(args[1])){
					sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_invalid_argument"));
					return true;
				} else {
					// Pages are numbered from 1, so page 2 becomes index 1 and, after the
					// multiplication below, a skip of 15.
					StartItem=(new Integer(args[1])-1);
				}
			}
					
			sender.sendMessage(ChatColor.GRAY + "Please Wait...");
			// Converts the page index to an entry offset: page 3 gives 2 * 15 = 30 skipped
			// matches.
			StartItem*=15; //15 entries per page
			String result = "";
			// Dividing both the current time and the last-played time by the milliseconds in a day
			// counts day boundaries crossed rather than exact 24-hour spans.
			long dims=86400000L; //24 hours
			long today=(System.currentTimeMillis()/dims);
			long days;
			for (OfflinePlayer op : Bukkit.getOfflinePlayers()){
				if (!op.isOnline()){
					// Example: last played at day 19000.9 and now at day 19003.1 gives 19003 -
					// 19000 = 3 days.
					days=today-(op.getLastPlayed()/dims);
					if (days >= MinDays){
						// The post-increment counts every matching player, but only those at or
						// past the offset are added, so earlier pages' matches are skipped.
						if (Item++ >= StartItem){
							result+=ChatColor.GRAY+"("+days+") "+ChatColor.GOLD+op.getName()+" "+ChatColor.YELLOW+op.getUniqueId()+"\n";
							Results++;
							// Stopping at 15 results caps each page, so a page never lists more
							// than 15 players.
							if (Results==15){
								break;
							}
						}
					}
				}
			}
			if (result.isEmpty()){
				result=ChatColor.GOLD+"No results";
			} else {
				// The header uses the entry offset, not the page number, and always spans 15
				// entries even when fewer were found; page 2 shows "Result 15 to 30".
				result=ChatColor.YELLOW+"Result "+StartItem+" to "+(StartItem+15)+":\n"+result;
			}
			sender.sendMessage(result);
			return true;
		
		default:
			// Returning false for names outside the switch leaves the command unanswered here.
			return false;
		}
	}
	
	/**
	 * Re-applies a stored list name when the player joins; players without an entry keep the
	 * default name.
	 */
	public void PlayerJoin(Player player) {
		UUID id = player.getUniqueId();
		if (listnames.containsKey(id)) {
			player.setPlayerListName(listnames.get(id));
		}
	}
	
	public void PlayerQuit(Player player) {
		// Clears per-player time and weather on quit, so settings made by playerweather do not
		// carry over to the next session.
		player.resetPlayerTime();
		player.resetPlayerWeather();
	}
}
