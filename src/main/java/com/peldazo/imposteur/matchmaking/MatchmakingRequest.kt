/*
 * Serializable matchmaking request: only the device id is required, and party type, language,
 * player count, clue rounds and timer fall back to defaults when omitted.
 */
package com.peldazo.imposteur.matchmaking

import com.peldazo.imposteur.room.RoomPartyType
import kotlinx.serialization.Serializable

@Serializable
data class MatchmakingRequest(
    val deviceId: String,
    val partyType: RoomPartyType = RoomPartyType.ADULTS,
    val language: String = "fr",
    val desiredPlayers: Int = 3,
    val clueRounds: Int = DEFAULT_MATCHMAKING_CLUE_ROUNDS,
    val timerSeconds: Int = DEFAULT_MATCHMAKING_TIMER_SECONDS
)
