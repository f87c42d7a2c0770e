/*
 * Binds RoomVisibility to the generic tolerant enum serializer by passing its serial name, every
 * entry and UNKNOWN as the fallback value.
 */
package com.peldazo.imposteur.room

import com.peldazo.imposteur.protocol.TolerantEnumSerializer

object RoomVisibilitySerializer : TolerantEnumSerializer<RoomVisibility>(
    "com.peldazo.imposteur.room.RoomVisibility",
    RoomVisibility.entries,
    RoomVisibility.UNKNOWN
)
