/*
 * Serializable request pairing a provider's identity token with an optional nonce and
 * authorization code, both defaulting to null.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class IdentityExchangeRequest(
    val provider: IdentityProvider,
    val identityToken: String,
    val nonce: String? = null,
    val authorizationCode: String? = null,
)
