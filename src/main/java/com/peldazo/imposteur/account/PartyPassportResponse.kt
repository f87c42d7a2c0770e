/*
 * Carries game counts and recent group summaries; every field has a default, so absent serialized
 * fields decode as zero or empty.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class PartyPassportResponse(
    val gamesPlayed: Int = 0,
    val gamesWon: Int = 0,
    val localGamesPlayed: Int = 0,
    val uniqueGroups: Int = 0,
    val recentGroups: List<PartyGroupSummary> = emptyList(),
)
