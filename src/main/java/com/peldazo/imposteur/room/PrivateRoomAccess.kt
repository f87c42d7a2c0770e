/*
 * Serializable bundle pairing a member id with a room snapshot and its private state.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
data class PrivateRoomAccess(
    val memberId: String,
    val snapshot: RoomSnapshot,
    val privateState: RoomPrivateState,
)
