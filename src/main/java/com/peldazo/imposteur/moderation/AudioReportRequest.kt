/*
 * Serializable request naming the room and target player of an audio report.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.Serializable

@Serializable
data class AudioReportRequest(
    val roomId: String,
    val targetPlayerId: String,
)
