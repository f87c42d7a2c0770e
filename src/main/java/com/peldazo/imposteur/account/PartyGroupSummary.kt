/*
 * Holds a serializable party group summary; members defaults to empty when absent from input.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class PartyGroupSummary(
    val id: String,
    val lastPlayedAtEpochSeconds: Long,
    val matchesPlayed: Int,
    val members: List<String> = emptyList(),
)
