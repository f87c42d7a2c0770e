/*
 * Holds the room contract: preset configs for each party type, plus validators for create, join,
 * command, chat and config input. Each validator collects every broken rule into a set of
 * RoomContractViolation values instead of stopping at the first one. It then passes the set to
 * requireNoViolations, which throws RoomContractValidationException if the set is non-empty.
 * Create and join share deviceViolations, and create also adds PrivateRoomConfig.violations().
 * Validators return their receiver, except the chat one, which returns a trimmed copy.
 */
package com.peldazo.imposteur.room

private const val MAX_DEVICE_ID_LENGTH = 128
private const val MAX_COMMAND_ID_LENGTH = 128
private const val MIN_PLAYERS = 3
private const val MAX_PLAYERS = 12
private const val MAX_TARGET_PLAYERS = 6
/**
 * Matches exactly six characters, each an uppercase letter or a digit from 2 to 9; there is no
 * case folding, so a lowercase code fails.
 */
private val roomCodePattern = Regex("^[A-Z2-9]{6}$")

const val SPOKEN_ALOUD_CLUE_TEXT = "__VOICE_CLUE__"
const val AUTO_SKIPPED_CLUE_TEXT = "__SKIPPED__"

/**
 * Presets for each party type; any PrivateRoomConfig field not named here keeps its constructor
 * default.
 */
fun defaultRoomConfig(partyType: RoomPartyType): PrivateRoomConfig = when (partyType) {
    RoomPartyType.ADULTS -> PrivateRoomConfig(
        partyType = partyType,
        gameMode = RoomGameMode.CLOSE_WORD,
        voteMode = RoomVoteMode.SECRET_BALLOT,
        spokenCluesEnabled = false,
        timerSeconds = 90,
        clueRounds = 1,
        endKind = RoomEndKind.ROUNDS,
        maxRounds = 5,
    )
    RoomPartyType.FAMILY -> PrivateRoomConfig(
        partyType = partyType,
        gameMode = RoomGameMode.BLIND,
        voteMode = RoomVoteMode.COLLECTIVE,
        spokenCluesEnabled = true,
        timerSeconds = 90,
        clueRounds = 1,
        endKind = RoomEndKind.POINTS,
        targetPoints = 10,
    )
    // Ending by rounds keeps this preset clear of the KIDS_REQUIRES_FINISH_LINE check in
    // violations().
    RoomPartyType.KIDS -> PrivateRoomConfig(
        partyType = partyType,
        gameMode = RoomGameMode.BLIND,
        voteMode = RoomVoteMode.COLLECTIVE,
        spokenCluesEnabled = true,
        timerSeconds = 60,
        clueRounds = 2,
        endKind = RoomEndKind.ROUNDS,
        maxRounds = KIDS_DEFAULT_MAX_ROUNDS,
    )
}

// Nombre de rondes par defaut des parties enfants : partie courte.
private const val KIDS_DEFAULT_MAX_ROUNDS = 3

fun CreatePrivateRoomRequest.requireValid(): CreatePrivateRoomRequest {
    // Device and config violations are merged into one set, so a single exception reports both.
    requireNoViolations(deviceViolations(deviceId, familyProfileIds) + config.violations())
    return this
}

fun JoinPrivateRoomRequest.requireValid(): JoinPrivateRoomRequest {
    val violations = deviceViolations(deviceId, familyProfileIds) +
        if (roomCodePattern.matches(code)) emptySet() else setOf(RoomContractViolation.INVALID_ROOM_CODE)
    requireNoViolations(violations)
    return this
}

fun RoomCommand.requireValid(): RoomCommand {
    val violations = mutableSetOf<RoomContractViolation>()
    if (commandId.isBlank()) violations += RoomContractViolation.BLANK_COMMAND_ID
    if (commandId.length > MAX_COMMAND_ID_LENGTH) violations += RoomContractViolation.COMMAND_ID_TOO_LONG
    // Zero is accepted; only negative revisions are rejected.
    if (expectedRevision < 0L) violations += RoomContractViolation.NEGATIVE_REVISION
    // A null clue means none was sent and skips both clue checks; a whitespace-only clue longer
    // than the limit raises both BLANK_CLUE and CLUE_TOO_LONG.
    if (clue != null && clue.isBlank()) violations += RoomContractViolation.BLANK_CLUE
    if (clue != null && clue.length > RoomTextLimits.MAX_CLUE_LENGTH) violations += RoomContractViolation.CLUE_TOO_LONG
    requireNoViolations(violations)
    return this
}

