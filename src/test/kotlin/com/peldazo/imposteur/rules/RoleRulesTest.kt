/*
 * Tests for role dealing: how many impostors a table may hold, when Mr White is dealt, and which
 * players receive the secret roles. Across rounds, rotation keeps the count of roles each player
 * has held even.
 */
package com.peldazo.imposteur.rules

import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoleRulesTest {
    @Test
    fun theBudgetLeavesTheCrewInTheMajorityAndMrWhiteTakesAnImpostorSeat() {
        // maxImpostors matches (seats - 1) / 2 with a floor of 1: 2 seats give 1, 7 give 3 and 12
        // give 5, so the crew keeps a majority.
        assertEquals(listOf(1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5), (2..12).map { maxImpostors(it) })
        assertEquals(listOf(1, 1, 1, 2, 2, 2, 3, 3, 3, 3), (3..12).map { defaultImpostorCount(it, false) })
        assertEquals(listOf(1, 1, 2, 2, 3, 3, 3, 3), (5..12).map { defaultImpostorCount(it, true) })
        // Asking for 0 gives 1, asking for 9 on 8 seats is capped at 3, and on 7 seats with Mr
        // White dealt the result is 2 rather than 3.
        assertEquals(listOf(1, 3, 2, 1), listOf(0 to 8, 9 to 8, 9 to 7, 9 to 4).map { (asked, seats) ->
            resolveImpostorCount(asked, seats, mrWhiteDealt = seats == 7) })
        assertTrue(mrWhiteIsDealt(true, 5, 2))
        assertFalse(mrWhiteIsDealt(false, 5, 2))
        assertFalse(mrWhiteIsDealt(true, 4, 4))
        assertFalse(mrWhiteIsDealt(true, 8, 1))
    }

    @Test
    fun rolesGoToWhoeverHeldOneLeastAndMrWhiteOnlyToAnEligibleSeat() {
        val ids = listOf("a", "b", "c", "d", "e", "f")
        val history = mapOf("a" to 2, "b" to 1, "c" to 0, "e" to 1)
        // Impostors go to the fewest past deals: c has 0 and d, absent from the history, counts as
        // 0. Mr White goes to an eligible id, here b, who has fewer deals than a. With a and z
        // eligible, none is dealt.
        assertEquals(RoleAllocation(null, setOf("c", "d")), allocateRoles(ids, history, 2, false, setOf("a", "b")))
        assertEquals(RoleAllocation("b", setOf("c", "d")), allocateRoles(ids, history, 2, true, setOf("a", "b")))
        assertEquals(RoleAllocation(null, setOf("c")), allocateRoles(ids, history, 1, true, setOf("a", "z")))
        // A negative count deals no impostor.
        assertEquals(emptySet<String>(), allocateRoles(ids, history, -1, false, emptySet()).impostorIds)
        val both = RoleAllocation("x", setOf("x", "y"))
        // An id in both roles reports MR_WHITE, so Mr White takes precedence in roleOf.
        assertEquals(listOf(ScoringRole.MR_WHITE, ScoringRole.IMPOSTOR, ScoringRole.CREW), listOf("x", "y", "z").map(both::roleOf))
    }

    @Test
    fun rotationDealsEveryoneOneTurnBeforeAnyoneASecond() {
        val ids = listOf("a", "b", "c", "d", "e", "f")
        val history = mutableMapOf<String, Int>()
        // Six single-impostor rounds over six players, each with a different seed, must give each
        // player exactly one deal whatever the random tie-break.
        repeat(6) { round ->
            allocateRoles(ids, history, 1, false, emptySet(), Random(round)).impostorIds
                .forEach { history[it] = (history[it] ?: 0) + 1 }
        }
        assertEquals(ids.associateWith { 1 }, history)
    }
}
