/*
 * Serializable lifetime counters for an account; each field defaults to zero, so decoding
 * tolerates missing keys.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class AccountLifetimeStats(
    val gamesPlayed: Int = 0,
    val gamesWon: Int = 0,
    val totalScore: Int = 0,
    val roundsAsImpostor: Int = 0,
    val timesEscaped: Int = 0,
    val timesCaught: Int = 0,
    val wordsGuessed: Int = 0,
)
