/*
 * Serializable leaderboard for a named season, bounded by start and end times in epoch seconds.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.Serializable

@Serializable
data class SeasonLeaderboard(
    val seasonName: String,
    val startsAtEpochSeconds: Long,
    val endsAtEpochSeconds: Long,
    val entries: List<SeasonLeaderboardEntry>
)
