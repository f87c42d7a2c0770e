/*
 * Carries a set of contract violations as an IllegalArgumentException whose message lists them
 * after a fixed prefix.
 */
package com.peldazo.imposteur.room

class RoomContractValidationException(
    val violations: Set<RoomContractViolation>
) : IllegalArgumentException(
    violations.joinToString(prefix = "Invalid room contract: ")
)
