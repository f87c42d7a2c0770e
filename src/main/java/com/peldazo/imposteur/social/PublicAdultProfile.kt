/*
 * Serializable public identity of an adult account, with username, display name, color, and
 * optional avatar or mascot references.
 */
package com.peldazo.imposteur.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * avatarURL uses the serialized key avatarUrl; optional fields missing on decode become null.
 */
@Serializable
data class PublicAdultProfile(
    val accountId: String,
    val publicUsername: String,
    val displayName: String,
    val colorHex: String,
    @SerialName("avatarUrl") val avatarURL: String? = null,
    val avatarId: String? = null,
    val selectedMascotId: String? = null,
)
