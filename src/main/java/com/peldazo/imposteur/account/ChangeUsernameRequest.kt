/*
 * Serializable request body carrying one required public username, with no default.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class ChangeUsernameRequest(
    val publicUsername: String,
)
