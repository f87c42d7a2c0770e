/*
 * Serializable FamilyProfile fields without id or stats; avatarURL defaults to null when omitted.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class FamilyProfileInput(
    val name: String,
    val ageBand: FamilyAgeBand,
    val colorHex: String,
    val avatarURL: String? = null,
)
