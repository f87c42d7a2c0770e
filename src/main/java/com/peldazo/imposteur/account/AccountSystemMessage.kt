/*
 * Holds one serializable account message, with readAt decoding to null when the field is absent.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class AccountSystemMessage(
    val id: String,
    val category: String,
    val title: String,
    val body: String,
    val createdAt: String,
    val readAt: String? = null,
)
