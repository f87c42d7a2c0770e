/*
 * Fixed limits, defaults and preset choices for matchmaking lobbies; each default value also
 * appears in its matching preset list.
 */
package com.peldazo.imposteur.matchmaking

const val MIN_MATCHMAKING_PLAYERS = 3

const val MAX_MATCHMAKING_PLAYERS = 6

const val DEFAULT_MATCHMAKING_TIMER_SECONDS = 90

const val DEFAULT_MATCHMAKING_CLUE_ROUNDS = 1

// Lobby presets.
val MATCHMAKING_TIMER_PRESETS: List<Int> = listOf(60, 90, 120)

val MATCHMAKING_CLUE_ROUNDS_PRESETS: List<Int> = listOf(1, 2)
