/*
 * Pairs a week identifier with its challenges; a missing field decodes to its empty default.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WeeklyChallengesResponse(
    @SerialName("weekId") val weekId: String = "",
    val challenges: List<WeeklyChallenge> = emptyList(),
)
