/*
 * Compile-time constants for the maximum text lengths of room chat messages and clues.
 */
package com.peldazo.imposteur.room

object RoomTextLimits {
    const val MAX_CHAT_MESSAGE_LENGTH = 500
    const val MAX_CLUE_LENGTH = 120
}
