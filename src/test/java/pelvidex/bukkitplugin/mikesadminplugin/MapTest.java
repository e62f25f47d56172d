/*
 * Checks the plugin's own lifecycle: config defaults merged on start, list names and the ping
 * objective handled at stop, the /map command and its reload, the command expression filter, and
 * the rescheduling of tasks when the hour changes. Several tests write config.yml before start to
 * pick settings, and timing is checked by advancing ticks with the tick console line.
 */
package pelvidex.bukkitplugin.mikesadminplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

public class MapTest extends ServerTest {
	static final String CONFIG = "plugins/MikesAdminPlugin/config.yml";

	@Test
	public void startWritesMissingDefaultsAndSchedulesStopCleansUpAndSavesListNames() throws Exception {
		// Only ping.use_scoreboard is given; start must keep it and add the missing defaults
		// beside it.
		write(CONFIG, "ping:\n  use_scoreboard: true\n");
		has(start(), "|/ Mikes Admin Plugin \\|", "Scanning for Plugins");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(CONFIG));
		assertTrue(config.getConfigurationSection("ping").getBoolean("use_scoreboard", false));
		assertEquals(3, config.getConfigurationSection("ping").getInt("kick_warnings", 0));
		assertEquals("Done.", config.getConfigurationSection("command").getString("t_success_lazy", null));

		join("map.command.default.listname", "Bob");
		run("latency Bob 120", "tick 20", "Bob: /listname Bobby");
		// Ping 120 in the list shows the set latency was picked up within the 20 ticks.
		has(run("list"), "[list] Bob as Bobby, Ping 120");
		has(run("stop"), "objective MAPPlayerPing removed");
		has(new String(Files.readAllBytes(new File("plugins/MikesAdminPlugin/listnames.yml").toPath()), StandardCharsets.UTF_8), ": Bobby");
	}

	@Test
	public void mapShowsVersionAndReloadRereadsConfigAndReschedules() throws Exception {
		start();
		// An empty node string joins Ann with no permissions at all.
		join("", "Ann");
		run("op Bob", "join Bob");
		has(run("Bob: /map"), "running MikesAdminPlugin on version 1.");
		has(run("Ann: /map"), "[to Ann] You do not have permission");
		has(run("Bob: /map foo"), "[to Bob] /map [reload]");

		String config = new String(Files.readAllBytes(new File(CONFIG).toPath()), StandardCharsets.UTF_8);
		// Edits the written defaults: the slap cascade interval goes from 5 to 50 ticks and the
		// reload message is replaced.
		write(CONFIG, config.replace("cascade_interval: 5", "cascade_interval: 50").replace("The configuration was reloaded.", "Reloaded!"));
		has(run("map reload"), "Reloaded!");
		run("Bob: /slap Ann 2");
		// After the reload the next cascade slap comes at tick 50, not 5.
		hasNot(run("tick 49"), "[velocity Ann]");
		has(run("tick 1"), "[velocity Ann]");
	}

	@Test
	public void expressionFilterRewritesCommandsUnlessBypassed() throws Exception {
		// An entry without " TO " is skipped; one with an empty replacement removes its text.
		write(CONFIG, "exfilter:\n  command:\n  - broken\n  - 'very  TO '\n  - idiot TO friend\n");
		start();
		join("map.ping.others", "Ann");
		join("map.ping.others map.exfilter.bypass", "Bob");
		// The text very idiot loses very and its space, then idiot becomes friend.
		has(run("Ann: /ping very idiot"), "Ann issued server command: /ping friend");
		has(run("Bob: /ping idiot"), "Bob issued server command: /ping idiot");
	}

	@Test
	public void hourChangeReschedulesAllTasks() throws Exception {
		write(CONFIG, "slap:\n  cascade_interval: 7\n");
		start();
		run("op Bob", "join Bob");
		TimeZone zone = TimeZone.getDefault();
		try {
			// The default zone is moved an hour ahead so the hour watch sees the hour change.
			TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(new Date().getTime()) + 3600000, "an hour on"));
			// The hour watch runs at tick 18000; without it the slap task would next run at 18004.
			run("tick 18000", "Bob: /slap Bob 2");
			// Interval 7 puts slap runs at multiples of 7, so rescheduling at 18000 moves the next
			// run to 18007: none by 18006, one at 18007.
			hasNot(run("tick 6"), "[velocity Bob]");
			has(run("tick 1"), "[velocity Bob]");
		} finally {
			// Restores the zone so later tests run in the real one.
			TimeZone.setDefault(zone);
		}
	}
}
