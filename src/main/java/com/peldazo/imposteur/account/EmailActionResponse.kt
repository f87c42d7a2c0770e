/*
 * Kotlinx-serializable reply that defaults to accepted with a null challenge id, so fields missing
 * from the input decode to those values.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class EmailActionResponse(
    val accepted: Boolean = true,
    val challengeId: String? = null,
)
