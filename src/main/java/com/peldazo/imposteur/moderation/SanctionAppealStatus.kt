/*
 * Serializable appeal status; each constant is encoded as its lowercase SerialName instead of the
 * constant name.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SanctionAppealStatus {
    @SerialName("pending")
    PENDING,

    @SerialName("accepted")
    ACCEPTED,

    @SerialName("rejected")
    REJECTED,
}
