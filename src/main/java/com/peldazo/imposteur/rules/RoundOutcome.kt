package com.peldazo.imposteur.rules

/**
 * Each value picks one branch of roundScoreDeltas.
 */
enum class RoundOutcome {
    CREW_WINS,
    IMPOSTORS_WIN,
    MR_WHITE_WINS,
    /** No points are awarded. */
    NO_SCORE,
}
