/*
 * Serializable snapshot of one queued matchmaking request: its status, queue time, player counts,
 * optional private room access and wait estimate.
 */
package com.peldazo.imposteur.matchmaking

import com.peldazo.imposteur.room.PrivateRoomAccess
import kotlinx.serialization.Serializable

/**
 * With the defaults, a ticket needs only ticketId, status and queuedAtEpochSeconds, and then has
 * no wait estimate and a sample size of zero.
 */
@Serializable
data class MatchmakingTicket(
    val ticketId: String,
    val status: MatchmakingStatus,
    val queuedAtEpochSeconds: Long,
    val estimatedPlayers: Int = 1,
    val desiredPlayers: Int = 3,
    val roomAccess: PrivateRoomAccess? = null,
    val estimatedWaitSeconds: Int? = null,
    val estimateSampleSize: Int = 0
)
