/*
 * A serializable record of one store item, holding its identifiers, its kind, its display text and
 * its coin price as a Long.
 */
package com.peldazo.imposteur.store

import kotlinx.serialization.Serializable

@Serializable
data class StoreProduct(
    val productId: String,
    val entitlementId: String,
    val kind: StoreProductKind,
    val title: String,
    val summary: String,
    val coinPrice: Long,
)
