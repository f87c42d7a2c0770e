package com.peldazo.imposteur.protocol

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject

/** Enveloppe des messages du protocole. */
@Serializable
data class ProtocolEnvelope(
    val protocolVersion: Int = CURRENT_PROTOCOL_VERSION,
    val messageId: String,
    val sessionId: String,
    val gameId: String? = null,
    val roundId: String? = null,
    val revision: Long,
    val senderParticipantId: String? = null,
    val visibility: MessageVisibility,
    /** Destinataires explicites du message. */
    val recipientParticipantIds: List<String> = emptyList(),
    val kind: MessageKind,
    /** Payload métier JSON. */
    val payload: JsonObject = buildJsonObject { },
)
