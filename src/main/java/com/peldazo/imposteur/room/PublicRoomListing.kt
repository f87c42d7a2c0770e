/*
 * Serializable summary of one public room's occupancy and game settings; an absent hostName
 * decodes as null.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
data class PublicRoomListing(
    val code: String,
    val playerCount: Int,
    val maxPlayers: Int,
    val clueRounds: Int,
    val timerSeconds: Int,
    val partyType: RoomPartyType,
    val hostName: String? = null,
)
