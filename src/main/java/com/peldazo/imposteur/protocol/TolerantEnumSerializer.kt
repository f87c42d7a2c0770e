/*
 * Encodes enum values as their constant names and decodes strings back, mapping unrecognised names
 * to a sentinel; encoding that sentinel throws, so a decoded unknown cannot be re-sent.
 */
package com.peldazo.imposteur.protocol

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serialises a closed enum, but maps any unrecognised wire value to [unknown]
 * instead of failing.
 */
open class TolerantEnumSerializer<T : Enum<T>>(
    serialName: String,
    entries: List<T>,
    private val unknown: T,
) : KSerializer<T> {
    /**
     * Keyed by constant name with the sentinel excluded, so the sentinel never matches a wire
     * string and is reached only through the fallback.
     */
    private val byWireName =
        entries.filterNot { it == unknown }.associateBy { it.name }

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor(serialName, PrimitiveKind.STRING)

    /**
     * Any string naming no entry other than the sentinel yields unknown rather than a decoding
     * error.
     */
    override fun deserialize(decoder: Decoder): T =
        byWireName[decoder.decodeString()] ?: unknown

    /**
     * Refuses to encode [unknown]: the sentinel names no wire value.
     */
    override fun serialize(encoder: Encoder, value: T) {
        if (value == unknown) {
            throw SerializationException(
                "${descriptor.serialName} still holds the decode-side sentinel " +
                    "$UNKNOWN_ENUM_WIRE_VALUE: it names no wire value, so encoding it would " +
                    "send a setting that does not exist. Build this field from a local choice " +
                    "rather than from a decoded payload."
            )
        }
        // Writes the constant name, the same key byWireName decodes by, so real entries
        // round-trip.
        encoder.encodeString(value.name)
    }
}
