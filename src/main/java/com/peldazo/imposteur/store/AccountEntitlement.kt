/*
 * Serializable record of one entitlement: its product, whether it is active, and its grant time in
 * epoch seconds.
 */
package com.peldazo.imposteur.store

import kotlinx.serialization.Serializable

@Serializable
data class AccountEntitlement(
    val entitlementId: String,
    val productId: String,
    val active: Boolean,
    val grantedAtEpochSeconds: Long,
)
