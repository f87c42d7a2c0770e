/*
 * Reports whether any sanction is active, together with the active sanctions and their appeals.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.Serializable

/**
 * Both lists decode as empty when the fields are absent.
 */
@Serializable
data class SanctionAppealStatusResponse(
    val hasActiveSanction: Boolean,
    val activeSanctions: List<ActiveSanction> = emptyList(),
    val appeals: List<SanctionAppeal> = emptyList()
)
