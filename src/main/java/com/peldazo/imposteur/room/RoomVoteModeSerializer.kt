/*
 * Binds TolerantEnumSerializer to RoomVoteMode, passing a fixed serial name, all of its entries
 * and UNKNOWN.
 */
package com.peldazo.imposteur.room

import com.peldazo.imposteur.protocol.TolerantEnumSerializer

object RoomVoteModeSerializer : TolerantEnumSerializer<RoomVoteMode>(
    serialName = "com.peldazo.imposteur.room.RoomVoteMode",
    entries = RoomVoteMode.entries,
    unknown = RoomVoteMode.UNKNOWN,
)
