/*
 * Names each structural fault that violations() collects into a set; requireValid() throws them
 * all together in a ProtocolValidationException.
 */
package com.peldazo.imposteur.protocol

/** Structural envelope failures, detectable without application state. */
enum class ProtocolViolation {
    UNSUPPORTED_PROTOCOL_VERSION,
    BLANK_MESSAGE_ID,
    BLANK_SESSION_ID,
    NEGATIVE_REVISION,
    ROUND_WITHOUT_GAME,
    PRIVATE_WITHOUT_RECIPIENT,
    PUBLIC_WITH_RECIPIENT,
    BLANK_RECIPIENT,
    DUPLICATE_RECIPIENT,
    PRIVATE_KIND_REQUIRES_PRIVATE_VISIBILITY,
}
