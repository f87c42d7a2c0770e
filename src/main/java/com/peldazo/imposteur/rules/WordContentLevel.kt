package com.peldazo.imposteur.rules

/**
 * Content level attached to a word. A word with [contentLevel] L is allowed only if
 * L.minimumAge is satisfied by the group's youngest member.
 */
enum class WordContentLevel(val minimumAge: WordAgeBand) {
    KIDS(WordAgeBand.SIX_TO_NINE),
    FAMILY(WordAgeBand.TEN_TO_THIRTEEN),
    TEEN(WordAgeBand.FOURTEEN_TO_SEVENTEEN),
    ADULT(WordAgeBand.ADULT),
    /** Any candidate carrying it is always rejected. */
    SPICY(WordAgeBand.ADULT);

    companion object {
        /** Value used when the wire value is absent or blank. */
        val ABSENT_DEFAULT: WordContentLevel = KIDS

        /** Value used when the wire value is present but unreadable (fail-closed). */
        val UNREADABLE_DEFAULT: WordContentLevel = ADULT

        /**
         * Parses the `level` wire value into a [WordContentLevel].
         *
         * - Absent (`null` or blank after trim): [ABSENT_DEFAULT] (KIDS).
         * - Known value, case-insensitive after trim: the matching level.
         * - Unknown / unreadable value: [UNREADABLE_DEFAULT] (ADULT). The resolved level is
         *   more restrictive than the entry might intend, so the content is hidden rather
         *   than over-exposed.
         *
         * Total function: never throws, and every returned value is a defined member of
         * [WordContentLevel].
         */
        fun fromWireValue(raw: String?): WordContentLevel {
            // Kotlin's uppercase() is locale-invariant, so " teen " and "Teen" both become TEEN.
            val normalized = raw?.trim()?.uppercase()
            // A whitespace-only value trims to empty and counts as absent, not unreadable.
            if (normalized.isNullOrEmpty()) return ABSENT_DEFAULT
            // The wire value must equal a member name, so renaming a member changes which catalog
            // values parse.
            return entries.find { it.name == normalized } ?: UNREADABLE_DEFAULT
        }
    }
}
