package com.peldazo.imposteur.rules

/**
 * A word considered for draw.
 * @property effectiveDifficulty Difficulty used at draw time. If [difficulty] is null on the
 *                               candidate, it is derived from [contentLevel] via
 *                               [WordDifficulty.derivedFrom].
 */
data class WordCandidate(
    val key: String,
    val theme: String,
    val contentLevel: WordContentLevel,
    /** Audiences this word targets. */
    val audiences: Set<WordAudience>,
    /**
     * Optional paid product gating this word. Null means always unlocked (free built-in).
     * When set, word is only eligible if entitlements include this product id.
     */
    val productId: String? = null,
    /**
     * Per-word difficulty override. Null → derived from contentLevel at draw time
     * (see [effectiveDifficulty]).
     */
    val difficulty: WordDifficulty? = null,
) {
    /**
     * Computed on every read and declared in the body, so it takes no part in equals or hashCode.
     * Example: difficulty null with contentLevel TEEN gives MEDIUM.
     */
    val effectiveDifficulty: WordDifficulty
        get() = difficulty ?: WordDifficulty.derivedFrom(contentLevel)
}
