/*
 * A match record holding its party type, round count, end time in epoch seconds and the players'
 * results.
 */
package com.peldazo.imposteur.account

import com.peldazo.imposteur.room.RoomPartyType
import kotlinx.serialization.Serializable

@Serializable
data class AccountMatchSummary(
    val id: String,
    val partyType: RoomPartyType,
    val roundCount: Int,
    val endedAtEpochSeconds: Long,
    val players: List<AccountMatchPlayer>,
)
