/*
 * Four serializable sanction kinds.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ActiveSanctionType {
    /**
     * SerialName fixes each wire string, so renaming a constant leaves encoded data unchanged.
     */
    @SerialName("warning")
    WARNING,
    @SerialName("public_suspension")
    PUBLIC_SUSPENSION,
    @SerialName("global_mute")
    GLOBAL_MUTE,
    @SerialName("ban")
    BAN,
}
