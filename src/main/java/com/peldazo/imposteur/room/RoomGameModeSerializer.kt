/*
 * Configures the shared tolerant enum serializer for RoomGameMode, passing every entry and UNKNOWN
 * as the fallback.
 */
package com.peldazo.imposteur.room

import com.peldazo.imposteur.protocol.TolerantEnumSerializer

object RoomGameModeSerializer : TolerantEnumSerializer<RoomGameMode>(
    serialName = "com.peldazo.imposteur.room.RoomGameMode",
    entries = RoomGameMode.entries,
    unknown = RoomGameMode.UNKNOWN,
)
