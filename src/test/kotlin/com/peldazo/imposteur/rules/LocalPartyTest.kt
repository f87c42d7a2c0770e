/*
 * Tests for local-party progress: a group is identified by a signature of its normalised names,
 * and evenings are deduplicated per group and day. Those counts feed conviviality levels,
 * milestone progress and season rank titles.
 */
package com.peldazo.imposteur.rules

import com.peldazo.imposteur.moderation.SeasonRankTitles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalPartyTest {
    @Test
    fun aGroupIsItsNormalizedNamesWhateverTheirOrder() {
        assertEquals("eric\u001Fzoe", localGroupSignature(listOf("Zoé", " zoe ", "", "ÉRIC")))
        assertEquals(localGroupSignature(listOf("b", "a")), localGroupSignature(listOf("a", "b")))
        // One name containing a space must differ from two names, so a space cannot act as the
        // separator.
        assertNotEquals(localGroupSignature(listOf("a b")), localGroupSignature(listOf("a", "b")))
    }

    @Test
    fun anEveningCountsOnceAGroupADay() {
        val evenings = listOf(LocalPartyEvening("g1", "d1"), LocalPartyEvening("g1", "d1"),
            LocalPartyEvening("g1", "d2"), LocalPartyEvening("g2", "d1"))
        // The repeated g1/d1 pair counts once, giving three evenings and two distinct groups.
        assertEquals(3, countedLocalEvenings(evenings))
        assertEquals(2, localGroupsMet(evenings))
    }

    @Test
    fun levelsComeEveryFiveEveningsUpToTen() {
        // Level is evenings divided by five, clamped to 0..10: 12 gives 2, 49 gives 9 and
        // negatives give 0. Progress is the remainder out of 5, and at level 10 it becomes 0 of 0.
        assertEquals(listOf(0, 0, 1, 2, 9, 10, 10), listOf(-3, 4, 5, 12, 49, 50, 500).map(::convivialityLevel))
        assertEquals(listOf(LocalLevelProgress(0, 5), LocalLevelProgress(2, 5), LocalLevelProgress(4, 5), LocalLevelProgress(0, 0)),
            listOf(-1, 12, 49, 50).map(::localLevelProgress))
    }

    @Test
    fun milestonesCountEveningsOrGroups() {
        assertEquals(listOf(
            LocalMilestoneProgress("local_first_party", 1, 1, true), LocalMilestoneProgress("local_five_parties", 5, 5, true),
            LocalMilestoneProgress("local_twenty_parties", 7, 20, false), LocalMilestoneProgress("local_fifty_parties", 7, 50, false),
            LocalMilestoneProgress("local_three_groups", 3, 3, true), LocalMilestoneProgress("local_ten_groups", 3, 10, false),
        ), localMilestoneProgress(countedEvenings = 7, groupsMet = 3))
        // Negative counts are clamped, so every milestone shows 0 progress.
        assertEquals(listOf(0), localMilestoneProgress(-2, -1).map { it.progress }.distinct())
    }

    @Test
    fun seasonTitlesFollowTheRank() {
        // Ranks 1 to 3 have their own titles, 4 and 10 share one, as do 11 and 100, and ranks 0
        // and 101 have none.
        assertEquals(listOf(null, "Maître du bluff", "Éminence grise", "Œil de lynx", "Fin limier", "Fin limier",
            "Enquêteur aguerri", "Enquêteur aguerri", null), listOf(0, 1, 2, 3, 4, 10, 11, 100, 101).map(SeasonRankTitles::titleFor))
    }
}
