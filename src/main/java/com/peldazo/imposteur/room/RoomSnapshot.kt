/*
 * Holds one immutable, serializable picture of a private room: its identity, config, phase, host,
 * members and players, plus the current round's clues, votes, resolution and voice state.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding, which yields no round, round number zero and
 * no clues.
 */
@Serializable
data class RoomSnapshot(
    val roomId: String,
    val code: String,
    val config: PrivateRoomConfig,
    val revision: Long,
    val phase: RoomPhase,
    val hostMemberId: String,
    val roundId: String? = null,
    val roundNumber: Int = 0,
    val activePlayerId: String? = null,
    val clueRound: Int = 0,
    val members: List<RoomMember>,
    val players: List<RoomPlayerSummary>,
    val clues: List<RoomClue> = emptyList(),
    val voteProgress: RoomVoteProgress = RoomVoteProgress(),
    val resolution: RoomRoundResolution = RoomRoundResolution.OPEN,
    val voice: RoomVoiceState = RoomVoiceState()
)
