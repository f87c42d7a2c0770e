/*
 * Tests for voting and scoring. Ballots are tallied into an accused, a tie or nobody, and the
 * tally becomes a vote outcome given the duel state and the skips already used. Rounds are then
 * resolved against the secret roles, match end is checked, and score deltas go to winners and to
 * crew who voted right.
 */
package com.peldazo.imposteur.rules

import com.peldazo.imposteur.rules.RoundResolutionOutcome.CREW_WINS
import com.peldazo.imposteur.rules.RoundResolutionOutcome.IMPOSTORS_WIN
import com.peldazo.imposteur.rules.RoundResolutionOutcome.OPEN
import com.peldazo.imposteur.rules.ScoringRole.CREW
import com.peldazo.imposteur.rules.ScoringRole.IMPOSTOR
import com.peldazo.imposteur.rules.ScoringRole.MR_WHITE
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VoteRulesTest {
    /**
     * single has one impostor among four players; table adds Mr White and five crew, seven in all.
     */
    private val single = mapOf("a" to IMPOSTOR, "b" to CREW, "c" to CREW, "d" to CREW)
    private val table = mapOf("a" to IMPOSTOR, "w" to MR_WHITE, "b" to CREW, "c" to CREW, "d" to CREW, "f" to CREW, "g" to CREW)

    @Test
    fun ballotsNameTheAccusedATieOrNobody() {
        // Null ballots are abstentions; the tie lists x before y although y received the first
        // ballot.
        assertEquals(BallotTally.Accused("x"), tallyBallots(mapOf("a" to "x", "b" to "y", "c" to "x", "d" to null)))
        assertEquals(BallotTally.Tie(listOf("x", "y")), tallyBallots(mapOf("a" to "y", "b" to "x", "c" to null)))
        assertEquals(BallotTally.Nobody, tallyBallots(mapOf("a" to null)))
    }

    @Test
    fun aTieGoesToADuelThenADrawAndNobodyIsReprievedTwice() {
        // A clear accusation stands even in a duel, a first tie starts a duel, and a tie within a
        // duel is a draw. Voting nobody is allowed while fewer than two skips are used; the third
        // time gives a draw.
        assertEquals(VoteOutcome.Accused("x"), resolveVote(BallotTally.Accused("x"), inDuel = true, voteSkipsUsed = 2))
        assertEquals(VoteOutcome.Duel(listOf("x", "y")), resolveVote(BallotTally.Tie(listOf("x", "y")), false, 0))
        assertEquals(VoteOutcome.Draw, resolveVote(BallotTally.Tie(listOf("x", "y")), true, 0))
        assertEquals(listOf(VoteOutcome.Nobody, VoteOutcome.Nobody, VoteOutcome.Draw), (0..2).map { resolveVote(BallotTally.Nobody, false, it) })
    }

    @Test
    fun aLoneIntrigantIsSettledByTheAccusationAndSeveralByHeadCount() {
        // With one impostor, the accused alone decides: a crew member accused means the impostors
        // win, the impostor means the crew wins, and an unknown or null accused leaves the round
        // open. At the larger table it is head count: with b, c and d out, two crew face two
        // intrigants and the impostors win.
        assertEquals(IMPOSTORS_WIN, resolveRound(single, setOf("b"), "b"))
        assertEquals(CREW_WINS, resolveRound(single, setOf("a"), "a"))
        assertEquals(OPEN, resolveRound(single, emptySet(), "z"))
        assertEquals(OPEN, resolveRound(single, emptySet(), null))
        assertEquals(OPEN, resolveRound(table, setOf("a"), "a"))
        assertEquals(CREW_WINS, resolveRound(table, setOf("a", "w"), "w"))
        assertEquals(IMPOSTORS_WIN, resolveRound(table, setOf("b", "c", "d"), "d"))
        assertEquals(CREW_WINS, resolveRound(single, single.keys, null))
    }

    @Test
    fun theMatchEndsOnItsRoundsOrItsPointsButNeverWhenFree() {
        // FREE never ends, ROUNDS ends at 5 of 5, and POINTS ends once a score reaches 10 but not
        // with an empty score list.
        assertEquals(false, matchHasEnded(MatchEndKind.FREE, 99, 1, listOf(99), 1))
        assertEquals(listOf(false, true), listOf(4, 5).map { matchHasEnded(MatchEndKind.ROUNDS, it, 5, emptyList(), 0) })
        assertEquals(listOf(false, true), listOf(9, 10).map { matchHasEnded(MatchEndKind.POINTS, 9, 5, listOf(2, it), 10) })
        assertEquals(false, matchHasEnded(MatchEndKind.POINTS, 1, 1, emptyList(), 1))
    }

    @Test
    fun roundScoresRewardTheWinnersAndTheCrewThatVotedRight() {
        val ballots = mapOf("b" to "w", "c" to "b", "d" to "a", "f" to "zz")
        // On a crew win, crew outside the third argument score 1, plus 1 for a ballot naming an
        // impostor or Mr White: b voted w and gets 2, d is left out, and g scores without voting.
        assertEquals(mapOf("b" to 2, "c" to 1, "f" to 1, "g" to 1), roundScoreDeltas(RoundOutcome.CREW_WINS, table, setOf("d"), ballots))
        // With no one excluded and no ballots, every crew member still receives the same 2.
        assertEquals(listOf(2), crewRewards(table, emptySet(), emptyMap()).values.distinct())
        // On an impostor win only w scores here, 3, while a, who is in the third argument, gets
        // nothing.
        assertEquals(mapOf("w" to 3), roundScoreDeltas(RoundOutcome.IMPOSTORS_WIN, table, setOf("a", "b"), ballots))
        assertEquals(mapOf("w" to 2, "a" to 3), roundScoreDeltas(RoundOutcome.MR_WHITE_WINS, table, setOf("w"), ballots))
        assertEquals(emptyMap<String, Int>(), roundScoreDeltas(RoundOutcome.NO_SCORE, table, emptySet(), ballots))
    }
}
