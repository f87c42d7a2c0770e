package com.peldazo.imposteur.rules

/**
 * One counted evening: WHO was there ([groupSignature]) on WHICH day ([day]). This pair is the
 * cheat guard — a practical guard, not cryptography: the same group signature on the same calendar
 * day counts as ONE evening, however many games were tapped that evening.
 */
data class LocalPartyEvening(
    /** Sorted, normalized player names, separator-joined (see [localGroupSignature]). */
    val groupSignature: String,
    /** Calendar day of the evening. */
    val day: String,
)
