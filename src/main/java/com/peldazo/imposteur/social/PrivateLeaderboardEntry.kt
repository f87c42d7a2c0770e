package com.peldazo.imposteur.social

import kotlinx.serialization.Serializable

/** A ranked row in a private leaderboard. */
@Serializable
data class PrivateLeaderboardEntry(
    val rank: Int,
    val id: String,
    val displayName: String,
    val colorHex: String,
    val score: Int,
    val gamesPlayed: Int,
    val gamesWon: Int,
    val isChildProfile: Boolean = false,
    /** Selected mascot id, or null when none is set. */
    val selectedMascotId: String? = null
)
