/*
 * Serializable one-field request body that carries a public username string.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

/**
 * The property name is used as the serialized key, so renaming it changes the encoded format.
 */
@Serializable
data class InviteCircleMemberRequest(
    val publicUsername: String,
)
