/*
 * Builds the byte payload a content revocation signature is checked against, orders revoked keys
 * by unsigned UTF-8 bytes, and turns a raw 64-byte P-256 signature into DER. The payload writes
 * keys in the order it is given, so the same set in another order gives different bytes.
 */
package com.peldazo.imposteur.android

import java.math.BigInteger

/**
 * 32 bytes of r followed by 32 bytes of s.
 */
private const val P256_RAW_SIGNATURE_BYTES = 64

// Orders strings by their unsigned UTF-8 bytes, shorter prefix first.
private val UTF8_BYTE_ORDER = Comparator<String> { left, right ->
    val leftBytes = left.toByteArray(Charsets.UTF_8)
    val rightBytes = right.toByteArray(Charsets.UTF_8)
    val shared = minOf(leftBytes.size, rightBytes.size)
    for (index in 0 until shared) {
        // Masking turns signed bytes into 0..255, so 0xC3 (first byte of 'é') sorts after 'z'
        // (0x7A) instead of before it as -61.
        val compared = (leftBytes[index].toInt() and 0xFF)
            .compareTo(rightBytes[index].toInt() and 0xFF)
        if (compared != 0) {
            return@Comparator compared
        }
    }
    // Equal up to the shorter length means a prefix, so the shorter string sorts first: "ab"
    // before "abc".
    leftBytes.size.compareTo(rightBytes.size)
}

/**
 * Compact JSON with no spaces: version 2 and keys ["a","b"] give
 * {"version":2,"revokedKeys":["a","b"]}.
 */
fun contentRevocationCanonicalPayload(version: Int, revokedKeys: List<String>): ByteArray {
    val builder = StringBuilder()
    builder.append("{\"version\":")
    builder.append(version)
    builder.append(",\"revokedKeys\":[")
    revokedKeys.forEachIndexed { index, key ->
        if (index > 0) {
            builder.append(',')
        }
        builder.append('"')
        appendJsonEscaped(builder, key)
        builder.append('"')
    }
    builder.append("]}")
    return builder.toString().toByteArray(Charsets.UTF_8)
}

private fun appendJsonEscaped(builder: StringBuilder, value: String) {
    value.forEach { character ->
        when (character) {
            '"' -> builder.append("\\\"")
            '\\' -> builder.append("\\\\")
            else -> {
                if (character.code < 0x20) {
                    builder.append("\\u")
                    builder.append(character.code.toString(16).padStart(4, '0'))
                } else {
                    builder.append(character)
                }
            }
        }
    }
}

fun sortRevokedKeysByUtf8(keys: List<String>): List<String> = keys.sortedWith(UTF8_BYTE_ORDER)

// Converts a raw r||s P-256 signature into a DER-encoded ASN.1 SEQUENCE of two INTEGERs.
internal fun derFromRawSignature(raw: ByteArray): ByteArray? {
    if (raw.size != P256_RAW_SIGNATURE_BYTES) {
        return null
    }
    val half = raw.size / 2
    // Signum 1 reads each half as an unsigned positive number.
    val r = BigInteger(1, raw.copyOfRange(0, half))
    val s = BigInteger(1, raw.copyOfRange(half, raw.size))
    // toByteArray gives minimal two's complement and adds a leading zero byte when the top bit is
    // set, so each INTEGER takes at most 2 + 33 bytes.
    val sequence = derInteger(r) + derInteger(s)
    // Only the one-byte short length form is written, which holds lengths below 128.
    if (sequence.size >= 128) {
        return null
    }
    return byteArrayOf(0x30, sequence.size.toByte()) + sequence
}

private fun derInteger(value: BigInteger): ByteArray =
    value.toByteArray().let { encoded ->
        byteArrayOf(0x02, encoded.size.toByte()) + encoded
    }
