/*
 * Serializable pairing of an account identifier with its reputation tier, carrying no vote counts.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.Serializable

@Serializable
data class PublicReputation(
    val accountId: String,
    val tier: ReputationTier,
)
