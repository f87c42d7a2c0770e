/*
 * The four serializable states a matchmaking search can report.
 */
package com.peldazo.imposteur.matchmaking

import kotlinx.serialization.Serializable

@Serializable
enum class MatchmakingStatus {
    SEARCHING,
    MATCHED,
    CANCELLED,
    EXPIRED
}
