/*
 * Serializable container of public room listings; an absent rooms field decodes as an empty list.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
data class PublicRoomList(
    val rooms: List<PublicRoomListing> = emptyList(),
)
