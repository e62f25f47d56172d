/*
 * Gives players with map.signedit a personal four-line sign clipboard. The command toggles edit
 * mode and picks an action (copy, cut, paste or set) and a line selection; PlayerInteract applies
 * that action when the player left-clicks a sign. State lives in four UUID-keyed collections:
 * active for edit mode, editmode for the chosen action, selection for a four-bit line mask, and
 * clipboard for the stored lines. PlayerQuit drops all four, so nothing survives a rejoin.
 */
package pelvidex.bukkitplugin.mikesadminplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class SignEditor {

	enum EditMode {
		COPY,
		CUT,
		PASTE;
	}
	
	static Map<UUID, String[]> clipboard = new HashMap<UUID, String[]>();
	static Map<UUID, EditMode> editmode = new HashMap<UUID, EditMode>();
	static Map<UUID, Integer> selection = new HashMap<UUID, Integer>();
	static List<UUID> active = new ArrayList<UUID>();
	
	public static boolean commandHandler(CommandSender sender, Command cmd, String label, String[] args) {
		if (!sender.hasPermission("map.signedit")){
			sender.sendMessage(ChatColor.RED + map.getTrans("command", "t_permission"));
			return true;
		}
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_player_offline"));
			return true;
		}
		UUID uid = ((Player)sender).getUniqueId();
		
		// With no arguments the command toggles edit mode. Leaving keeps the clipboard, selection
		// and action, so re-entering resumes them.
		if (args.length == 0 && active.contains(uid)){
			active.remove(uid);
			sender.sendMessage(ChatColor.GRAY + map.getTrans("signedit", "t_exit"));
			return true;
		}
		// Entering edit mode creates an empty clipboard and a full selection only if none is
		// stored. When arguments were given, the same call continues into the switch.
		if (!active.contains(uid)){
			active.add(uid);
			if (!clipboard.containsKey(uid))
				clipboard.put(uid, new String[4]);
			if (!selection.containsKey(uid))
				selection.put(uid, 15);
			sender.sendMessage(ChatColor.GRAY + map.getTrans("signedit", "t_start"));
			if (args.length == 0) return false;
		}
		
		int sel;
		String[] lines;
		boolean[] select;
		switch(args[0]) {
		case "copy":
			// A missing or invalid selector selects all lines.
			sel = String2Selection( args.length > 1 ? args[1] : "");
			selection.put(uid, sel);
			editmode.put(uid, EditMode.COPY);
			sender.sendMessage(ChatColor.GRAY + map.getTrans("signedit", "t_selector_changed")
					.replace("%action%", map.getTrans("signedit", "t_action_copy"))
					.replace("%lines%", sel+""));
			return true;
		case "cut":
			sel = String2Selection( args.length > 1 ? args[1] : "");
			selection.put(uid, sel);
			editmode.put(uid, EditMode.CUT);
			sender.sendMessage(ChatColor.GRAY + map.getTrans("signedit", "t_selector_changed")
					.replace("%action%", map.getTrans("signedit", "t_action_cut"))
					.replace("%lines%", sel+""));
			return true;
		case "paste":
			editmode.put(uid, EditMode.PASTE);
			sender.sendMessage(ChatColor.GRAY + map.getTrans("signedit", "t_selector_changed")
					.replace("%action%", map.getTrans("signedit", "t_action_paste"))
					.replace("%lines%", selection.get(uid)+""));
			return true;
		case "set":
			if (args.length <= 1){
				sender.sendMessage(ChatColor.GRAY + map.getTrans("command", "t_missing_arguments"));
				return true;
			}
			
			args = Utils.reArgs(args);
			
			int argIndex=1;
			// A second argument made only of ascending digits 1 to 4 is the selector, and text
			// starts at the next argument. Otherwise every argument after "set" is text for the
			// stored selection.
			if (args[1].matches("1?2?3?4?")){
				argIndex=2;
				sel = String2Selection(args[1]);
				selection.put(uid, sel);
			} else if (selection.containsKey(uid)) {
				sel = selection.get(uid);
			} else {
				sel = 15;
				selection.put(uid, 15);
			}
			
			lines = clipboard.get(uid);
			if (lines == null) lines = new String[4];
			
			select = Selection2Boolean(sel);
			for(int i=0;i<4;i++) {
				if (!select[i]) continue;
				if (args.length>argIndex) {
					lines[i] = ChatColor.translateAlternateColorCodes('&', args[argIndex]);
					// The 15-character cut is applied after colour codes are translated, so each
					// code's two characters count toward it.
					if (lines[i].length() > 15) lines[i] = lines[i].substring(0, 15);
					argIndex++;
				}
			}
			
			clipboard.put(uid, lines);
			// Switching to paste means the next left-clicked sign receives the text.
			editmode.put(uid, EditMode.PASTE);
			sender.sendMessage(ChatColor.GRAY + map.getTrans("signedit", "t_selector_changed")
					.replace("%action%", map.getTrans("signedit", "t_action_set"))
					.replace("%lines%", sel+""));
			return true;
		case "clear":
			// Leaves active and editmode in place. A later click then has no selection,
			// Selection2Boolean(null) selects no lines, and the sign is unchanged but the message
			// is still sent.
			selection.remove(uid);
			clipboard.remove(uid);
			
			sender.sendMessage(ChatColor.GRAY + map.getTrans("signedit", "t_cleared_clipboard"));
			return true;
		default: return false;
		}
	}
	
	static void PlayerInteract(PlayerInteractEvent event){
		if (!event.hasBlock())
			return;
		if (!event.getAction().equals(Action.LEFT_CLICK_BLOCK))
			return;
		
		Player pl = event.getPlayer();
		UUID uid = pl.getUniqueId();
		//no edit mode? pass!
		if (!active.contains(uid))
			return;
		
		Block b = event.getClickedBlock();
		//no sign?
		if (!b.getType().equals(Material.WALL_SIGN) && !b.getType().equals(Material.SIGN_POST))
			return;
		Sign s = (Sign)b.getState();
		// Cancelled as soon as the block is a sign and the player is in edit mode, even when no
		// action has been chosen yet.
		event.setCancelled(true);
		
		//no action chosen yet
		if (editmode.get(uid) == null)
			return;
		
		//perform actions
		String[] lines;
		boolean[] select;
		switch(editmode.get(uid)){
		case COPY:
			lines = new String[4];
			if (clipboard.containsKey(uid))
				lines = clipboard.get(uid);
			select = Selection2Boolean(selection.get(uid));
			for(int i=0;i<4;i++)
				if (select[i]) lines[i] = s.getLine(i);
			clipboard.put(uid, lines);
			
			pl.sendMessage(ChatColor.GRAY + map.getTrans("signedit", "t_did_action")
					.replace("%action%", map.getTrans("signedit", "t_action_copy")));
			break;
		case CUT:
			lines = new String[4];
			if (clipboard.containsKey(uid))
				lines = clipboard.get(uid);
			select = Selection2Boolean(selection.get(uid));
			for(int i=0;i<4;i++)
				if (select[i]){
					lines[i] = s.getLine(i);
					s.setLine(i, "");
				}
			clipboard.put(uid, lines);
			// s is a snapshot taken by getState, and update() writes the changed lines back to the
			// block.
			s.update();
			
			pl.sendMessage(ChatColor.GRAY + map.getTrans("signedit", "t_did_action")
					.replace("%action%", map.getTrans("signedit", "t_action_cut")));
			break;
		case PASTE:
			lines = new String[4];
			if (clipboard.containsKey(uid))
				lines = clipboard.get(uid);
			select = Selection2Boolean(selection.get(uid));
			for(int i=0;i<4;i++)
				if (select[i]) s.setLine(i, lines[i]);
			clipboard.put(uid, lines);
			s.update();
			
			pl.sendMessage(ChatColor.GRAY + map.getTrans("signedit", "t_did_action")
					.replace("%action%", map.getTrans("signedit", "t_action_paste")));
			break;
		}
	}
	
	static void PlayerQuit(Player player) {
		UUID uid = player.getUniqueId();
		
		if (clipboard.containsKey(uid)) clipboard.remove(uid);
		if (editmode.containsKey(uid)) editmode.remove(uid);
		if (selection.containsKey(uid)) selection.remove(uid);
		if (active.contains(uid)) active.remove(uid);
	}
	
	/**
	 * "13" gives 1 + 4 = 5. "31" fails the ascending pattern and gives 15, as does the empty
	 * string.
	 */
	private static int String2Selection(String digits){
		int sel = 15;
		if (!digits.isEmpty() && digits.matches("1?2?3?4?")){
			sel = 0;
			if (digits.contains("1"))
				sel = sel + 1;
			if (digits.contains("2"))
				sel = sel + 2;
			if (digits.contains("3"))
				sel = sel + 4;
			if (digits.contains("4"))
				sel = sel + 8;
		}
		return sel;
	}
	private static boolean[] Selection2Boolean(Integer sel){
		// No stored selection yields all false, so no line is touched.
		if (sel == null) return new boolean[4];
		return new boolean[]{
				(sel & 1) != 0,
				(sel & 2) != 0,
				(sel & 4) != 0,
				(sel & 8) != 0 };
	}
	
}
