/*
 * Converts protocol envelopes to and from JSON text, validating the envelope on both paths.
 * Decoding first reads a numeric protocolVersion and rejects unsupported versions before full
 * deserialization.
 */
package com.peldazo.imposteur.protocol

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

/** Codec JSON des enveloppes du protocole. */
object ProtocolCodec {
    private val json = Json {
        encodeDefaults = true
        // Null fields are left out of the output rather than written as null.
        explicitNulls = false
        ignoreUnknownKeys = true
    }

    fun encode(envelope: ProtocolEnvelope): String {
        val validated = envelope.requireValid()
        return json.encodeToString(ProtocolEnvelope.serializer(), validated)
    }

    fun decode(encoded: String): ProtocolEnvelope {
        val element = json.parseToJsonElement(encoded)
        val version = (element as? JsonObject)
            ?.get("protocolVersion")
            ?.let { value -> value as? JsonPrimitive }
            ?.takeIf { !it.isString }
            ?.intOrNull
        // A missing or non-numeric version bypasses this early rejection.
        if (version != null && protocolCompatibility(version) != ProtocolCompatibility.SUPPORTED) {
            throw ProtocolValidationException(setOf(ProtocolViolation.UNSUPPORTED_PROTOCOL_VERSION))
        }
        return json.decodeFromJsonElement(ProtocolEnvelope.serializer(), element).requireValid()
    }
}
