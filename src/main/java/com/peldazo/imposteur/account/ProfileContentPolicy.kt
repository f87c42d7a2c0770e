package com.peldazo.imposteur.account

import com.peldazo.imposteur.rules.normalizeForComparison

/**
 * Screens the public text of a profile (display name, public username) against [BlockedTerms]
 * and against personal data such as an e-mail address or a phone number.
 */
object ProfileContentPolicy {
    private val tokenSeparator = Regex("[^\\p{L}\\p{N}]+")
    private val emailLike = Regex("[^\\s@]+@[^\\s@]+\\.[^\\s@]+")
    private val phoneLike = Regex("\\+?\\d(?:[\\s.\\-]?\\d){7,}")

    /** Text is compared lowercased and unaccented, the form [BlockedTerms] is written in. */
    fun containsProfanity(text: String): Boolean {
        val normalized = normalizeForComparison(text)
        if (normalized.split(tokenSeparator).any { it in BlockedTerms.WHOLE_TOKEN_TERMS }) return true
        return BlockedTerms.SUBSTRING_TERMS.any { it in normalized }
    }

    fun containsPersonalData(text: String): Boolean =
        emailLike.containsMatchIn(text) || phoneLike.containsMatchIn(text)
}
