/*
 * Serializable snapshot of an account's tier, vote tallies, optional public suspension end, and
 * season rank and title.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.Serializable

@Serializable
data class PrivateReputation(
    val tier: ReputationTier,
    val positiveVotes: Int,
    val negativeVotes: Int,
    val publicSuspendedUntilEpochSeconds: Long? = null,
    val seasonRank: Int? = null,
    val seasonTitle: String? = null,
)
