/*
 * Maps a leaderboard rank to a season title, with its own title for each of ranks 1 to 3 and
 * shared titles for 4–10 and 11–100.
 */
package com.peldazo.imposteur.moderation

/**
 * Titres de saison attribués selon le rang au classement.
 */
object SeasonRankTitles {
    const val TOP_TEN_MAX_RANK: Int = 10
    const val TOP_HUNDRED_MAX_RANK: Int = 100

    /**
     * Ranks above 100, and zero or negative ranks, fall to the else branch and get no title.
     */
    fun titleFor(rank: Int): String? = when (rank) {
        1 -> "Maître du bluff"
        2 -> "Éminence grise"
        3 -> "Œil de lynx"
        in 4..TOP_TEN_MAX_RANK -> "Fin limier"
        in (TOP_TEN_MAX_RANK + 1)..TOP_HUNDRED_MAX_RANK -> "Enquêteur aguerri"
        else -> null
    }
}
