package com.peldazo.imposteur.protocol

/** Thrown by [requireValid] when an envelope has structural violations. */
class ProtocolValidationException(val violations: Set<ProtocolViolation>) :
    IllegalArgumentException(violations.joinToString(prefix = "Invalid protocol envelope: "))
