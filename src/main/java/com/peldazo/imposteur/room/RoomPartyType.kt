/*
 * Audience categories for a room, serialized by their enum names.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
enum class RoomPartyType {
    KIDS,
    FAMILY,
    ADULTS,
}
