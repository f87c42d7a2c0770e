/*
 * Immutable, serializable record of one account's identity and reputation tier, offered for
 * moderation review.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.Serializable

/**
 * Input lacking alreadyRated still decodes, and the candidate counts as not yet rated.
 */
@Serializable
data class ReviewCandidate(
    val accountId: String,
    val displayName: String,
    val publicUsername: String,
    val colorHex: String,
    val reputationTier: ReputationTier,
    val alreadyRated: Boolean = false
)
