/*
 * Bundles an email, a code and a new password into one kotlinx-serializable object.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class EmailPasswordResetRequest(
    val email: String,
    val code: String,
    val newPassword: String
)
