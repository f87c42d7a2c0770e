/*
 * Serializable wrapper around a list of PrivateCircle entries.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

/**
 * A missing circles field decodes as an empty list, never null.
 */
@Serializable
data class CircleListResponse(
    val circles: List<PrivateCircle> = emptyList(),
)
