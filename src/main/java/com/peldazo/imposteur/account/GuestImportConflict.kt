/*
 * Serializable record holding a local id, an existing profile id and a reason.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class GuestImportConflict(
    val localId: String,
    val existingProfileId: String,
    val reason: String,
)
