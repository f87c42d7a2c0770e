package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

/**
 * Serialized by name, so renaming a constant changes the value sent and read.
 */
@Serializable
enum class RoomErrorCode {
    INVALID_REQUEST,

    ROOM_NOT_FOUND,

    /** Nombre maximal de joueurs atteint. */
    ROOM_FULL,

    ROOM_ENDED,

    NOT_A_MEMBER,

    NOT_HOST,

    NOT_CONTROLLER,

    WRONG_PHASE,

    WRONG_ROUND,

    STALE_REVISION,

    DUPLICATE_MESSAGE,

    DUPLICATE_CLUE,

    PLAYER_NOT_ELIGIBLE,

    NOT_ENOUGH_PLAYERS,

    /** Au moins un joueur n'est pas pret. */
    MEMBERS_NOT_READY,

    VOTE_ALREADY_CAST,

    UPDATE_REQUIRED,
    AGE_BAND_MISMATCH,
    AGE_DECLARATION_REQUIRED,
}
