package com.peldazo.imposteur.rules

/**
 * Per-word difficulty. When absent on a word, derived via [derivedFrom].
 */
enum class WordDifficulty {
    EASY,
    MEDIUM,
    HARD;

    companion object {
        /** Difficulty for words without an explicit wire value. */
        fun derivedFrom(contentLevel: WordContentLevel): WordDifficulty = when (contentLevel) {
            // This when is exhaustive, so a new content level will not compile until it gets a
            // difficulty here.
            WordContentLevel.KIDS, WordContentLevel.FAMILY -> EASY
            WordContentLevel.TEEN -> MEDIUM
            WordContentLevel.ADULT, WordContentLevel.SPICY -> HARD
        }

        /**
         * Parses the `difficulty` wire value from a catalog entry.
         * - Absent / blank: null → caller should derive from the content level.
         * - Known value, case-insensitive after trim: the matching level.
         * - Unknown value: null (fail-soft to derivation, unlike content level fail-closed).
         */
        fun fromWireValue(raw: String?): WordDifficulty? {
            val normalized = raw?.trim()?.uppercase()
            if (normalized.isNullOrEmpty()) return null
            // Unknown names return null, the same as absent, so the word's difficulty comes from
            // its content level.
            return entries.find { it.name == normalized }
        }
    }
}
