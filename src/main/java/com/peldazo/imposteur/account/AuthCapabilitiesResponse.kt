/*
 * Email authentication reads as disabled when the JSON omits that field.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class AuthCapabilitiesResponse(
    val emailAuthenticationEnabled: Boolean = false
)
