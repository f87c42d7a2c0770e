package com.peldazo.imposteur.android

import com.peldazo.imposteur.room.CreatePrivateRoomRequest
import com.peldazo.imposteur.room.PrivateRoomAccess
import com.peldazo.imposteur.room.RoomPartyType

/** Creates a private room from [partyType]'s preset. */
internal suspend fun RoomController.createPrivateRoomAccess(
    accessToken: String,
    partyType: RoomPartyType,
    hostAdult: Boolean,
    hostProfileIds: List<String>,
): PrivateRoomAccess = api.createRoom(
    token = accessToken,
    request = CreatePrivateRoomRequest(
        deviceId = deviceId,
        config = preset(partyType),
        adultIsPlaying = hostAdult,
        familyProfileIds = hostProfileIds,
    ),
)
