/*
 * Kotlinx-serializable payload carrying one public username string, the only field it holds.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class DevLoginRequest(val publicUsername: String)
