/*
 * Holds a serializable pair of access and refresh tokens, each with its own expiry in epoch
 * seconds.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class SessionTokens(
    val accessToken: String,
    val refreshToken: String,
    val accessExpiresAtEpochSeconds: Long,
    val refreshExpiresAtEpochSeconds: Long,
)
