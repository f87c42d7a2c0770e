package com.peldazo.imposteur.moderation

import kotlinx.serialization.Serializable

/** Vote de réputation sur un autre compte dans une salle. */
@Serializable
data class ReputationVoteRequest(
    val roomId: String,
    val targetAccountId: String,
    val value: ReputationVoteValue
)
