/*
 * Carries an email, a password and a display name as one kotlinx-serializable object.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class EmailRegistrationRequest(
    val email: String,
    val password: String,
    val displayName: String
)
