/*
 * Serializable wrapper whose only field is a refresh token string.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class RefreshSessionRequest(val refreshToken: String)
