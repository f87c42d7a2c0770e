/*
 * Serializable appeal record with status; moderator note and resolution time default to null when
 * absent.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.Serializable

@Serializable
data class SanctionAppeal(
    val id: String,
    val message: String,
    val status: SanctionAppealStatus,
    val moderatorNote: String? = null,
    val createdAtEpochSeconds: Long,
    val resolvedAtEpochSeconds: Long? = null,
)
