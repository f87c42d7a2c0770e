/*
 * Serializable error payload: a code, a message and an optional revision.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
data class RoomError(
    val code: RoomErrorCode,
    val message: String,
    val currentRevision: Long? = null,
)
