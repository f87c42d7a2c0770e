/*
 * Serializable challenge record; absent fields decode to progress 0, target 1 and zero rewards, so
 * only code is required.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WeeklyChallenge(
    val code: String,
    val progress: Int = 0,
    val target: Int = 1,
    @SerialName("rewardXp") val rewardXp: Int = 0,
    @SerialName("rewardCoins") val rewardCoins: Int = 0,
)
