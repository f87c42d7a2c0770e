/*
 * Serializable snapshot of one member's private view of a room, holding per-player private states,
 * the current round, a revision counter and an optional match reward receipt.
 */
package com.peldazo.imposteur.room

import com.peldazo.imposteur.account.MatchRewardReceipt
import kotlinx.serialization.Serializable

@Serializable
data class RoomPrivateState(
    val roomId: String,
    val roundId: String? = null,
    val revision: Long,
    val memberId: String,
    val players: List<PrivatePlayerState>,
    val rewardReceipt: MatchRewardReceipt? = null
)
