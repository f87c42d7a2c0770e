/*
 * Serializable data pairing a private leaderboard's scope with its entries.
 */
package com.peldazo.imposteur.social

import kotlinx.serialization.Serializable

@Serializable
data class PrivateLeaderboard(
    val scope: PrivateLeaderboardScope,
    val entries: List<PrivateLeaderboardEntry>
)
