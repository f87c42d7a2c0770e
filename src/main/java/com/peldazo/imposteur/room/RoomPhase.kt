/*
 * Room phases, serialized by enum name, with no UNKNOWN fallback like RoomGameMode has.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
enum class RoomPhase {
    LOBBY,
    ROLE_REVEAL,
    CLUE_TURN,
    DISCUSSION,
    VOTE,
    DUEL,
    IMPOSTOR_GUESS,
    ROUND_RESULT,
    SUSPENDED,
    ENDED,
}
