/*
 * Serializable set of the three roles a room player can hold.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
enum class RoomRole {
    CREW,
    IMPOSTOR,
    MR_WHITE
}
