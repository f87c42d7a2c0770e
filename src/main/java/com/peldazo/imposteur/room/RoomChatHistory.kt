/*
 * Serializable chat history; a missing messages field decodes as an empty list.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
data class RoomChatHistory(
    val messages: List<RoomChatMessage> = emptyList(),
)
