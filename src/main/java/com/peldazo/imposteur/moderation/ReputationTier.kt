/*
 * Five serializable reputation tiers; ordinal follows declaration order, EXEMPLARY first.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.Serializable

/** Niveau de réputation. */
@Serializable
enum class ReputationTier {
    EXEMPLARY,
    GOOD,
    NEUTRAL,
    WATCHLIST,
    RESTRICTED
}
