package com.peldazo.imposteur.rules

/**
 * Role as seen by the scoring rules.
 */
enum class ScoringRole {
    /**
     * Every role other than CREW counts as non-crew, so a ballot naming either scores as correct.
     */
    CREW,
    IMPOSTOR,
    MR_WHITE,
}
