/*
 * Sets how a room's game ends; violations() rejects FREE for kids parties.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
enum class RoomEndKind {
    /** Tant qu'on veut. */
    FREE,

    ROUNDS,

    POINTS,
}
