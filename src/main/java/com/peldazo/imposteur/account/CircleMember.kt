/*
 * Serializable record of one member account with a status and score.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

/**
 * Score falls back to 0 when absent from the decoded input.
 */
@Serializable
data class CircleMember(
    val accountId: String,
    val displayName: String,
    val status: String,
    val score: Int = 0,
)
