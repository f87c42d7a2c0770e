/*
 * Serializable payload with an import id and a list of GuestProfileImport entries.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class GuestImportRequest(
    val importId: String,
    val profiles: List<GuestProfileImport>,
)
