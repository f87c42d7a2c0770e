/*
 * Serializable single-field payload holding the refresh token as a plain string.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class RevokeSessionRequest(val refreshToken: String)
