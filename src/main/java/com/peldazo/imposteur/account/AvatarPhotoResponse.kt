/*
 * Serializable avatar result; when decoded, a missing URL becomes null and a missing status
 * becomes APPROVED.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class AvatarPhotoResponse(
    val avatarUrl: String? = null,
    val status: AvatarPhotoStatus = AvatarPhotoStatus.APPROVED,
)
