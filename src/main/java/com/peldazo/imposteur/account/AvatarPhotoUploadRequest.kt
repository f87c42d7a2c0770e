/*
 * Serializable payload pairing an image, held as a string, with its MIME type.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class AvatarPhotoUploadRequest(
    val image: String,
    val mimeType: String
)
