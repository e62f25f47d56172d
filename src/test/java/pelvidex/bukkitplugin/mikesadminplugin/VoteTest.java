/*
 * Exercises /poll votes: fun polls with free answers, kick and ban votes on a player, and how
 * votes end, by all voters, a tie or the 1200-tick timeout. Players join with all vote nodes from
 * VOTERS, votes are cast as /poll N, and the ban results depend on which of the Essentials,
 * TimeBan and EventSounds plugins start with the server.
 */
package pelvidex.bukkitplugin.mikesadminplugin;

import org.junit.Test;

public class VoteTest extends ServerTest {
	static final String VOTERS = "map.vote.command map.vote.fun map.vote.kick map.vote.ban";

	@Test
	public void funPollWithQuotedQuestionEndsWhenAllVoted() {
		start();
		join(VOTERS, "Ann", "Bob", "Cid");
		// Quoted words join, so the question and the second answer each span several words.
		has(run("Ann: /poll fun \"Pizza or pasta?\" Pizza \"Spaghetti carbonara\""), "[broadcast] Ann asks: Pizza or pasta?");
		has(run("Bob: /poll"), "Running vote: \"Pizza or pasta?\"", "1) Pizza (0, 0.0%)", "2) Spaghetti carbonara (0, 0.0%)");
		has(run("Ann: /poll 2", "Bob: /poll 2"), "Bob voted for Spaghetti carbonara");
		String out = run("Cid: /poll 1");
		// Once all three online players have voted the poll ends: 2 of 3 is 66.x percent.
		has(out, "The vote has passed.", "Pizza or pasta?: Spaghetti carbonara with 2 votes (66.");
		has(run("Ann: /poll"), "No vote is running.");
		// The first vote's timer, due at tick 1200, must not end the next vote.
		run("tick 600", "Ann: /poll fun r a b");
		// The first poll would have timed out at 1200; the second, started at 600, ends only at
		// 1800, with ticks 601 to 1799 quiet.
		hasNot(run("tick 1199"), "[broadcast]");
		has(run("tick 1"), "Not enough votes were cast on \"r\".");
	}

	@Test
	public void pollNumberBeforeAnyPollAnswersUnknownVote() {
		start();
		join(VOTERS, "Ann");
		// With no poll ever run, a number is answered as an unknown answer rather than as no
		// running vote.
		has(run("Ann: /poll 1"), "[to Ann] There is no such answer to vote for.");
	}

	@Test
	public void votingRulesAndTimeout() {
		start();
		join(VOTERS, "Ann", "Bob", "Cid");
		// Three players online are too few for a kick vote; a fourth joins next.
		has(run("Ann: /poll kick Bob"), "Too few players are online");
		run("join Dan");
		has(run("Dan: /poll"), "[to Dan] You do not have permission");
		has(run("Ann: /poll fun q only"), "Missing arguments.");
		has(run("Ann: /poll vote q a b"), "Invalid argument.");
		has(run("Ann: /poll foo Bob"), "Only kick and ban votes take a player");
		run("Ann: /poll fun q a b");
		has(run("Bob: /poll fun r a b"), "A vote is running already");
		// The answers here are 1 and 2, so 0, 3 and a non-number are refused.
		has(run("Ann: /poll 0"), "There is no such answer");
		has(run("Ann: /poll 3"), "There is no such answer");
		has(run("Ann: /poll x"), "There is no such answer");
		run("Ann: /poll 1");
		has(run("Ann: /poll 2"), "You have voted already.");
		run("Bob: /poll 1");
		// A reload reschedules the plugin's timers but keeps the vote's end.
		hasNot(run("map reload", "tick 1199"), "[broadcast]");
		// Ann and Bob both chose a, 2 votes and 100 percent, while Cid and Dan did not vote.
		has(run("tick 1"), "The vote has passed.", "q: a with 2 votes (100.0%)");
		has(run("Bob: /poll fun r a b"), "[broadcast] Bob asks: r");
	}

	@Test
	public void tieAndTooFewVotersAndTooFewPlayers() {
		start();
		join(VOTERS, "Ann", "Bob", "Cid", "Dan");
		// Two votes each way end in a tie.
		has(run("Ann: /poll fun q a b", "Ann: /poll 1", "Bob: /poll 2", "Cid: /poll 1", "Dan: /poll 2"), "The vote \"q\" ended in a tie.");
		run("Ann: /poll kick Dan", "Ann: /poll 1", "Bob: /poll 1", "Cid: /poll 1");
		// Three yes votes of four online players are still too few for a kick at the timeout.
		has(run("tick 1200"), "Not enough votes were cast on \"kick Dan\".");
		run("quit Dan", "quit Cid", "quit Bob");
		// With only Ann left even a fun poll cannot start.
		has(run("Ann: /poll fun q a b"), "Too few players are online");
	}

