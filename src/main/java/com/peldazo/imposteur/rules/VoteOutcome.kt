package com.peldazo.imposteur.rules

/**
 * A tie outside a runoff gives Duel; inside one it gives Draw.
 */
sealed class VoteOutcome {
    data class Accused(val playerId: String) : VoteOutcome()

    /** Two or more players tied for the most votes; a runoff decides among them. */
    data class Duel(val candidateIds: List<String>) : VoteOutcome()

    /** The group accused nobody while a skip reprieve remained. */
    data object Nobody : VoteOutcome()

    /** A runoff tied again, or nobody was accused once the skip reprieves were used up. */
    data object Draw : VoteOutcome()
}
