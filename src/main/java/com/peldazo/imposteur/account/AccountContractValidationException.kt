package com.peldazo.imposteur.account

/**
 * Structured account contract failure.
 *
 * The message contains violation names only, never submitted personal data.
 */
class AccountContractValidationException(
    val violations: Set<AccountContractViolation>
) : IllegalArgumentException(
    violations.joinToString(prefix = "Invalid account contract: ")
)
