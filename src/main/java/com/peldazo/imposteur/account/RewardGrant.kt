/*
 * Serializable source string and Long amount; defaults let decoding omit either field.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class RewardGrant(
    val source: String = "",
    val amount: Long = 0L,
)
