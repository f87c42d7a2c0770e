package com.peldazo.imposteur.moderation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Entrée du classement saisonnier.
 */
@Serializable
data class SeasonLeaderboardEntry(
    val rank: Int,
    val accountId: String,
    val publicUsername: String,
    val displayName: String,
    val colorHex: String,
    val score: Int,
    val gamesPlayed: Int,
    val gamesWon: Int,
    val reputationTier: ReputationTier,
    val title: String? = null,
    val avatarId: String? = null,
    @SerialName("avatarUrl") val avatarURL: String? = null,
    val selectedMascotId: String? = null,
)
