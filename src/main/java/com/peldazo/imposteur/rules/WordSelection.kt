package com.peldazo.imposteur.rules

import kotlin.random.Random

/**
 * Allowed difficulties from the youngest group member's age band, intersected with those
 * allowed for the [audience].
 */
fun difficultiesFor(youngest: WordAgeBand, audience: WordAudience): Set<WordDifficulty> {
    val byAge = when (youngest) {
        WordAgeBand.SIX_TO_NINE -> setOf(WordDifficulty.EASY)
        WordAgeBand.TEN_TO_THIRTEEN -> setOf(WordDifficulty.EASY, WordDifficulty.MEDIUM)
        WordAgeBand.FOURTEEN_TO_SEVENTEEN -> setOf(WordDifficulty.MEDIUM, WordDifficulty.HARD)
        WordAgeBand.ADULT -> WordDifficulty.entries.toSet()
    }
    val byAudience = when (audience) {
        WordAudience.KIDS -> setOf(WordDifficulty.EASY, WordDifficulty.MEDIUM)
        WordAudience.FAMILY -> WordDifficulty.entries.toSet()
        WordAudience.ADULTS -> WordDifficulty.entries.toSet()
    }
    return byAge intersect byAudience
}

/**
 * Whether [candidate] is eligible under the active [audience] and [youngest].
 */
fun isWordAllowed(
    candidate: WordCandidate,
    audience: WordAudience,
    youngest: WordAgeBand,
): Boolean {
    // A word with an empty audiences set is never eligible.
    if (audience !in candidate.audiences) return false
    // SPICY's minimumAge is ADULT, so without this check it would pass the age test for adult
    // groups.
    if (candidate.contentLevel == WordContentLevel.SPICY) return false
    // Relies on WordAgeBand ordering from youngest to oldest: a FAMILY word needs TEN_TO_THIRTEEN
    // or older.
    return candidate.contentLevel.minimumAge <= youngest
}

/** Whether [candidate] is usable given installed/active monetization product ids. */
fun isWordUnlocked(
    candidate: WordCandidate,
    unlockedProductIds: Set<String>,
): Boolean {
    val productId = candidate.productId ?: return true
    return productId in unlockedProductIds
}

/**
 * Words eligible for draw; an empty [activeThemes] set accepts every theme.
 */
fun eligibleWords(
    candidates: List<WordCandidate>,
    audience: WordAudience,
    youngest: WordAgeBand,
    activeThemes: Set<String>,
    unlockedProductIds: Set<String>,
): List<WordCandidate> = candidates.filter { c ->
    isWordAllowed(c, audience, youngest) &&
        isWordUnlocked(c, unlockedProductIds) &&
        (activeThemes.isEmpty() || c.theme in activeThemes)
}

/**
 * Draws one word by difficulty then avoids immediate repeats when possible.
 */
fun drawWord(
    candidates: List<WordCandidate>,
    audience: WordAudience,
    youngest: WordAgeBand,
    activeThemes: Set<String>,
    unlockedProductIds: Set<String>,
    recentlyUsedKeys: Set<String>,
    random: Random,
): WordCandidate? {
    val eligible = eligibleWords(
        candidates, audience, youngest, activeThemes, unlockedProductIds,
    )
    if (eligible.isEmpty()) return null

    val allowedDifficulties = difficultiesFor(youngest, audience)
    val byDifficulty = eligible.filter { it.effectiveDifficulty in allowedDifficulties }
    // Difficulty is only a preference: when no eligible word matches it, any eligible word may be
    // drawn.
    val tier = byDifficulty.ifEmpty { eligible }
    val fresh = tier.filter { it.key !in recentlyUsedKeys }
    // Repeats are avoided only while a fresh word remains in the tier.
    val pick = fresh.ifEmpty { tier }

    // pick is never empty here, because eligible was checked above.
    return pick[random.nextInt(pick.size)]
}
