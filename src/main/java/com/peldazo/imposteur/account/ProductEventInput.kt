/*
 * Holds one serializable event record; decoding requires eventId, type and occurredAtEpochSeconds,
 * while any absent optional field defaults to null, or to 1 for schemaVersion.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class ProductEventInput(
    val eventId: String,
    val type: String,
    val occurredAtEpochSeconds: Long,
    val mode: String? = null,
    val partyType: String? = null,
    val schemaVersion: Int = 1,
    val appVersion: String? = null,
    val platform: String? = null,
    val deviceMode: String? = null,
    val productId: String? = null,
    val priceMicros: Long? = null,
    val currency: String? = null,
    val coinPrice: Long? = null,
)
