/*
 * A player's role data, serializable; word and theme default to null, and teammate ids default to
 * an empty list.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
data class PrivatePlayerState(
    val playerId: String,
    val role: RoomRole,
    val word: String? = null,
    val theme: String? = null,
    val teammatePlayerIds: List<String> = emptyList(),
)
