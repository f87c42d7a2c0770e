/*
 * Serializable payload for reporting an account's avatar; an omitted reason decodes as null.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.Serializable

@Serializable
data class AvatarReportRequest(
    val targetAccountId: String,
    val reason: String? = null,
)
