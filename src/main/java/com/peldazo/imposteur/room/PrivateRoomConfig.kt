package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

/**
 * Paramètres d'une salle privée : règles du jeu, fin de partie
 * (targetPoints / maxRounds / endKind), barèmes
 * (crewCatchPoints / impostorEscapePoints / guessBonus) et visibilité.
 */
@Serializable
data class PrivateRoomConfig(
    val partyType: RoomPartyType,

    // Règles du jeu
    @Serializable(with = RoomGameModeSerializer::class)
    val gameMode: RoomGameMode,
    @Serializable(with = RoomVoteModeSerializer::class)
    val voteMode: RoomVoteMode,
    val impostorCount: Int = 1,
    val mrWhiteEnabled: Boolean = false,
    val impostorsKnowEachOther: Boolean = false,
    val spicyContentEnabled: Boolean = false,
    val showThemeHint: Boolean = true,
    val spokenCluesEnabled: Boolean = false,

    // Partie
    val timerSeconds: Int = 90,
    val clueRounds: Int = 1,
    val activeThemes: Set<String> = emptySet(),
    val maxPlayers: Int = 12,
    val targetPlayers: Int = 6,

    // Fin de partie + barème
    val endKind: RoomEndKind = RoomEndKind.FREE,
    val targetPoints: Int = 10,
    val maxRounds: Int = 5,
    val crewCatchPoints: Int = 1,
    val impostorEscapePoints: Int = 3,
    val guessBonus: Int = 2,

    @Serializable(with = RoomVisibilitySerializer::class)
    val visibility: RoomVisibility = RoomVisibility.PRIVATE,
)