	@Test
	public void kickVoteWithNoVotesDoesNotPass() throws Exception {
		// A kick minimum of 0 lets a kick vote start with two players online.
		write(MapTest.CONFIG, "vote:\n  kick_minplayer: 0\n");
		start();
		join(VOTERS, "Ann", "Bob");
		run("Ann: /poll kick Bob");
		String out = run("tick 1200");
		has(out, "Not enough votes were cast on \"kick Bob\".");
		// With no votes the vote fails and no one is kicked.
		hasNot(out, "[kick");
	}

	@Test
	public void kickVoteTargetRules() {
		start();
		join(VOTERS, "Ann", "Bob", "Cid");
		join("map.vote.bypass", "Dan");
		run("op Eve", "join Eve");
		has(run("Ann: /poll kick Ann"), "You can not start a vote against yourself.");
		has(run("Ann: /poll kick Eve"), "You can not do that to an operator.");
		// Dan holds map.vote.bypass and cannot be voted on.
		has(run("Ann: /poll kick Dan"), "This player can not be voted on.");
		has(run("Ann: /poll kick Nobody"), "That player is not online.");
		run("join Fay");
		// Fay joined without nodes and may not start votes.
		has(run("Fay: /poll kick Ann"), "[to Fay] You do not have permission");
	}

	@Test
	public void passedKickVoteKicksAndLostOneDoesNot() {
		start();
		join(VOTERS, "Ann", "Bob", "Cid", "Dan", "Eve");
		has(run("Ann: /poll kick Dan"), "Ann wants to kick Dan.");
		run("Ann: /poll 1", "Bob: /poll 1", "Cid: /poll 1", "Dan: /poll 2");
		// Three yes of five, 60 percent, is enough for a kick, and the fifth vote ends the vote.
		has(run("Eve: /poll 2"), "The vote has passed.", "Yes with 3 votes (60.0%)", "[kick Dan] You were kicked by a vote");
		run("Ann: /poll kick Eve", "Ann: /poll 2", "Bob: /poll 2", "Cid: /poll 1");
		// After Dan's kick four remain; Eve's vote is the fourth, giving No 3 to 1.
		String out = run("Eve: /poll 2");
		has(out, "The vote has not passed.", "No with 3 votes");
		hasNot(out, "[kick");
	}

	/** A ban needs 66 percent of the voters; 3 of 5 is too few. */
	private String banVote(String yesVotes, String... standins) {
		start(standins);
		join(VOTERS, "Ann", "Bob", "Cid", "Dan", "Eve");
		String out = run("Ann: /poll ban Dan");
		// Each of the five votes 1 if named in yesVotes, else 2; stop afterwards lets the next
		// call start a new server.
		for (String voter : new String[] { "Ann", "Bob", "Cid", "Dan", "Eve" })
			out += run(voter + ": /poll " + (yesVotes.contains(voter) ? 1 : 2));
		stop();
		return out;
	}

	@Test
	public void banVoteRunsEssentialsThenTimeBanElseKicksWithError() {
		// With both ban plugins present Essentials is used: 60 minutes is 3600 seconds.
		has(banVote("Ann Bob Cid Eve", "Essentials", "TimeBan"), "[kick Dan] You were banned by a vote of the players for 60 minutes.", "[Essentials] tempban Dan 3600");
		String out = banVote("Ann Bob Cid Eve", "TimeBan");
		has(out, "[TimeBan] timeban ban Dan 60m");
		// With no ban plugin the player is kicked with an error message.
		has(banVote("Ann Bob Cid Eve"), "[kick Dan] You were voted off, but no ban plugin could ban you.");
		// Three of five, 60 percent, is under the 66 percent a ban needs.
		out = banVote("Ann Bob Cid", "Essentials");
		has(out, "The vote has not passed.");
		hasNot(out, "[kick", "tempban");
	}

	@Test
	public void eventSoundsPlaysKnownSoundsAtStartAndEnd() throws Exception {
		start("EventSounds");
		join(VOTERS, "Ann", "Bob");
		// The default config knows both sounds, so the start sound plays to each online player.
		has(run("Ann: /poll fun q a b"), "[EventSounds] Playing votestart to Ann", "Playing votestart to Bob");
		has(run("Ann: /poll 1", "Bob: /poll 1"), "Playing voteend to Bob");
		stop();

		// Listing only voteend makes start report votestart as not registered and skip it, while
		// the end sound still plays.
		write("plugins/EventSounds/config.yml", "sounds:\n- voteend\n");
		has(start("EventSounds"), "The sound \"votestart\" was not registered");
		join(VOTERS, "Ann", "Bob");
		hasNot(run("Ann: /poll fun q a b"), "Playing");
		has(run("Ann: /poll 1", "Bob: /poll 1"), "Playing voteend to Ann");
	}
}
