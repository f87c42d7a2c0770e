/*
 * Serializable input for an invite, carrying a single account id string.
 */
package com.peldazo.imposteur.social

import kotlinx.serialization.Serializable

@Serializable
data class RoomInviteInput(
    val accountId: String,
)
