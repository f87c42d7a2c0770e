/*
 * Serializable record of a named profile; avatarURL defaults to null and stats to a new
 * PrivateStats.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class FamilyProfile(
    val id: String,
    val name: String,
    val ageBand: FamilyAgeBand,
    val colorHex: String,
    val avatarURL: String? = null,
    val stats: PrivateStats = PrivateStats(),
)
