/*
 * Holds one serializable objective record: its progress toward a target, its rewards and its
 * status flags.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

/**
 * rewardPaid has a default, so decoding input that lacks it gives false.
 */
@Serializable
data class EngagementObjective(
    val cadence: String,
    val periodId: String,
    val code: String,
    val progress: Int,
    val target: Int,
    val rewardXp: Int,
    val rewardCoins: Int,
    val completed: Boolean,
    val replacementAvailable: Boolean,
    val rewardPaid: Boolean = false,
)
