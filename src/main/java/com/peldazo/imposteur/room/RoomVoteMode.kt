/*
 * Vote modes, serialized by RoomVoteModeSerializer, which is given UNKNOWN as its unknown value.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable(with = RoomVoteModeSerializer::class)
enum class RoomVoteMode {
    COLLECTIVE,
    SECRET_BALLOT,
    UNKNOWN,
}
