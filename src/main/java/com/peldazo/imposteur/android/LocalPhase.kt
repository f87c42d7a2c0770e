/*
 * Enumerates the phases a local game can be in, from SETUP through VICTORY.
 */
package com.peldazo.imposteur.android

enum class LocalPhase {
    SETUP,
    PASS,
    REVEAL,
    CLUE,
    DISCUSSION,
    VOTE,
    DUEL,
    GUESS,
    RESULT,
    VICTORY,
}
