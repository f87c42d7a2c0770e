/*
 * Describes a named local game setup that kotlinx.serialization can encode and decode.
 */
package com.peldazo.imposteur.android

import kotlinx.serialization.Serializable

@Serializable
data class LocalSavedMode(
    val name: String,
    val partyType: String,
    val mrWhiteEnabled: Boolean,
    val clueRounds: Int,
    val discussionSeconds: Int,
    val endKind: String? = null,
    val maxRounds: Int? = null,
    val targetPoints: Int? = null,
    val voteMode: String? = null,
)
