/*
 * Drives the plugin's default commands through ServerTest's console-line server and checks the
 * printed output for each form, permission split and error reply. Each test starts a fresh server,
 * joins players with chosen permission nodes or as operators, then runs lines as "Name: /command"
 * or bare console commands and matches fragments with has, hasNot and count. The offline listing
 * test first backdates player data files through away, so that the listing has players gone for
 * set numbers of days.
 */
package pelvidex.bukkitplugin.mikesadminplugin;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.UUID;

import org.junit.Test;

public class DefaultCommandsTest extends ServerTest {
	/**
	 * Base node of /cansee; the .others node appended to it is what lets Bob name other viewers.
	 */
	static final String CANSEE = "map.command.default.cansee";

	@Test
	public void canSeeHidesAndShowsInAllForms() {
		start();
		// Ann has only the base node and Bob also the .others node; Eve is an operator, whom the
		// commands refuse to target.
		join(CANSEE, "Ann");
		join(CANSEE + " " + CANSEE + ".others", "Bob");
		run("op Eve", "join Eve");
		// With no argument the command replies with its usage instead of acting.
		has(run("Ann: /cansee"), "[to Ann] Usage: /cansee <player>");
		// A one-argument call toggles whether the sender sees that player: the first call hides
		// Bob, the next shows him again.
		has(run("Ann: /cansee Bob"), "[hide] Ann no longer sees Bob", "Ann can no longer see Bob.");
		has(run("Ann: /cansee Bob"), "[show] Ann sees Bob", "Ann can see Bob again.");
		has(run("Ann: /cansee Eve"), "You can not do that to an operator.");
		// From the console the one-argument form answers that the player is not online, although
		// Bob is online.
		has(run("cansee Bob"), "That player is not online.");

		// Ann, without .others, is refused in every two-argument form except the one naming
		// herself as viewer, and in the three-argument form even then; Bob passes them all.
		has(run("Ann: /cansee Bob no"), "[to Ann] You do not have permission");
		has(run("Bob: /cansee Ann no"), "[hide] Bob no longer sees Ann", "Bob can no longer see Ann.");
		// Asking for the state a pair already has reports it and changes nothing.
		has(run("Bob: /cansee Ann no"), "Bob can not see Ann already.");
		has(run("Bob: /cansee Ann yes"), "[show] Bob sees Ann", "Bob can see Ann again.");
		has(run("Bob: /cansee Ann yes"), "Bob can see Ann already.");
		has(run("Bob: /cansee Eve no"), "You can not do that to an operator.");
		has(run("Ann: /cansee Bob Ann"), "[to Ann] You do not have permission");
		has(run("Ann: /cansee Ann Bob"), "[hide] Ann no longer sees Bob");

		has(run("Ann: /cansee Ann Bob yes"), "[to Ann] You do not have permission");
		// The three-argument form sets the view of the first player on the second: yes shows, no
		// hides.
		has(run("Bob: /cansee Ann Bob yes"), "[show] Ann sees Bob", "Ann can see Bob again.");
		has(run("Bob: /cansee Ann Bob yes"), "Ann can see Bob already.");
		has(run("Bob: /cansee Ann Bob no"), "Ann can no longer see Bob.");
		has(run("Bob: /cansee Ann Bob no"), "Ann can not see Bob already.");
		// A state word other than yes or no is rejected.
		has(run("Bob: /cansee Ann Bob maybe"), "Invalid argument.");
	}

