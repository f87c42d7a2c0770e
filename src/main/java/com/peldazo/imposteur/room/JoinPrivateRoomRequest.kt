/*
 * Request body for joining a private room by code, serializable with kotlinx.serialization.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

/**
 * When missing from input, adultIsPlaying decodes as true and familyProfileIds as empty.
 */
@Serializable
data class JoinPrivateRoomRequest(
    val code: String,
    val deviceId: String,
    val adultIsPlaying: Boolean = true,
    val familyProfileIds: List<String> = emptyList(),
)
