package pelvidex.bukkitplugin.mikesadminplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;

public class Utils {
	
	/**
	 * Convert string into Location (<world>:<x>:<y>:<z>:<yaw>:<pitch>)
	 * @param text
	 * @return Location
	 */
	public static Location String2Location(String text) {
		// Needs at least six colon-separated fields or indexing throws. A world name containing
		// ':' would shift every field.
		String[] parts = text.split(":");
		return new Location(Bukkit.getWorld(parts[0]), new Double(parts[1]), new Double(parts[2]), new Double(parts[3]), new Float(parts[4]), new Float(parts[5]));
	}
	
	/**
	 * Convert Location into string (<world>:<x>:<y>:<z>:<yaw>:<pitch>)
	 * @param location
	 * @return string representation of location
	 */
	public static String Location2String(Location location) {
		// Inverse of String2Location, e.g. "world:1.5:64.0:-3.0:90.0:0.0".
		return ""+location.getWorld().getName()
				+":"+location.getX()
				+":"+location.getY()
				+":"+location.getZ()
				+":"+location.getYaw()
				+":"+location.getPitch();
	}
	
	/**
	 * Convert a list of parsable whapoints to locations
	 * @param strings
	 * @return locations
	 */
	public static List<Location> ListString2ListLocation(List<String> strings) {
		List<Location> ret = new ArrayList<Location>();
		for (String s : strings) {
			ret.add(String2Location(s));
		}
		return ret;
	}
	/**
	 * Convert locations to strings of locations
	 * @param locations
	 * @return parsable whapoints in string format
	 */
	public static List<String> ListLocation2ListString(List<Location> locations) {
		List<String> ret = new ArrayList<String>();
		for (Location s : locations) {
			ret.add(Location2String(s));
		}
		return ret;
	}
	
	/**
	 * Convert a string into ItemStack (<TypeID>:<Data>:<Amount>:<Enchantment id>,<Enchantment Level> <Enchantment id>,<Enchantment Level>...)
	 * @param text
	 * @return ItemStack
	 */
	public static ItemStack String2Item(String text) {
		// The "null" and "air" keywords mirror what Item2String writes for those cases.
		if (text.equalsIgnoreCase("null")) return null;
		if (text.equalsIgnoreCase("air")) return new ItemStack(Material.AIR);
		
		String[] parts = text.split(":");
		// The text order is id:data:amount, but this constructor takes amount before data, hence
		// parts[2] before parts[1]. For example, "276:0:1:16,5 20,2" gives id 276, data 0, amount
		// 1 and two enchantments.
		ItemStack ret = new ItemStack(Material.getMaterial(new Integer(parts[0])), new Integer(parts[2]), new Short(parts[1]));
		
		if (parts.length>3) {
			String[] enchants = parts[3].split(" ");
			ItemMeta met = ret.getItemMeta();
			for (String s:enchants) {
				String[] pair = s.split(",");
				// The true flag lets levels above the enchantment's normal maximum through.
				met.addEnchant(Enchantment.getById(new Integer(pair[0])), new Integer(pair[1]), true);
			}
			ret.setItemMeta(met);
		}
		
		return ret;
	}
	
	/**
	 * Convert a ItemStack into string (<TypeID>:<Data>:<Amount>:<Enchantment id>,<Enchantment Level> <Enchantment id>,<Enchantment Level>...)
	 * @param item
	 * @return Item in string format
	 */
	public static String Item2String(ItemStack item) {
		if (item==null) return "null";
		if (item.getType().equals(Material.AIR)) return "air";
		
		String ret = item.getType().getId() + ":" + item.getDurability() + ":" + item.getAmount();
		if (item.hasItemMeta()) {
			ItemMeta met = item.getItemMeta();
			if (met.hasEnchants()) {
				ret+=":";
				for (Map.Entry<Enchantment, Integer> e:met.getEnchants().entrySet()) {
					// Each pair ends with a space; the trim below removes the last one.
					ret += "" + e.getKey().getId() + "," + e.getValue() + " ";
				}
			}
		}
		
		return ret.trim();
	}

	/**
	 * Convert a list of parsable ItemStacks to ItemStacks
	 * @param strings
	 * @return ItemStack list
	 */
	public static List<ItemStack> ListString2ListItem(List<String> strings) {
		List<ItemStack> ret = new ArrayList<ItemStack>();
		for (String s : strings) {
			ret.add(String2Item(s));
		}
		return ret;
	}

	/**
	 * Convert ItemStacks to strings
	 * @param items
	 * @return parsable ItemStacks in string format
	 */
	public static List<String> ListItem2ListString(List<ItemStack> items) {
		List<String> ret = new ArrayList<String>();
		for (ItemStack s : items) {
			ret.add(Item2String(s));
		}
		return ret;
	}
	
	/**
	 * Preprocesses a String Array and merges strings encapsuled in ""
	 * @param input
	 * @return output
	 */
	public static String[] reArgs(String[] input) {
		// With fewer than two tokens no quoted text can span tokens, so the same array is returned
		// unchanged.
		if (input==null||input.length<2) return input;
		String tmp = "";
		List<String> args = new ArrayList<>();
		for (String s : input) {
			// Example: ["say", "\"hello", "big", "world\""] becomes ["say", "hello big world"]. A
			// lone quote token is ignored.
			if (s.equals("\"")) continue;
			if (s.startsWith("\"")&&s.endsWith("\"")) {
				args.add(s.substring(1, s.length()-1));
				continue;
			}
			if (s.startsWith("\"")) {
				tmp = s.substring(1)+" ";
				continue;
			}
			if (s.endsWith("\"")) {
				tmp += s.substring(0, s.length()-1);
				if (!tmp.trim().isEmpty()) args.add(tmp);
				tmp = "";
				continue;
			}
			// Outside quotes, tokens pass through as they are. Inside quotes, they are collected
			// with a separating space.
			if (tmp.isEmpty()) args.add(s);
			else tmp += s+" ";
		}
		
		String[] ret = new String[args.size()];
		for (int i=0; i<args.size(); i++){
			ret[i] = args.get(i);
		}
		
		return ret;
	}
	

	public static void delMetadata(Entity target, String key) {
		// Only metadata registered under map.sthis is removed; other plugins' values under the
		// same key stay.
		target.removeMetadata(key, map.sthis);
	}

	public static void setMetadata(Entity target, String key, String value) {
		target.setMetadata(key, new FixedMetadataValue(map.sthis, value));
	}
	
	public static String getMetadata(Entity target, String key) {
		List<MetadataValue> values = target.getMetadata(key);
			
		    for (MetadataValue value : values) {
		        // Several plugins can store the same key, so owners are matched by plugin name.
		        // The first match wins, and null is returned when none matches.
		        if (value.getOwningPlugin().getDescription().getName().equals(map.sthis.getDescription().getName())) return value.value().toString();
		    }
		    return null;
	}
}
