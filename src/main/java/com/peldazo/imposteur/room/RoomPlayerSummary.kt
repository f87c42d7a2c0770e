/*
 * Holds one player's public state in a room, as a serializable value with moderator, score and
 * elimination flags.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key for avatarURL is "avatarUrl"; the last three fields decode to null when their keys
 * are missing.
 */
@Serializable
data class RoomPlayerSummary(
    val id: String,
    val name: String,
    val colorHex: String,
    val ageBand: RoomAgeBand,
    val isModerator: Boolean,
    val score: Int,
    val isEliminated: Boolean,
    val avatarId: String? = null,
    @SerialName("avatarUrl") val avatarURL: String? = null,
    val selectedMascotId: String? = null,
)
