/*
 * Holds an email and password pair that kotlinx.serialization can encode as one object.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class EmailLoginRequest(
    val email: String,
    val password: String
)
