/*
 * Serializable map from string keys to hint lists, empty when absent.
 */
package com.peldazo.imposteur.android

import kotlinx.serialization.Serializable

@Serializable
internal data class DecoyHintTable(
    val hints: Map<String, List<String>> = emptyMap(),
)
