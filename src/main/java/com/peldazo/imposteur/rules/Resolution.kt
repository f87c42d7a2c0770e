package com.peldazo.imposteur.rules

/**
 * Is this round still in play, and if not, who wins it?
 *
 * With at most one intrigant in the round, the last accusation decides it: accusing the impostor
 * or Mr. White makes the crew win, accusing a crew member makes the impostors win. Otherwise the
 * crew wins once every intrigant is eliminated, and the impostors win once they are at least as
 * many as the remaining crew.
 */
fun resolveRound(
    roles: Map<String, ScoringRole>,
    eliminated: Set<String>,
    lastAccused: String?,
): RoundResolutionOutcome {
    // Counts every non-crew role, Mr. White included.
    val totalIntrigants = roles.values.count { it != ScoringRole.CREW }
    val remainingIntrigants = roles.count { (id, role) -> role != ScoringRole.CREW && id !in eliminated }
    val remainingCrew = roles.count { (id, role) -> role == ScoringRole.CREW && id !in eliminated }

    // The single-intrigant rule takes priority over the head counts below.
    if (totalIntrigants <= 1 && lastAccused != null) {
        // An accused id with no role leaves the round open.
        return when (roles[lastAccused] ?: return RoundResolutionOutcome.OPEN) {
            ScoringRole.CREW -> RoundResolutionOutcome.IMPOSTORS_WIN
            ScoringRole.IMPOSTOR, ScoringRole.MR_WHITE -> RoundResolutionOutcome.CREW_WINS
        }
    }

    return when {
        // Checked first, so with everyone eliminated (0 against 0) the crew wins.
        remainingIntrigants == 0 -> RoundResolutionOutcome.CREW_WINS
        // A tie goes to the impostors: 1 intrigant against 1 crew ends the round.
        remainingIntrigants >= remainingCrew -> RoundResolutionOutcome.IMPOSTORS_WIN
        else -> RoundResolutionOutcome.OPEN
    }
}

/**
 * Has the match as a whole come to an end?
 *
 * `scores` is only used by `POINTS`; an empty list counts as a best score of 0.
 */
fun matchHasEnded(
    endKind: MatchEndKind,
    roundNumber: Int,
    maxRounds: Int,
    scores: List<Int>,
    targetPoints: Int,
): Boolean = when (endKind) {
    MatchEndKind.FREE -> false
    MatchEndKind.ROUNDS -> roundNumber >= maxRounds
    // With an empty list or a target of 0 or less, the match ends at once.
    MatchEndKind.POINTS -> (scores.maxOrNull() ?: 0) >= targetPoints
}
