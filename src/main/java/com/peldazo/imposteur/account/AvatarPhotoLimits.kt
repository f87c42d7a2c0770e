/*
 * Avatar upload limits: only JPEG or PNG types, at most 2 MiB (2,097,152 bytes).
 */
package com.peldazo.imposteur.account

object AvatarPhotoLimits {
    val ACCEPTED_MIME_TYPES: Set<String> = setOf("image/jpeg", "image/png")
    const val MAX_IMAGE_BYTES: Int = 2 * 1024 * 1024
}
