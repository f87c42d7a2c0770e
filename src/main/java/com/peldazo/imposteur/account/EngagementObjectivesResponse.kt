/*
 * Carries optional primary, daily and weekly engagement objectives; a field absent from the input
 * decodes to null.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class EngagementObjectivesResponse(
    val primary: EngagementObjective? = null,
    val daily: EngagementObjective? = null,
    val weekly: EngagementObjective? = null,
)
