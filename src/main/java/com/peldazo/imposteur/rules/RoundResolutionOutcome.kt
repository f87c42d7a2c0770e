package com.peldazo.imposteur.rules

/** Whether the round is still open, or which side won it. */
enum class RoundResolutionOutcome {
    /**
     * Unlike RoundOutcome, this has no Mr White win and no no-score value.
     */
    OPEN,
    CREW_WINS,
    IMPOSTORS_WIN,
}
