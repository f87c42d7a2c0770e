/*
 * Serializable enum of the three states an avatar photo's status can hold.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
enum class AvatarPhotoStatus {
    PENDING,
    APPROVED,
    REJECTED,
}
