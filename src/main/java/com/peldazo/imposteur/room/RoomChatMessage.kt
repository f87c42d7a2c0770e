/*
 * Serializable chat message; authorPlayerId is optional and defaults to null, and every other
 * field is required.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
data class RoomChatMessage(
    val id: String,
    val authorMemberId: String,
    val authorPlayerId: String? = null,
    val authorName: String,
    val text: String,
    val sentAtEpochMillis: Long,
)
