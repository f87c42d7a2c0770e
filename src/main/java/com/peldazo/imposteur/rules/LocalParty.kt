package com.peldazo.imposteur.rules

/** Canonical group signature: each name [normalizeForComparison]-ed, empties dropped, deduplicated, sorted, joined. */
fun localGroupSignature(playerNames: List<String>): String =
    playerNames
        .map { normalizeForComparison(it) }
        .filter { it.isNotEmpty() }
        .distinct()
        .sorted()
        .joinToString(SIGNATURE_SEPARATOR)

/** Evenings count once: duplicates of (group, day) count once. */
fun countedLocalEvenings(evenings: List<LocalPartyEvening>): Int = evenings.toSet().size

/** Distinct groups met — each group played in several days counts once. */
fun localGroupsMet(evenings: List<LocalPartyEvening>): Int =
    evenings.map { it.groupSignature }.toSet().size

/** The party display level: 0 until 5 evenings, 1 until 10, … capped at 10. */
fun convivialityLevel(countedEvenings: Int): Int =
    (countedEvenings.coerceAtLeast(0) / LocalConvivialityScale.PARTIES_PER_LEVEL)
        .coerceAtMost(LocalConvivialityScale.LEVEL_CAP)

/** Progress toward the next level — (0, 0) at the cap. */
fun localLevelProgress(countedEvenings: Int): LocalLevelProgress {
    // Negative counts are treated as zero, as in convivialityLevel.
    val n = countedEvenings.coerceAtLeast(0)
    // At the cap there is no next level, so progress reads (0, 0).
    if (convivialityLevel(n) >= LocalConvivialityScale.LEVEL_CAP) return LocalLevelProgress(0, 0)
    // Example: 12 evenings is level 2, with 2 into it and 5 needed.
    return LocalLevelProgress(
        eveningsIntoLevel = n % LocalConvivialityScale.PARTIES_PER_LEVEL,
        eveningsForNextLevel = LocalConvivialityScale.PARTIES_PER_LEVEL,
    )
}

/** Achievement progress on the local counters, in declaration order. */
fun localMilestoneProgress(countedEvenings: Int, groupsMet: Int): List<LocalMilestoneProgress> =
    LocalPartyMilestone.entries.map { milestone ->
        val current = when (milestone.axis) {
            // Negative counters are treated as zero.
            LocalPartyMilestone.Axis.EVENINGS -> countedEvenings.coerceAtLeast(0)
            LocalPartyMilestone.Axis.GROUPS -> groupsMet.coerceAtLeast(0)
        }
        // Progress is clamped to the target, while earned uses the unclamped count.
        LocalMilestoneProgress(
            code = milestone.code,
            progress = minOf(current, milestone.target),
            target = milestone.target,
            earned = current >= milestone.target,
        )
    }

/**
 * ASCII unit separator, unlikely in typed names, so distinct name sets keep distinct signatures.
 */
private const val SIGNATURE_SEPARATOR = "\u001F"
