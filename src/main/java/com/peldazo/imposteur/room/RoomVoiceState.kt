/*
 * Serializable voice settings; keys missing from the input decode to their defaults: disabled, not
 * everyone speaks, no speakers.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
data class RoomVoiceState(
    val enabled: Boolean = false,
    val everyoneCanSpeak: Boolean = false,
    val allowedSpeakerPlayerIds: List<String> = emptyList(),
)
