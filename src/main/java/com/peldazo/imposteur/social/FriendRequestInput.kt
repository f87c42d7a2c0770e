/*
 * Serializable input holding one public username, which has no default and must be present.
 */
package com.peldazo.imposteur.social

import kotlinx.serialization.Serializable

@Serializable
data class FriendRequestInput(val publicUsername: String)