	@Test
	public void explosionAtPlayersAndCoordinates() {
		start();
		join("map.command.default.explosion", "Ann");
		run("join Bob", "op Eve", "join Eve");
		// Bob stands at 0.5 64.0 0.5; without flags the blast sets no fire and breaks blocks, and
		// the target is told Done.
		has(run("Ann: /explosion Bob 3"), "[explosion] at 0.5 64.0 0.5 power 3.0 fire false breakblocks true", "[to Bob] Done.");
		// Here setfire turns fire on and no turns block breaking off.
		has(run("Ann: /explosion Bob 4 setfire no"), "[explosion] at 0.5 64.0 0.5 power 4.0 fire true breakblocks false");
		has(run("Ann: /explosion 10 20 30 5"), "[explosion] at 10.0 20.0 30.0 power 5.0 fire false breakblocks true");
		// In the coordinate form the flags follow the power; yes and breakblocks both count as on.
		has(run("Ann: /explosion 10 20 30 5 yes breakblocks"), "[explosion] at 10.0 20.0 30.0 power 5.0 fire true breakblocks true");

		has(run("Ann: /explosion"), "Usage: /explosion");
		// A player with no power lacks arguments, and so do five arguments, between the four and
		// six of the coordinate forms.
		has(run("Ann: /explosion Bob"), "Missing arguments.");
		has(run("Ann: /explosion 1 2 3 4 5"), "Missing arguments.");
		has(run("Ann: /explosion Eve 3"), "You can not do that to an operator.");
		has(run("Ann: /explosion Eve 3 no no"), "You can not do that to an operator.");
		// A negative power and a power that is no number are both rejected.
		has(run("Ann: /explosion Bob -3"), "Invalid argument.");
		has(run("Ann: /explosion 1 2 3 x"), "Invalid argument.");
		// A negative coordinate makes the line read as the player form, whose name lookup then
		// fails.
		has(run("Ann: /explosion -1 2 3 4"), "That player is not online.");
		has(run("Ann: /explosion 1 2 3 x no no"), "Invalid argument.");
		has(run("Ann: /explosion 1 -2 3 4 no no"), "That player is not online.");
		// From the console even valid coordinates end in the not-online reply.
		has(run("explosion 1 2 3 4"), "That player is not online.");
	}

	@Test
	public void launchEveryObjectFromAPlayer() {
		start();
		run("op Ann", "join Ann", "join Bob");
		// Each entry pairs the object word typed after the player with the entity class name the
		// launch prints.
		String[] kinds = { "arrow Arrow", "snowball Snowball", "fireball Fireball", "egg Egg", "enderpearl EnderPearl", "exp ThrownExpBottle" };
		for (String kind : kinds)
			has(run("Ann: /launch Bob " + kind.split(" ")[0] + " 2"), "[launch Bob] " + kind.split(" ")[1] + " at 0.5 65.62 0.5 velocity -0.0,-0.0,2.0");
		// TNT is spawned as a primed entity and given the speed, and both sides are told what was
		// launched.
		has(run("Ann: /launch Bob tnt 3"), "[spawn] PRIMED_TNT at 0.5 65.62 0.5", "[velocity PRIMED_TNT] -0.0,-0.0,3.0",
				"[to Bob] A Tnt was launched from you!", "[to Ann] Launched a Tnt from Bob.");
		// Slime is dropped as one item with a pickup delay of 50 and given a velocity.
		has(run("Ann: /launch Bob slime 1"), "[drop] 1 SLIME_BALL at 0.5 65.62 0.5", "[pickup delay SLIME_BALL] 50", "[velocity SLIME_BALL]");
		has(run("Ann: /launch Bob sheep 1"), "[spawn] SHEEP at 0.5 65.62 0.5", "[velocity SHEEP] -0.0,-0.0,1.0");

		has(run("Ann: /launch"), "Usage: /launch <player> <object> <speed>");
		has(run("Ann: /launch Bob arrow"), "Missing arguments.");
		has(run("Ann: /launch Bob arrow fast"), "Invalid argument.");
		// An unknown object word is rejected without launching anything.
		String out = run("Ann: /launch Bob rocket 1");
		has(out, "Invalid argument.");
		hasNot(out, "launched");
		// Cid has the launch node but is no operator, so Ann, an operator, is out of his reach;
		// Ann herself launched above without any node.
		run("join Cid", "perm Cid map.command.default.launch");
		has(run("Cid: /launch Ann arrow 1"), "You can not do that to an operator.");
	}

	@Test
	public void getOutLeavesTheVehicle() {
		start();
		join("map.command.default.getout", "Ann");
		run("op Eve", "join Eve");
		// With no argument the sender leaves its own vehicle.
		has(run("Ann: /getout"), "[leave vehicle Ann]", "[to Ann] Done.");
		// Naming another player needs more than Ann's node; the operator Eve may move Ann.
		has(run("Ann: /getout Eve"), "[to Ann] You do not have permission");
		has(run("Eve: /getout Ann"), "[leave vehicle Ann]", "[to Eve] Done.");
		// From the console, which names no one, getout answers that the player is not online.
		has(run("getout"), "That player is not online.");
	}

