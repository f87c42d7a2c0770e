/*
 * Serializable payload pairing a nonce string with its expiry time in epoch seconds.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class AuthNonceResponse(
    val nonce: String,
    val expiresAtEpochSeconds: Long,
)
