package com.peldazo.imposteur.android

import kotlinx.serialization.Serializable

/**
 * Bundled word entry.
 *
 * - [key] = "$theme|$word".
 * - [contentLevel] / [difficulty] / [partyTypes] / [productId] are optional and default to null.
 */
@Serializable
data class LocalWord(
    val theme: String,
    val word: String,
    val similar: String,
    val emoji: String,
    val hints: List<String> = emptyList(),
    val contentLevel: String? = null,
    val difficulty: String? = null,
    val partyTypes: List<String>? = null,
    val productId: String? = null,
) {
    /**
     * Computed on each read and never serialized, since it has no backing field; theme "Animals"
     * with word "Cat" gives "Animals|Cat".
     */
    val key: String get() = "$theme|$word"
}
