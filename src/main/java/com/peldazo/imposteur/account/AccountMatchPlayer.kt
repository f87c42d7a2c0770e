/*
 * One player's score and win flag; the last two fields default to null, so serialized data may
 * omit them.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class AccountMatchPlayer(
    val playerId: String,
    val name: String,
    val score: Int,
    val won: Boolean,
    val familyProfileId: String? = null,
    val publicUsername: String? = null,
)
