/*
 * Lists every rule the room validators can report as broken. Each validator collects these values
 * into a set and throws them together, so one request can report several at once.
 */
package com.peldazo.imposteur.room

enum class RoomContractViolation {
    BLANK_DEVICE_ID,
    DEVICE_ID_TOO_LONG,
    INVALID_ROOM_CODE,
    DUPLICATE_PROFILE_ID,
    BLANK_PROFILE_ID,
    TOO_MANY_PROFILES,
    INVALID_PLAYER_LIMIT,
    INVALID_TARGET_PLAYERS,
    INVALID_IMPOSTOR_COUNT,
    INVALID_TIMER,
    INVALID_CLUE_ROUNDS,
    SPICY_REQUIRES_ADULT_PARTY,
    MR_WHITE_NOT_ALLOWED_FOR_KIDS,
    // Les parties enfants exigent une ligne d'arrivee (rondes ou points).
    KIDS_REQUIRES_FINISH_LINE,
    UNKNOWN_ENUM_VALUE,
    BLANK_COMMAND_ID,
    COMMAND_ID_TOO_LONG,
    NEGATIVE_REVISION,
    BLANK_CLUE,
    CLUE_TOO_LONG,
    BLANK_CHAT_MESSAGE,
    CHAT_MESSAGE_TOO_LONG,
}
