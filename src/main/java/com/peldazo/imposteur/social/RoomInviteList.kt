/*
 * Serializable wrapper for invites; a missing invites field decodes as an empty list.
 */
package com.peldazo.imposteur.social

import kotlinx.serialization.Serializable

@Serializable
data class RoomInviteList(
    val invites: List<RoomInvite> = emptyList(),
)
