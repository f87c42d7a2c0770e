/*
 * Serializable set of round outcomes: OPEN, three winning sides, ABSTENTION and DRAW.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
enum class RoomRoundResolution {
    OPEN,
    CREW_WINS,
    IMPOSTORS_WIN,
    MR_WHITE_WINS,
    ABSTENTION,
    DRAW
}
