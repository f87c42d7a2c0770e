package com.peldazo.imposteur.rules

/**
 * Both fields are 0 once the level cap is reached.
 */
data class LocalLevelProgress(
    /** Evenings played since the current party level was reached. */
    val eveningsIntoLevel: Int,
    /** Evenings played required to reach the next level. */
    val eveningsForNextLevel: Int,
)
