/*
 * Tests for word selection. A word must suit the audience, the youngest player's age band and the
 * unlocked themes and packs, and the draw prefers the difficulty suited to the youngest while
 * avoiding recent words. Catalogue strings parse leniently, and comparison text folds case and
 * accents.
 */
package com.peldazo.imposteur.rules

import com.peldazo.imposteur.android.LocalWord
import com.peldazo.imposteur.android.toCandidate
import com.peldazo.imposteur.rules.WordAgeBand.ADULT
import com.peldazo.imposteur.rules.WordAgeBand.FOURTEEN_TO_SEVENTEEN
import com.peldazo.imposteur.rules.WordAgeBand.SIX_TO_NINE
import com.peldazo.imposteur.rules.WordAgeBand.TEN_TO_THIRTEEN
import com.peldazo.imposteur.rules.WordAudience.ADULTS
import com.peldazo.imposteur.rules.WordAudience.FAMILY
import com.peldazo.imposteur.rules.WordAudience.KIDS
import com.peldazo.imposteur.rules.WordDifficulty.EASY
import com.peldazo.imposteur.rules.WordDifficulty.HARD
import com.peldazo.imposteur.rules.WordDifficulty.MEDIUM
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WordRulesTest {
    /**
     * Theme "t", no pack and no explicit difficulty unless given.
     */
    private fun word(key: String, level: WordContentLevel, vararg audiences: WordAudience, theme: String = "t",
        productId: String? = null, difficulty: WordDifficulty? = null) =
        WordCandidate(key, theme, level, audiences.toSet(), productId, difficulty)

    /**
     * Collects every key drawn across seeds 0 to 40 for a family audience with nothing unlocked,
     * so a set shows which words can come out at all.
     */
    private fun draws(candidates: List<WordCandidate>, youngest: WordAgeBand, recent: Set<String> = emptySet()) =
        (0..40).mapNotNull { drawWord(candidates, FAMILY, youngest, emptySet(), emptySet(), recent, Random(it))?.key }.toSet()

    @Test
    fun aWordMustSuitTheAudienceTheYoungestAndTheUnlockedPacks() {
        val family = word("f", WordContentLevel.FAMILY, KIDS, theme = "x", productId = "pack")
        // A family-level word marked only for kids is refused for the 6-9 band, allowed at 10-13,
        // and refused for a family audience it does not list.
        assertEquals(listOf(false, true, false), listOf(KIDS to SIX_TO_NINE, KIDS to TEN_TO_THIRTEEN, FAMILY to ADULT)
            .map { (audience, youngest) -> isWordAllowed(family, audience, youngest) })
        assertEquals(false, isWordAllowed(word("s", WordContentLevel.SPICY, ADULTS), ADULTS, ADULT))
        val free = word("k", WordContentLevel.KIDS, KIDS)
        // Without unlocks only the free word is eligible; passing theme x and pack makes the pack
        // word eligible and leaves out the free word with theme t.
        assertEquals(listOf(free), eligibleWords(listOf(family, free), KIDS, ADULT, emptySet(), emptySet()))
        assertEquals(listOf(family), eligibleWords(listOf(family, free), KIDS, ADULT, setOf("x"), setOf("pack")))
        // With no eligible word the draw returns null.
        assertEquals(null, drawWord(listOf(family), KIDS, ADULT, emptySet(), emptySet(), emptySet(), Random(0)))
    }

    @Test
    fun theDrawPrefersTheAgesDifficultyThenWordsNotDrawnLately() {
        // The youngest band sets the preferred difficulties: 6-9 gets easy, 14-17 medium, and
        // adults all three.
        assertEquals(setOf(EASY), difficultiesFor(SIX_TO_NINE, FAMILY))
        assertEquals(setOf(MEDIUM), difficultiesFor(FOURTEEN_TO_SEVENTEEN, KIDS))
        assertEquals(setOf(EASY, MEDIUM, HARD), difficultiesFor(ADULT, ADULTS))
        val easy = word("e", WordContentLevel.KIDS, FAMILY)
        val medium = listOf(word("m1", WordContentLevel.TEEN, FAMILY), word("m2", WordContentLevel.KIDS, FAMILY, difficulty = MEDIUM))
        // At 14-17 the draw comes only from the medium words, and e is never chosen. A recent word
        // is skipped while another remains; when every preferred word is recent they return; with
        // only easy words the draw falls back to them.
        assertEquals(setOf("m1", "m2"), draws(medium + easy, FOURTEEN_TO_SEVENTEEN))
        assertEquals(setOf("m2"), draws(medium + easy, FOURTEEN_TO_SEVENTEEN, recent = setOf("m1")))
        assertEquals(setOf("m1", "m2"), draws(medium + easy, FOURTEEN_TO_SEVENTEEN, recent = setOf("m1", "m2")))
        assertEquals(setOf("e"), draws(listOf(easy), FOURTEEN_TO_SEVENTEEN))
    }

    @Test
    fun catalogValuesParseLeniently() {
        // Null and blank levels read as KIDS, text is trimmed and case-folded, and an unrecognised
        // level reads as ADULT; an unrecognised or null difficulty is null.
        assertEquals(listOf(WordContentLevel.KIDS, WordContentLevel.KIDS, WordContentLevel.TEEN, WordContentLevel.ADULT),
            listOf(null, " ", " teen ", "gore").map(WordContentLevel::fromWireValue))
        assertEquals(listOf(HARD, null, null), listOf(" Hard", "extreme", null).map(WordDifficulty::fromWireValue))
        // An ADULT-level word with no explicit difficulty counts as HARD.
        assertEquals(HARD, word("a", WordContentLevel.ADULT).effectiveDifficulty)
        val entry = LocalWord("Zoo", "Lion", "Tigre", "🦁", contentLevel = "teen", partyTypes = listOf(" kids", "bogus"))
        // toCandidate keys the word as theme|word and keeps only recognised party types, trimmed;
        // null party types mean every audience.
        assertEquals(WordCandidate("Zoo|Lion", "Zoo", WordContentLevel.TEEN, setOf(KIDS)), entry.toCandidate())
        assertEquals(WordAudience.entries.toSet(), entry.copy(partyTypes = null).toCandidate().audiences)
    }

    @Test
    fun comparisonFoldsCaseAndAccentsAndCluesAlsoFoldSpaces() {
        // Case and accents fold away, a combining acute included, and the ends are trimmed, while
        // inner spaces and tabs survive. Clue normalisation also collapses each whitespace run to
        // one space, and the œ ligature is kept.
        assertEquals("elephant", normalizeForComparison("  ÉLÉPHANT\u0301 "))
        assertEquals("brosse  a\tdents", normalizeForComparison("Brosse  à\tdents"))
        assertEquals("brosse a dents", normalizeClueForComparison(" Brosse  à\tdents "))
        assertEquals("cœur", normalizeForComparison("Cœur"))
    }
}
