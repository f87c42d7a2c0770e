/*
 * Serializable achievement progress record, with secret decoding to false when absent from input.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class AchievementProgress(
    val code: String,
    val progress: Int,
    val target: Int,
    val earned: Boolean,
    val secret: Boolean = false,
)
