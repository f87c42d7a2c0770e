package com.peldazo.imposteur.rules

/**
 * Per surviving crew member: [RoundScoring.CREW_CORRECT_VOTE] when their ballot named a
 * non-crew player, or when no ballots were cast at all; otherwise [RoundScoring.CREW_PARTICIPATION].
 *
 * Eliminated crew members earn nothing.
 * [ballots] maps voter-id -> accused-id.
 */
fun crewRewards(
    roles: Map<String, ScoringRole>,
    eliminated: Set<String>,
    ballots: Map<String, String>,
): Map<String, Int> =
    buildMap {
        // Only surviving crew members get an entry; all other roles are skipped.
        roles.forEach { (playerId, role) ->
            if (role != ScoringRole.CREW || playerId in eliminated) return@forEach
            // A missing ballot, or one naming an id not in roles, earns only participation.
            val votedRightly =
                ballots.isEmpty() ||
                    ballots[playerId]?.let { accusedId -> roles[accusedId] }
                        .let { accusedRole -> accusedRole != null && accusedRole != ScoringRole.CREW }
            // The correct-vote award replaces participation rather than adding to it: 2 points
            // instead of 1.
            put(
                playerId,
                if (votedRightly) RoundScoring.CREW_CORRECT_VOTE else RoundScoring.CREW_PARTICIPATION,
            )
        }
    }

/**
 * Points earned by every player for this finished round; players absent from the result
 * earn nothing.
 */
fun roundScoreDeltas(
    outcome: RoundOutcome,
    roles: Map<String, ScoringRole>,
    eliminated: Set<String>,
    ballots: Map<String, String>,
): Map<String, Int> =
    when (outcome) {
        // On a crew win, impostors and Mr White earn nothing.
        RoundOutcome.CREW_WINS -> crewRewards(roles, eliminated, ballots)
        RoundOutcome.IMPOSTORS_WIN ->
            buildMap {
                // Any surviving non-crew player, Mr White included, earns IMPOSTOR_ESCAPE here.
                roles.forEach { (playerId, role) ->
                    if (role != ScoringRole.CREW && playerId !in eliminated) {
                        put(playerId, RoundScoring.IMPOSTOR_ESCAPE)
                    }
                }
            }
        RoundOutcome.MR_WHITE_WINS ->
            buildMap {
                roles.forEach { (playerId, role) ->
                    when (role) {
                        // Mr White scores even when eliminated.
                        ScoringRole.MR_WHITE -> put(playerId, RoundScoring.MR_WHITE_STEAL)
                        // Crew members earn nothing when Mr White wins.
                        ScoringRole.CREW -> {}
                        // Surviving impostors still escape.
                        else ->
                            if (playerId !in eliminated) {
                                put(playerId, RoundScoring.IMPOSTOR_ESCAPE)
                            }
                    }
                }
            }
        RoundOutcome.NO_SCORE -> emptyMap()
    }
