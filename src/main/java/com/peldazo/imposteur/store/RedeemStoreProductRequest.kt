/*
 * Serializable pair of product id and request id; both fields are required when decoding.
 */
package com.peldazo.imposteur.store

import kotlinx.serialization.Serializable

@Serializable
data class RedeemStoreProductRequest(
    val productId: String,
    val requestId: String,
)
