/*
 * Carries a rating and optional comment for one match id; an omitted comment decodes as null.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class PostMatchFeedbackInput(
    val matchId: String,
    val rating: Int,
    val comment: String? = null,
)
