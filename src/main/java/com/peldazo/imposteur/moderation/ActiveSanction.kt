/*
 * Serializable sanction: a kind plus optional message and epoch-second issue and expiry times,
 * each null when absent.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.Serializable

@Serializable
data class ActiveSanction(
    val type: ActiveSanctionType,
    val message: String? = null,
    val issuedAtEpochSeconds: Long? = null,
    val expiresAtEpochSeconds: Long? = null,
)
