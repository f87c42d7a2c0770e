/*
 * Holds a serializable profile update request whose four fields all default to null, so a caller
 * can set only some of them.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class UpdateAccountProfileRequest(
    val displayName: String? = null,
    val avatarId: String? = null,
    val selectedMascotId: String? = null,
    val colorHex: String? = null,
)
