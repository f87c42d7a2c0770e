/*
 * Serializable pairing of a product identifier with a coin count.
 */
package com.peldazo.imposteur.store

import kotlinx.serialization.Serializable

@Serializable
data class CoinPackage(
    val productId: String,
    val coins: Long,
)
