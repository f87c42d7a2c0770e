package com.peldazo.imposteur.protocol

/** The protocol version this build produces. */
const val CURRENT_PROTOCOL_VERSION = 1

/** The oldest protocol version this build still understands. */
const val MIN_SUPPORTED_PROTOCOL_VERSION = 1

/**
 * Classifies how [version] relates to what this build supports.
 *
 * Anything newer is reported as [ProtocolCompatibility.CLIENT_TOO_NEW] and
 * anything older as [ProtocolCompatibility.CLIENT_TOO_OLD], rather than being
 * collapsed into a single "unsupported" answer.
 */
fun protocolCompatibility(version: Int): ProtocolCompatibility = when {
    version < MIN_SUPPORTED_PROTOCOL_VERSION -> ProtocolCompatibility.CLIENT_TOO_OLD
    version > CURRENT_PROTOCOL_VERSION -> ProtocolCompatibility.CLIENT_TOO_NEW
    else -> ProtocolCompatibility.SUPPORTED
}

/**
 * Checks only structural rules that do not depend on application state.
 */
fun ProtocolEnvelope.violations(): Set<ProtocolViolation> = buildSet {
    // Too old and too new collapse into this one violation; use protocolCompatibility for the
    // direction.
    if (protocolCompatibility(protocolVersion) != ProtocolCompatibility.SUPPORTED) {
        add(ProtocolViolation.UNSUPPORTED_PROTOCOL_VERSION)
    }
    if (messageId.isBlank()) {
        add(ProtocolViolation.BLANK_MESSAGE_ID)
    }
    if (sessionId.isBlank()) {
        add(ProtocolViolation.BLANK_SESSION_ID)
    }
    if (revision < 0L) {
        add(ProtocolViolation.NEGATIVE_REVISION)
    }
    // A gameId without a roundId is allowed; only the reverse is rejected.
    if (roundId != null && gameId == null) {
        add(ProtocolViolation.ROUND_WITHOUT_GAME)
    }
    if (visibility == MessageVisibility.PRIVATE && recipientParticipantIds.isEmpty()) {
        add(ProtocolViolation.PRIVATE_WITHOUT_RECIPIENT)
    }
    if (visibility == MessageVisibility.PUBLIC && recipientParticipantIds.isNotEmpty()) {
        add(ProtocolViolation.PUBLIC_WITH_RECIPIENT)
    }
    // Runs regardless of visibility, so one list can add several violations.
    if (recipientParticipantIds.any { it.isBlank() }) {
        add(ProtocolViolation.BLANK_RECIPIENT)
    }
    if (recipientParticipantIds.distinct().size != recipientParticipantIds.size) {
        add(ProtocolViolation.DUPLICATE_RECIPIENT)
    }
    // Together with the PRIVATE rule above, these kinds therefore also need at least one
    // recipient.
    if (kind in setOf(MessageKind.PRIVATE_ROLE, MessageKind.ROOM_PRIVATE_STATE) &&
        visibility != MessageVisibility.PRIVATE
    ) {
        add(ProtocolViolation.PRIVATE_KIND_REQUIRES_PRIVATE_VISIBILITY)
    }
}

/** Returns this envelope, or throws [ProtocolValidationException] listing its violations. */
internal fun ProtocolEnvelope.requireValid(): ProtocolEnvelope {
    // Every check runs, so the exception carries all violations, not only the first.
    val violations = violations()
    if (violations.isNotEmpty()) {
        throw ProtocolValidationException(violations)
    }
    return this
}
