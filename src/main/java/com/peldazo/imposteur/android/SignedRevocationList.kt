package com.peldazo.imposteur.android

import kotlinx.serialization.Serializable

/**
 * The content-revocation list as the server signs it: [signature] is the base64 ECDSA signature of
 * [contentRevocationCanonicalPayload] for [version] and [revokedKeys].
 */
@Serializable
data class SignedRevocationList(
    val version: Int,
    val revokedKeys: List<String>,
    val signature: String,
)