/**
 * Limits apply after trimming, so "  hi  " passes as "hi" and surrounding spaces never count
 * toward the maximum length; the result is a new instance holding the trimmed text.
 */
fun RoomChatSend.sanitized(): RoomChatSend {
    val trimmed = text.trim()
    val violations = mutableSetOf<RoomContractViolation>()
    if (trimmed.isEmpty()) violations += RoomContractViolation.BLANK_CHAT_MESSAGE
    if (trimmed.length > RoomTextLimits.MAX_CHAT_MESSAGE_LENGTH) violations += RoomContractViolation.CHAT_MESSAGE_TOO_LONG
    requireNoViolations(violations)
    return RoomChatSend(trimmed)
}

fun PrivateRoomConfig.violations(): Set<RoomContractViolation> {
    val violations = mutableSetOf<RoomContractViolation>()
    if (maxPlayers !in MIN_PLAYERS..MAX_PLAYERS) violations += RoomContractViolation.INVALID_PLAYER_LIMIT
    if (targetPlayers !in MIN_PLAYERS..MAX_TARGET_PLAYERS) {
        violations += RoomContractViolation.INVALID_TARGET_PLAYERS
    }
    // Allows at most (maxPlayers - 1) / 2 impostors, never fewer than 1: 12 players give 5, 7 give
    // 3, 3 give 1.
    val maxImpostors = ((maxPlayers - 1) / 2).coerceAtLeast(1)
    if (impostorCount !in 1..maxImpostors) violations += RoomContractViolation.INVALID_IMPOSTOR_COUNT
    // Zero is within range for both the timer and clue rounds.
    if (timerSeconds !in 0..600) violations += RoomContractViolation.INVALID_TIMER
    if (clueRounds !in 0..5) violations += RoomContractViolation.INVALID_CLUE_ROUNDS
    if (spicyContentEnabled && partyType != RoomPartyType.ADULTS) {
        violations += RoomContractViolation.SPICY_REQUIRES_ADULT_PARTY
    }
    if (mrWhiteEnabled && partyType == RoomPartyType.KIDS) {
        violations += RoomContractViolation.MR_WHITE_NOT_ALLOWED_FOR_KIDS
    }
    // Une partie enfants ne peut pas etre libre : il lui faut une ligne d'arrivee.
    if (partyType == RoomPartyType.KIDS && endKind == RoomEndKind.FREE) {
        violations += RoomContractViolation.KIDS_REQUIRES_FINISH_LINE
    }
    if (
        gameMode == RoomGameMode.UNKNOWN ||
        voteMode == RoomVoteMode.UNKNOWN ||
        visibility == RoomVisibility.UNKNOWN
    ) {
        violations += RoomContractViolation.UNKNOWN_ENUM_VALUE
    }
    return violations
}

private fun deviceViolations(
    deviceId: String,
    familyProfileIds: List<String>,
): Set<RoomContractViolation> {
    val violations = mutableSetOf<RoomContractViolation>()
    if (deviceId.isBlank()) violations += RoomContractViolation.BLANK_DEVICE_ID
    if (deviceId.length > MAX_DEVICE_ID_LENGTH) violations += RoomContractViolation.DEVICE_ID_TOO_LONG
    if (familyProfileIds.any { it.isBlank() }) violations += RoomContractViolation.BLANK_PROFILE_ID
    if (familyProfileIds.distinct().size != familyProfileIds.size) {
        violations += RoomContractViolation.DUPLICATE_PROFILE_ID
    }
    // At most 11 profile ids pass; 12 or more are rejected.
    if (familyProfileIds.size >= MAX_PLAYERS) violations += RoomContractViolation.TOO_MANY_PROFILES
    return violations
}

private fun requireNoViolations(violations: Set<RoomContractViolation>) {
    if (violations.isNotEmpty()) throw RoomContractValidationException(violations)
}
