package com.peldazo.imposteur.rules

/** Game rule constants: the number of times a vote may be skipped. */
object KibluffRules {
    /**
     * A limit on skips, so it should stay zero or positive.
     */
    const val MAX_VOTE_SKIPS = 2
}
