/*
 * Serializable payload with one required field, name, and no defaults.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class CreateCircleRequest(
    val name: String,
)
