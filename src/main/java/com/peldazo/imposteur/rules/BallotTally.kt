package com.peldazo.imposteur.rules

/**
 * Outcome of counting a vote: a single accused, a tie at the top, or nobody named.
 */
sealed class BallotTally {
    /** One player finished with sole plurality. */
    data class Accused(val playerId: String) : BallotTally()

    /** Two or more players finished level at the top. */
    data class Tie(val leaders: List<String>) : BallotTally()

    /** There is no named accused. */
    data object Nobody : BallotTally()
}
