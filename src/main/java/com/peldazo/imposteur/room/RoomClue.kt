package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

/**
 * spokenAloud's default reads text, so text must stay declared before it.
 */
@Serializable
data class RoomClue(
    val playerId: String,
    val text: String,
    val clueRound: Int,
    // When absent, a clue counts as spoken if its text is the voice-clue marker
    val spokenAloud: Boolean = text == SPOKEN_ALOUD_CLUE_TEXT,
)