	@Test
	public void listNamesAreSetResetCutAndKeptAcrossRestarts() {
		start();
		join("map.command.default.listname", "Ann");
		join("map.command.default.listname map.command.default.listname.others", "Bob");
		// The quoted name reaches the command as one argument. Both names set here keep 14 visible
		// characters after the two-character colour code, 16 in all: Big Boss of th and
		// AdministratorX.
		String out = run("Ann: /listname \"&aBig Boss of the server\"");
		has(out, "[list name Ann] Big Boss of th", "[to Ann] Done.");
		hasNot(out, "] Big Boss of the");
		// Any call naming Bob, with or without a new name, is refused to Ann, who lacks .others.
		has(run("Ann: /listname Bob"), "[to Ann] You do not have permission");
		has(run("Ann: /listname Bob Boss"), "[to Ann] You do not have permission");
		out = run("Bob: /listname Ann &cAdministratorXYZ");
		has(out, "[list name Ann] AdministratorX");
		hasNot(out, "] AdministratorXY");
		// Giving only the player resets the list name to the plain player name.
		has(run("Bob: /listname Ann"), "[list name Ann] Ann", "[to Ann] Done.");
		has(run("Bob: /listname Nobody Boss"), "That player is not online.");
		// Bob's Kingbob is the last name set before stop, so it is what the restart must bring
		// back.
		run("Bob: /listname Kingbob", "stop");

		start();
		// After the restart the saved name returns on join, while Ann, whose name was reset, gets
		// no list name line.
		has(run("join Bob"), "[list name Bob] Kingbob");
		hasNot(run("join Ann"), "[list name");
	}

	@Test
	public void resourcePackIsSent() {
		start();
		join("map.command.default.resourcepack", "Ann");
		run("join Bob", "op Eve", "join Eve");
		has(run("Ann: /resourcepack Bob http://example.invalid/pack.zip"), "[resource pack Bob] http://example.invalid/pack.zip", "[to Bob] Done.");
		has(run("Ann: /resourcepack Bob"), "Missing arguments.");
		has(run("Ann: /resourcepack Eve http://example.invalid/pack.zip"), "You can not do that to an operator.");
	}

	@Test
	public void playerWeatherIsSetAndResetAndQuitResetsTimeAndWeather() {
		start();
		join("map.command.default.playerweather", "Ann");
		run("join Bob");
		// The weather word is matched regardless of case: downfall gives DOWNFALL.
		has(run("Ann: /playerweather Bob downfall"), "[weather Bob] DOWNFALL", "[to Bob] Done.");
		// Leaving out the weather resets the player's own weather.
		has(run("Ann: /playerweather Bob"), "[weather Bob] reset");
		has(run("Ann: /playerweather Bob snow"), "Possible values:", "DOWNFALL, CLEAR, ");
		// Quitting resets the player's time as well as the weather.
		has(run("quit Bob"), "[time Bob] reset", "[weather Bob] reset");
	}

	@Test
	public void offlineSinceListsPlayersAwayForDaysFifteenAPage() throws Exception {
		long now = System.currentTimeMillis();
		// Twenty players away ten days fill one page of 15 and leave 5 for page 2; one more away
		// two days shows for thresholds 2 and 0 but not 5.
		for (int i = 0; i < 20; i++)
			away("Old" + i, now - 10 * 86400000L);
		away("Recent", now - 2 * 86400000L);
		start();
		run("op Ann", "join Ann");
		String out = run("Ann: /offlinesince 5");
		has(out, "Please Wait...", "Result 0 to 15:");
		assertEquals(15, count(out, "(10) Old"));
		hasNot(out, "Recent");
		out = run("Ann: /offlinesince 5 2");
		has(out, "Result 15 to 30:");
		assertEquals(5, count(out, "(10) Old"));
		hasNot(out, "Recent");
		// Both pages are joined for the check, so Recent may be on either.
		has(run("Ann: /offlinesince 2", "Ann: /offlinesince 2 2"), "(2) Recent");
		// With threshold 0 all 21 players qualify: 15 on page 1 leave 6 for page 2, each result
		// line holding one parenthesis of days.
		assertEquals(6, count(run("Ann: /offlinesince 0 2"), "("));
		// No one has been away 11 days.
		has(run("Ann: /offlinesince 11"), "No results");
		has(run("Ann: /offlinesince x"), "Invalid argument.");
		has(run("Ann: /offlinesince 5 y"), "Invalid argument.");
	}

	/**
	 * Backdates a player data file named by a random UUID and holding the name; the day counts the
	 * listing prints, (10) and (2), match these modification times.
	 */
	private static void away(String name, long lastPlayed) throws Exception {
		String path = "world/playerdata/" + UUID.randomUUID() + ".dat";
		write(path, name);
		new File(path).setLastModified(lastPlayed);
	}
}
