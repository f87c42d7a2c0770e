/*
 * Works out impostor and Mr White counts for a round. Requested or suggested impostor counts are
 * clamped to 1 through a budget that keeps the crew in the majority, one lower when Mr White is
 * dealt.
 */
package com.peldazo.imposteur.rules

const val MIN_PLAYERS_FOR_MR_WHITE = 5
const val MIN_MR_WHITE_ELIGIBLE_SEATS = 2

/** Largest impostor count that leaves the crew in the majority, never fewer than one. */
fun maxImpostors(playerCount: Int): Int =
    ((playerCount - 1) / 2).coerceAtLeast(1)

fun impostorBudget(playerCount: Int, mrWhiteDealt: Boolean): Int =
    (maxImpostors(playerCount) - if (mrWhiteDealt) 1 else 0).coerceAtLeast(1)

/**
 * For 7 players with Mr White dealt, the budget is 3 minus 1, so a request of 3 resolves to 2.
 */
fun resolveImpostorCount(requested: Int, playerCount: Int, mrWhiteDealt: Boolean): Int =
    requested.coerceIn(1, impostorBudget(playerCount, mrWhiteDealt))

fun defaultImpostorCount(playerCount: Int, mrWhiteDealt: Boolean): Int =
    resolveImpostorCount(suggestedImpostors(playerCount), playerCount, mrWhiteDealt)

fun mrWhiteIsDealt(enabled: Boolean, playerCount: Int, eligibleSeatCount: Int): Boolean =
    enabled && playerCount >= MIN_PLAYERS_FOR_MR_WHITE && eligibleSeatCount >= MIN_MR_WHITE_ELIGIBLE_SEATS

/** Suggested impostor count for [playerCount] players. */
fun suggestedImpostors(playerCount: Int): Int = when {
    playerCount < 6 -> 1
    playerCount < 9 -> 2
    else -> 3
}
