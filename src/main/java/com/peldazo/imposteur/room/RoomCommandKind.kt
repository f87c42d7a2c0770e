/*
 * Lists the actions a room command can ask for; kotlinx.serialization encodes each constant by its
 * name.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
enum class RoomCommandKind {
    SET_READY,
    START_ROUND,
    ROLE_SEEN,
    CLUE_GIVEN,
    REJECT_CLUE,
    START_DISCUSSION,
    START_VOTE,
    CAST_VOTE,
    RESOLVE_VOTE,
    SUBMIT_GUESS,
    NEXT_ROUND,
    END_ROOM,
    HEARTBEAT
}
