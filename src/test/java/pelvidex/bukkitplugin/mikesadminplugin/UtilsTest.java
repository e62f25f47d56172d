/*
 * Calls Utils' text conversions, metadata helpers and argument joining directly on a running
 * server. Each conversion is checked by turning text into objects and back, the metadata test
 * mixes values from the plugin and from EventSounds on one player, and reArgs needs no server.
 */
package pelvidex.bukkitplugin.mikesadminplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.junit.Test;

/** Utils' helpers called as other code calls them, on the running server and plugin. */
public class UtilsTest extends ServerTest {
	@Test
	public void locationsAndItemsRoundTripAsText() {
		start();
		// Each location is a world name and five numbers separated by colons, and converting back
		// must give the same strings.
		List<String> locations = Arrays.asList("world:1.5:64.0:-3.0:90.0:0.0", "world:0.0:1.0:2.0:3.0:4.0");
		assertEquals(locations, Utils.ListLocation2ListString(Utils.ListString2ListLocation(locations)));
		assertEquals("world", Utils.String2Location(locations.get(0)).getWorld().getName());

		// 341:3:5 reads as a slime ball of amount 5, and air and null must survive the round trip
		// as written.
		List<String> items = Arrays.asList("341:3:5:16,5 20,2", "341:0:1", "air", "null");
		assertEquals(items, Utils.ListItem2ListString(Utils.ListString2ListItem(items)));
		assertEquals(Material.SLIME_BALL, Utils.String2Item("341:3:5").getType());
		assertEquals(5, Utils.String2Item("341:3:5").getAmount());
		// NULL in capitals gives no item.
		assertNull(Utils.String2Item("NULL"));
	}

	@Test
	public void metadataIsThePluginsOwn() {
		start("EventSounds");
		run("join Bob");
		// The metadata helpers are called after map.sthis is set to the running plugin.
		map.sthis = server.getPlugin("MikesAdminPlugin");
		Player bob = server.getPlayer("Bob");
		// A value another plugin set under the same key is invisible to getMetadata and survives
		// delMetadata.
		bob.setMetadata("rank", new FixedMetadataValue(server.getPlugin("EventSounds"), "other"));
		assertNull(Utils.getMetadata(bob, "rank"));
		Utils.setMetadata(bob, "rank", "boss");
		assertEquals("boss", Utils.getMetadata(bob, "rank"));
		Utils.delMetadata(bob, "rank");
		assertNull(Utils.getMetadata(bob, "rank"));
		assertEquals("other", bob.getMetadata("rank").get(0).value());
	}

	@Test
	public void reArgsJoinsQuotedWords() {
		assertArrayEquals(new String[] { "say", "hello big world", "x" }, Utils.reArgs(new String[] { "say", "\"hello", "big", "world\"", "x" }));
		// A word quoted on both sides loses its quotes, and a lone quote yields no argument.
		assertArrayEquals(new String[] { "a", "b" }, Utils.reArgs(new String[] { "\"a\"", "\"", "b" }));
		// An unclosed quote is left as it is.
		assertArrayEquals(new String[] { "\"a" }, Utils.reArgs(new String[] { "\"a" }));
	}
}
