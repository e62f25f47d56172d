/*
 * Runs map scripts from plugins/MikesAdminPlugin/mapscript through the mapscript console and
 * player command and checks each line's effect on files and player data. The first test shows
 * comments, blank lines, upper- and lower-case keywords, %name% and %uuid% substitution and
 * protected paths; the second covers permission and argument errors.
 */
package pelvidex.bukkitplugin.mikesadminplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ScriptTest extends ServerTest {
	@Test
	public void scriptRunsCommandsDeletesFilesAndClearsPlayerData() throws Exception {
		start();
		write("plugins/MikesAdminPlugin/mapscript/reset.maps", "# resets a player\nEXECUTE map # the version\n\n"
				+ "delete plugins/Some/%name%.dat\ndelete world/level.dat\ndelete plugins/Some/a.jar\ndelete top.txt\n"
				+ "delete plugins/Some/gone.txt\ncleardata %uuid%\n");
		write("plugins/Some/Bob.dat", "x");
		write("plugins/Some/a.jar", "x");
		write("world/level.dat", "x");
		// Join and quit give Bob a UUID and a player data file for cleardata to remove.
		run("join Bob", "quit Bob");
		String uuid = server.getOfflinePlayer("Bob").getUniqueId().toString();
		String out = run("mapscript reset Bob");
		has(out, "Script 'reset' will be executed", "CONSOLE issued server command: /map", "running MikesAdminPlugin",
				"File 'plugins/Some/Bob.dat' was deleted.", "protected file!world/level.dat", "protected file!plugins/Some/a.jar",
				"protected file!top.txt", "Unknwon file: plugins/Some/gone.txt", "Playerdata for " + uuid + " deleted.");
		assertFalse(new File("plugins/Some/Bob.dat").exists());
		assertFalse(new File("world/playerdata/" + uuid + ".dat").exists());
		// The world data, the jar and the file at the server root are refused as protected and
		// stay on disk.
		assertTrue(new File("world/level.dat").exists() && new File("plugins/Some/a.jar").exists());
	}

	@Test
	public void scriptRules() throws Exception {
		start();
		write("plugins/MikesAdminPlugin/mapscript/s.maps", "execute map\n");
		join("map.command", "Ann");
		// The map.command node is not enough for Ann; as an operator she may run the script.
		has(run("Ann: /mapscript s Ann"), "[to Ann] You do not have permission");
		has(run("mapscript s"), "Missing arguments.");
		has(run("mapscript t Ann"), "No such script:", "mapscript/t.maps");
		has(run("mapscript s Nobody"), "That player is not online.");
		has(run("op Ann", "Ann: /mapscript s Ann"), "running MikesAdminPlugin");
	}
}
