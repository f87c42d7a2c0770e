/*
 * Serializable report against another account in a room, with category and optional details.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.Serializable

/**
 * Omitted fields decode as no details, with blocking on.
 */
@Serializable
data class PlayerReportRequest(
    val roomId: String,
    val targetAccountId: String,
    val category: ReportCategory,
    val details: String? = null,
    val blockPlayer: Boolean = true,
)
