/*
 * Serializable exchange result holding session tokens and the adult account, with family profiles
 * falling back to an empty list when absent.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class IdentityExchangeResponse(
    val session: SessionTokens,
    val account: AdultAccount,
    val familyProfiles: List<FamilyProfile> = emptyList(),
)
