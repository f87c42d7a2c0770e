/*
 * Serializable payload that carries only the text of a chat message.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
data class RoomChatSend(
    val text: String,
)
