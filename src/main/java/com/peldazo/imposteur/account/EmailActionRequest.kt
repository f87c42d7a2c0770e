/*
 * Kotlinx-serializable payload carrying a single email string, with no format check applied here.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class EmailActionRequest(val email: String)
