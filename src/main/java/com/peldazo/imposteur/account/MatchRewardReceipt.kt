/*
 * Holds a serializable record of one match's reward outcome: experience and level before and
 * after, coin grants, and unlocked or progressed codes.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input missing any field; nothing here checks
 * that xpAfter equals xpBefore plus xpGained.
 */
@Serializable
data class MatchRewardReceipt(
    val matchId: String = "",
    val xpBefore: Long = 0L,
    val xpGained: Long = 0L,
    val xpAfter: Long = 0L,
    val levelBefore: Int = 1,
    val levelAfter: Int = 1,
    val coinGrants: List<RewardGrant> = emptyList(),
    val unlockedAchievementCodes: List<String> = emptyList(),
    val progressedObjectiveCodes: List<String> = emptyList(),
)
