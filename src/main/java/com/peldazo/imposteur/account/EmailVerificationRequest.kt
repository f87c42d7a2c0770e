/*
 * Serializable holder of an email, code and challenge id, where decoding requires all three string
 * fields.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class EmailVerificationRequest(
    val email: String,
    val code: String,
    val challengeId: String
)
