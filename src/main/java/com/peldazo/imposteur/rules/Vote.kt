/*
 * Counts non-null accusations in tallyBallots, then resolveVote turns the tally into an
 * accusation, a duel on a tie, a draw on a tie inside a duel, or a skip while reprieves remain.
 */
package com.peldazo.imposteur.rules

/** Counts ballots; a skipped (null) ballot is not counted. */
fun tallyBallots(ballots: Map<String, String?>): BallotTally {
    val counts = ballots.values.filterNotNull().groupingBy { it }.eachCount()
    val top = counts.values.maxOrNull() ?: return BallotTally.Nobody
    // Sorting gives tied leaders a fixed order regardless of ballot map order.
    val winners = counts.filterValues { it == top }.keys.sorted()
    return if (winners.size == 1) BallotTally.Accused(winners.single()) else BallotTally.Tie(winners)
}

fun resolveVote(tally: BallotTally, inDuel: Boolean, voteSkipsUsed: Int): VoteOutcome =
    when (tally) {
        is BallotTally.Accused -> VoteOutcome.Accused(tally.playerId)
        is BallotTally.Tie -> if (inDuel) VoteOutcome.Draw else VoteOutcome.Duel(tally.leaders)
        BallotTally.Nobody -> if (voteSkipReprieveRemains(voteSkipsUsed)) VoteOutcome.Nobody else VoteOutcome.Draw
    }

fun voteSkipReprieveRemains(voteSkipsUsed: Int): Boolean = voteSkipsUsed < KibluffRules.MAX_VOTE_SKIPS
