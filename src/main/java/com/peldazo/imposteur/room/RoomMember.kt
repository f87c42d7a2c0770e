/*
 * Serializable room member with host, connection and ready flags, plus the ids of controlled
 * players.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
data class RoomMember(
    val id: String,
    val displayName: String,
    val isHost: Boolean,
    val isConnected: Boolean,
    val isReady: Boolean,
    val controlledPlayerIds: List<String>,
)
