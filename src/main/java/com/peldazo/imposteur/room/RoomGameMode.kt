/*
 * Room game modes, decoded tolerantly with UNKNOWN as the fallback value.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable(with = RoomGameModeSerializer::class)
enum class RoomGameMode {
    BLIND,
    CLOSE_WORD,
    UNKNOWN,
}
