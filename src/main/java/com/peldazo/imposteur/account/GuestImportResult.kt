/*
 * Serializable result of a guest import; only alreadyApplied is required, because the imported
 * profile id map and the conflict list default to empty.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class GuestImportResult(
    val alreadyApplied: Boolean,
    val importedProfileIds: Map<String, String> = emptyMap(),
    val conflicts: List<GuestImportConflict> = emptyList(),
)
