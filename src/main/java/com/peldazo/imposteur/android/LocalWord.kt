package com.peldazo.imposteur.android

import com.peldazo.imposteur.rules.WordAudience
import com.peldazo.imposteur.rules.WordCandidate
import com.peldazo.imposteur.rules.WordContentLevel
import com.peldazo.imposteur.rules.WordDifficulty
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

/**
 * The word as the draw rules see it. Levels and difficulties are read as their wire values; an
 * entry without party types targets every audience, and an unknown party type is dropped.
 */
fun LocalWord.toCandidate(): WordCandidate = WordCandidate(
    key = key,
    theme = theme,
    contentLevel = WordContentLevel.fromWireValue(contentLevel),
    audiences = partyTypes
        ?.mapNotNull { type -> WordAudience.entries.find { it.name == type.trim().uppercase() } }
        ?.toSet()
        ?: WordAudience.entries.toSet(),
    productId = productId,
    difficulty = WordDifficulty.fromWireValue(difficulty),
)
