package com.peldazo.imposteur.android

import com.peldazo.imposteur.room.JoinPrivateRoomRequest
import com.peldazo.imposteur.room.PrivateRoomAccess

/** Joins a private room by its code. */
internal suspend fun RoomController.joinPrivateRoomAccess(
    accessToken: String,
    code: String,
    guestAdult: Boolean,
    guestProfileIds: List<String>,
): PrivateRoomAccess = api.joinRoom(
    token = accessToken,
    request = JoinPrivateRoomRequest(
        // Codes go on the wire upper-cased.
        code = code.uppercase(),
        deviceId = deviceId,
        adultIsPlaying = guestAdult,
        familyProfileIds = guestProfileIds,
    ),
)
