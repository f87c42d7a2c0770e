/*
 * Serializable payload describing one finished local party, with device and event identifiers,
 * player and round counts, and end time.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class RecordLocalPartyRequest(
    val eventId: String,
    val deviceId: String,
    val partyType: String,
    val playerCount: Int,
    val roundCount: Int,
    val groupSignature: String,
    val endedAtEpochSeconds: Long,
)
