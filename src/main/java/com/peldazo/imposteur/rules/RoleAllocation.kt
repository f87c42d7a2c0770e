/*
 * Maps a player id to its role for one round; ids not named as Mr. White or impostor are crew.
 */
package com.peldazo.imposteur.rules

/**
 * Who got what in one round.
 */
data class RoleAllocation(
    val mrWhiteId: String?,
    val impostorIds: Set<String>,
) {
    fun roleOf(playerId: String): ScoringRole = when {
        // Checked first, so an id that is also among the impostors counts as Mr. White.
        playerId == mrWhiteId -> ScoringRole.MR_WHITE
        playerId in impostorIds -> ScoringRole.IMPOSTOR
        else -> ScoringRole.CREW
    }
}
