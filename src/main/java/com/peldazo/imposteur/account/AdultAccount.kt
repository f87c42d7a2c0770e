/*
 * Models an adult account profile that is exchanged as JSON through kotlinx.serialization.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * avatarURL uses the JSON key avatarUrl, and missing optional fields default to null or an empty
 * set.
 */
@Serializable
data class AdultAccount(
    val id: String,
    val publicUsername: String,
    val displayName: String,
    val colorHex: String,
    @SerialName("avatarUrl")
    val avatarURL: String? = null,
    val avatarId: String? = null,
    val selectedMascotId: String? = null,
    val providers: Set<IdentityProvider> = emptySet()
)
