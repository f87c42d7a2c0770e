/*
 * Serializable pairing of entitlements with a coin balance; fields absent from decoded input
 * become an empty list and zero.
 */
package com.peldazo.imposteur.store

import kotlinx.serialization.Serializable

@Serializable
data class AccountEntitlements(
    val entitlements: List<AccountEntitlement> = emptyList(),
    val coinBalance: Long = 0,
)
