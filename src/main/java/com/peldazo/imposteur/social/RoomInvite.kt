/*
 * Serializable invitation to a room, carrying its code, expiry seconds and inviter profile.
 */
package com.peldazo.imposteur.social

import kotlinx.serialization.Serializable

@Serializable
data class RoomInvite(
    val id: String,
    val roomCode: String,
    val expiresAtEpochSeconds: Long,
    val inviter: PublicAdultProfile,
)
