/*
 * Serializable payload carrying only an appeal's message text.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.Serializable

@Serializable
data class SanctionAppealRequest(
    val message: String,
)
