/*
 * Serializable holder for a Google Play product id, purchase token and account id; decoding fails
 * if any of the three fields is missing.
 */
package com.peldazo.imposteur.store

import kotlinx.serialization.Serializable

@Serializable
data class GooglePurchaseProof(
    val productId: String,
    val purchaseToken: String,
    val obfuscatedAccountId: String,
)
