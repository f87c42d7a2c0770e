/*
 * Serializable payload with an account's XP, level, in-level progress, badges and achievement
 * progress.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding fills in missing keys instead of failing.
 */
@Serializable
data class AccountProgressionResponse(
    val xp: Long = 0,
    val level: Int = 1,
    val xpIntoLevel: Long = 0,
    val xpForNextLevel: Long = 0,
    val badges: List<String> = emptyList(),
    val achievements: List<AchievementProgress> = emptyList(),
)
