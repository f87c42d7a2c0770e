/*
 * Serializable bundle of a voice server URL, a token and a participant identity.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
data class RoomVoiceAccess(
    val serverUrl: String,
    val token: String,
    val participantIdentity: String,
)
