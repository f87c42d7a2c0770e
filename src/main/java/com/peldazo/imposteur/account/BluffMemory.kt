/*
 * Serializable record of one finished match: its id, party type, end time in epoch seconds,
 * outcome and score.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class BluffMemory(
    val matchId: String,
    val partyType: String,
    val endedAtEpochSeconds: Long,
    val won: Boolean,
    val score: Int
)
