/*
 * Serializable guest profile to import under a local id; stats fall back to PrivateStats() when
 * they are missing from the input.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class GuestProfileImport(
    val localId: String,
    val profile: FamilyProfileInput,
    val stats: PrivateStats = PrivateStats(),
)
