/*
 * Serializable data holder pairing a store provider with a signed transaction string.
 */
package com.peldazo.imposteur.store

import kotlinx.serialization.Serializable

@Serializable
internal data class VerifyPurchaseRequest(
    val provider: StoreProvider,
    val signedTransaction: String,
)
