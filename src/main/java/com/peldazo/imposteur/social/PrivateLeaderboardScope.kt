/*
 * Two serializable scopes, family or friends, for private leaderboards.
 */
package com.peldazo.imposteur.social

import kotlinx.serialization.Serializable

@Serializable
enum class PrivateLeaderboardScope {
    FAMILY,
    FRIENDS,
}
