/*
 * Bundles three lists of player id strings into one serializable value, each defaulting to empty.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

/**
 * With defaults, kotlinx.serialization decodes input that leaves out any of the three list fields.
 */
@Serializable
data class RoomVoteProgress(
    val eligiblePlayerIds: List<String> = emptyList(),
    val receivedPlayerIds: List<String> = emptyList(),
    val duelCandidateIds: List<String> = emptyList(),
)
