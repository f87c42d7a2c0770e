package com.peldazo.imposteur.android

import kotlin.comparisons.compareValues

// Orders players by score, highest first; a missing score counts as 0.
private class LocalResultScoreComparator(
    private val game: LocalGameController,
) : Comparator<LocalPlayer> {
    /**
     * Passing b before a reverses the order, so scores 5 and 3 put 5 first.
     */
    override fun compare(a: LocalPlayer, b: LocalPlayer): Int =
        compareValues(game.scores[b.id] ?: 0, game.scores[a.id] ?: 0)
}
