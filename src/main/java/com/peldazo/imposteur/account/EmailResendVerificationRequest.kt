/*
 * Serializable holder of an email and challenge id, with kotlinx using the property names as keys.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class EmailResendVerificationRequest(
    val email: String,
    val challengeId: String
)
