/*
 * Serializable catalog of two lists, store products and coin packages; neither has a default, so
 * both must be present when decoding.
 */
package com.peldazo.imposteur.store

import kotlinx.serialization.Serializable

@Serializable
data class StoreCatalog(
    val products: List<StoreProduct>,
    val coinPackages: List<CoinPackage>,
)
