/*
 * Sign-in providers, each serialized as its lowercase @SerialName string rather than its constant
 * name.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class IdentityProvider {
    @SerialName("apple") APPLE,
    @SerialName("google") GOOGLE,
    @SerialName("email") EMAIL,
}
