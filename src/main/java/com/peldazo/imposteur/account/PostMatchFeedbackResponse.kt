package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

/**
 * Réponse serveur pour un feedback après match.
 */
@Serializable
data class PostMatchFeedbackResponse(
    val id: String,
    val matchId: String,
    val rating: Int,
    val comment: String? = null,
    val status: String,
    val createdAtEpochSeconds: Long
)
