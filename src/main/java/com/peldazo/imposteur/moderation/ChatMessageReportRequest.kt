/*
 * Serializable payload for reporting one chat message by id; an omitted reason decodes as null.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessageReportRequest(
    val messageId: String,
    val reason: String? = null,
)
