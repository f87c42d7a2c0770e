/*
 * Serializable reply where missing fields decode as accepted true and countedInPassport false.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class RecordLocalPartyResponse(
    val accepted: Boolean = true,
    val countedInPassport: Boolean = false,
)
