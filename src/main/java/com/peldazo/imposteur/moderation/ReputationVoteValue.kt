/*
 * Serializable two-valued vote, positive or negative, carried by each ReputationVoteRequest.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.Serializable

@Serializable
enum class ReputationVoteValue {
    POSITIVE,
    NEGATIVE
}
