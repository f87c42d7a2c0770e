package com.peldazo.imposteur.rules

/**
 * Point award per role outcome.
 */
object RoundScoring {
    /** A surviving crew member on a crew win. */
    const val CREW_PARTICIPATION = 1

    const val GUESS_BONUS = 1

    /** A surviving crew member who voted for a genuine impostor – impostor or Mr White. */
    const val CREW_CORRECT_VOTE = 2

    /** An impostor who is still standing when the round ends. */
    const val IMPOSTOR_ESCAPE = 3

    /** Mr White when Mr White wins the round. */
    const val MR_WHITE_STEAL = 2
}
