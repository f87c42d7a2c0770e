package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

/**
 * Request to create a private room.
 */
@Serializable
data class CreatePrivateRoomRequest(
    val deviceId: String,
    val config: PrivateRoomConfig,
    /**
     * Whether the adult creating the room takes part.
     */
    val adultIsPlaying: Boolean = true,
    /**
     * Family profile ids; empty by default.
     */
    val familyProfileIds: List<String> = emptyList(),
)
