package com.peldazo.imposteur.rules

/**
 * The host's chosen ending for a local match.
 */
enum class MatchEndKind {
    /** Play until the host announces the end, whenever that is. */
    FREE,

    /** Play exactly `maxRounds` rounds, then stop. */
    ROUNDS,

    /** Keep playing until someone reaches `targetPoints`. */
    POINTS,
}
