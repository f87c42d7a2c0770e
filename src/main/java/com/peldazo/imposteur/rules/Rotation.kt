package com.peldazo.imposteur.rules

import kotlin.random.Random

/**
 * Deals roles for one round, balancing impostor duty across [orderedPlayerIds].
 *
 * Least-often impostors are picked first. Mr White is optional and only assigned
 * when at least [MIN_MR_WHITE_ELIGIBLE_SEATS] eligible players are in the round.
 */
fun allocateRoles(
    orderedPlayerIds: List<String>,
    previousImpostorRounds: Map<String, Int>,
    impostorCount: Int,
    mrWhiteEnabled: Boolean,
    mrWhiteEligibleIds: Set<String>,
): RoleAllocation {
    // sortedBy is stable, so players with equal counts keep the order of orderedPlayerIds. Players
    // missing from the map count as zero rounds.
    val sorted = orderedPlayerIds.sortedBy { id -> previousImpostorRounds[id] ?: 0 }
    // Only eligible ids actually present in this round count toward the minimum.
    val eligibleThisRound = orderedPlayerIds.count { it in mrWhiteEligibleIds }
    val dealtMrWhite =
        if (mrWhiteEnabled && eligibleThisRound >= MIN_MR_WHITE_ELIGIBLE_SEATS) {
            // Mr White goes to the eligible player with the fewest past impostor rounds.
            sorted.firstOrNull { it in mrWhiteEligibleIds }
        } else {
            null
        }
    // Mr White is removed first, so one player never holds both roles. A negative count deals
    // none. Duplicate ids collapse in the set and can yield fewer impostors.
    val impostors =
        sorted
            .filter { it != dealtMrWhite }
            .take(impostorCount.coerceAtLeast(0))
            .toSet()

    return RoleAllocation(mrWhiteId = dealtMrWhite, impostorIds = impostors)
}

/** Convenience overload that shuffles first so ties do not always favor the first listed player. */
fun allocateRoles(
    playerIds: List<String>,
    previousImpostorRounds: Map<String, Int>,
    impostorCount: Int,
    mrWhiteEnabled: Boolean,
    mrWhiteEligibleIds: Set<String>,
    random: Random,
): RoleAllocation =
    allocateRoles(
        orderedPlayerIds = playerIds.shuffled(random),
        previousImpostorRounds = previousImpostorRounds,
        impostorCount = impostorCount,
        mrWhiteEnabled = mrWhiteEnabled,
        mrWhiteEligibleIds = mrWhiteEligibleIds,
    )
