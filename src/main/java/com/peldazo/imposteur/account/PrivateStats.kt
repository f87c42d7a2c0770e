package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

/**
 * Per-player private aggregates.
 */
@Serializable
data class PrivateStats(
    val gamesPlayed: Int = 0,
    val gamesWon: Int = 0,
    val roundsAsImpostor: Int = 0,
    val timesEscaped: Int = 0,
    val timesCaught: Int = 0,
    val wordsGuessed: Int = 0,
)
