/*
 * Covers the slap and ping tools and sign editing, each started on a fresh server with players
 * holding chosen nodes. Slap cascades and ping checks run on the scheduler, so tests advance ticks
 * and count what each span prints; sign tests place signs with the sign console line and apply the
 * selected action by a click on the block.
 */
package pelvidex.bukkitplugin.mikesadminplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayerToolsTest extends ServerTest {
	@Test
	public void slapOnceAndCascadeWithFlightGivenAndTakenBack() throws Exception {
		// Lets a cascade give the target flight while it runs.
		write(MapTest.CONFIG, "slap:\n  cascade_allow_flight: true\n");
		start();
		join("map.slap.command", "Ann", "Bob");
		// A lone slap is broadcast, pushes Bob and plays a fall sound; with a count of 2 it
		// becomes a cascade that first allows flight.
		has(run("Ann: /slap Bob"), "[broadcast] Ann slapped Bob!", "[velocity Bob]", "[sound Bob] FALL_BIG");
		has(run("Ann: /slap Bob 2"), "[broadcast] Ann slaps Bob 2 times!", "[allow flight Bob] true");
		// A second cascade while the first runs still takes the flight back at its end.
		run("tick 5", "Ann: /slap Bob 2");
		// Ticks 6 to 15 hold two slaps but no flight removal; the next five ticks end the later
		// cascade and only then take flight and flying away.
		String out = run("tick 10");
		assertEquals(2, count(out, "[velocity Bob]"));
		hasNot(out, "[allow flight Bob] false");
		has(run("tick 5"), "[allow flight Bob] false", "[flying Bob] false");
		// After both cascades no further slaps come.
		assertEquals(0, count(run("tick 50"), "[velocity"));
	}

	@Test
	public void slapRules() {
		start();
		join("map.slap.command", "Ann", "Bob");
		run("op Eve", "join Eve", "join Dan");
		has(run("Ann: /slap"), "Missing arguments.");
		has(run("Ann: /slap Nobody"), "That player is not online.");
		has(run("Ann: /slap Eve"), "You can not do that to an operator.");
		has(run("Ann: /slap Eve 3"), "You can not do that to an operator.");
		has(run("Ann: /slap Bob x"), "Invalid argument.");
		// Counts of 1 and 101 are refused with the allowed bounds, while the operator's 100 below
		// is accepted.
		has(run("Ann: /slap Bob 1"), "A row of slaps takes 2");
		has(run("Ann: /slap Bob 101"), "A row of slaps takes 2");
		// Dan joined without nodes and may not slap.
		has(run("Dan: /slap Bob"), "[to Dan] You do not have permission");
		has(run("Eve: /slap Bob 100"), "slaps Bob 100 times");
		run("Eve: /slap Bob 2");
		// Only two slaps arrive in 100 ticks, so Eve's new cascade of 2 replaced her running
		// cascade of 100 on Bob instead of joining it.
		assertEquals(2, count(run("tick 100"), "[velocity Bob]"));
	}

	@Test
	public void pingShowsLatencyAndWarnsThenKicksLaggingPlayers() {
		start();
		join("map.ping.self map.ping.others", "Ann", "Bob");
		run("latency Ann 80", "latency Bob 1500");
		has(run("Ann: /ping"), "[to Ann] Your ping: 80 ms");
		has(run("Ann: /ping Bob"), "[to Ann] Ping of Bob: 1500 ms");
		// Two names are more than the command takes, so the usage is shown.
		has(run("Ann: /ping Bob Ann"), "[to Ann] /ping [player]");
		has(run("Ann: /ping Nobody"), "That player is not online.");
		has(run("ping"), "That player is not online.");
		// Over 800 ticks Bob's 1500 ms, above the 1000 ms limit, earns three warnings and then a
		// kick; Ann's 80 ms earns none.
		String out = run("tick 800");
		has(out, "[to Bob] Warning 1 of 3: your ping of 1500 ms is above the limit of 1000 ms.", "[to Bob] Warning 3 of 3",
				"[kick Bob] Your ping of 1500 ms is above the limit of 1000 ms.");
		hasNot(out, "[to Ann] Warning");
		run("join Dan");
		has(run("Dan: /ping"), "[to Dan] You do not have permission");
	}

	@Test
	public void pingWarningsFollowTheWindowAverageAndBypass() {
		start();
		join("map.ping.bypass", "Ann");
		// Ann has the bypass node and Bob is an operator, so only Cid can be warned.
		run("op Bob", "join Bob", "join Cid", "latency Ann 2000", "latency Bob 2000", "latency Cid 300", "tick 100", "latency Cid 1500");
		// Cid's earlier 300 ms samples keep the window under the limit for 100 ticks after his
		// jump to 1500 ms; 200 more ticks at 1500 ms bring a warning.
		hasNot(run("tick 100"), "Warning");
		run("latency Cid 1500");
		has(run("tick 200"), "[to Cid] Warning 1 of 3");
		run("latency Cid 100");
		// A drop to 100 ms gives 200 quiet ticks, and after the next rise the warning is again
		// numbered 1 of 3.
		hasNot(run("tick 200"), "Warning");
		run("latency Cid 1500");
		has(run("tick 200"), "[to Cid] Warning 1 of 3");
	}

	@Test
	public void pingCheckDropsPlayersWhoLeftAfterTheLastSample() throws Exception {
		write(MapTest.CONFIG, "ping:\n  ping_delay: 30\n");
		start();
		// Cid leaves after his high samples are taken; the check must pass over him and still warn
		// Ann, and any exception would fail the output check in run.
		run("join Ann", "join Cid", "latency Cid 1500", "tick 190", "quit Cid", "latency Ann 1500", "tick 10");
		has(run("tick 200"), "[to Ann] Warning 1 of 3");
	}

	@Test
	public void signEditCopiesCutsPastesSetsAndClears() {
		start();
		join("map.signedit", "Ann");
		run("sign 1 1 1 a|b|c|d", "sign 2 2 2 w|x|y|z");
		// With no action the command switches edit mode on and shows its usage.
		has(run("Ann: /signedit"), "Sign edit mode is on", "[to Ann] /signedit [copy");
		has(run("Ann: /signedit copy 13"), "Action: copy, lines: 5");
		has(run("click Ann 1 1 1"), "Sign copy done.");
		run("Ann: /signedit paste");
		has(run("click Ann 2 2 2"), "[sign 2 2 2] a|x|c|z");
		run("Ann: /signedit cut 2");
		has(run("click Ann 1 1 1"), "[sign 1 1 1] a||c|d");
		has(run("Ann: /signedit set 4 \"hello there\""), "Action: set, lines: 8");
		has(run("click Ann 2 2 2"), "[sign 2 2 2] a|x|c|hello there");
		// Clearing empties the clipboard, yet the click afterwards leaves the sign as it was.
		has(run("Ann: /signedit clear"), "The clipboard is empty now.");
		has(run("click Ann 2 2 2"), "[sign 2 2 2] a|x|c|hello there");
		has(run("Ann: /signedit"), "Sign edit mode is off.");
		// With edit mode off a click prints nothing.
		assertEquals("", run("click Ann 2 2 2"));
	}

	@Test
	public void signEditSelectionsAndSetText() {
		start();
		join("map.signedit", "Ann");
		run("join Bob", "sign 1 1 1 a|b|c|d");
		has(run("Bob: /signedit"), "[to Bob] You do not have permission");
		// Copy 31 and a cut with no digits both select 15, all four lines; set 24 gives 2 plus 8,
		// 10.
		has(run("Ann: /signedit copy 31"), "lines: 15");
		has(run("Ann: /signedit cut"), "lines: 15");
		has(run("Ann: /signedit set 24 one two three"), "lines: 10");
		has(run("click Ann 1 1 1"), "[sign 1 1 1] a|one|c|two");
		run("Ann: /signedit set abcdefghijklmnopqrst");
		has(run("click Ann 1 1 1"), "[sign 1 1 1] a|abcdefghijklmno|c|two");
		has(run("Ann: /signedit set"), "Missing arguments.");
		run("Ann: /signedit copy 1");
		// Clicking a block with no sign completes no action.
		hasNot(run("click Ann 5 5 5"), "done");
		// An unknown action brings back the usage.
		has(run("Ann: /signedit rotate"), "[to Ann] /signedit [copy");
	}
}
