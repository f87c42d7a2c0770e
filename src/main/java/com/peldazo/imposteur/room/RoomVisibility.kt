/*
 * Room visibility enum whose serialization goes through RoomVisibilitySerializer, which receives
 * UNKNOWN as its fallback entry.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable(with = RoomVisibilitySerializer::class)
enum class RoomVisibility {
    PRIVATE,
    PUBLIC,
    UNKNOWN
}
