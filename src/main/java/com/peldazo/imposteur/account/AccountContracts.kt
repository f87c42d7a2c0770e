/*
 * Checks account requests and field values before they are used. Every check collects
 * AccountContractViolation values into a set and passes it to requireNoViolations, which throws
 * one AccountContractValidationException carrying the whole set. The violations() extensions
 * return that set without throwing, and their requireValid() wrappers throw it. Field helpers
 * validate a value and return it normalized. Request-level requireValid() calls these helpers in
 * order, so the first failing field throws and later fields go unchecked. Display names and
 * usernames are also run through ProfileContentPolicy, and isContentPolicyRejection separates
 * those failures from format errors.
 */
package com.peldazo.imposteur.account

import java.io.IOException

/**
 * All length limits here compare String.length, which counts UTF-16 chars, not bytes or code
 * points.
 */
private const val MAX_IDENTITY_TOKEN_LENGTH = 16_384

private const val MAX_AUTHORIZATION_CODE_LENGTH = 8_192

private const val MAX_PROFILE_NAME_LENGTH = 32

private const val MAX_IMPORTED_PROFILES = 50

private const val MAX_DISPLAY_NAME_LENGTH = 64

private const val MAX_AVATAR_ID_LENGTH = 64

private const val MAX_MASCOT_ID_LENGTH = 64

private const val MIN_PUBLIC_USERNAME_LENGTH = 3

private const val MAX_PUBLIC_USERNAME_LENGTH = 32

private const val MAX_EMAIL_LENGTH = 254

private const val MIN_PASSWORD_LENGTH = 12

private const val MAX_PASSWORD_LENGTH = 128

private const val EMAIL_CODE_LENGTH = 6

/**
 * Matches exactly six hex digits with no leading number sign. FamilyProfileInput.violations tests
 * the raw value, so "#FFAA00" fails there but passes validatedColorHex.
 */
private val colorHexPattern = Regex("^[0-9A-Fa-f]{6}$")

private val publicUsernamePattern = Regex("^[a-z0-9_]+$")

private val emailPattern = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")

private val emailCodePattern = Regex("^\\d{$EMAIL_CODE_LENGTH}$")

/**
 * Accepts the standard UUID text form only when the version digit is 1–5 and the variant digit is
 * 8, 9, a or b. Any letter case is accepted.
 */
private val emailChallengePattern = Regex(
    "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[1-5][0-9a-fA-F]{3}-[89aAbB][0-9a-fA-F]{3}-[0-9a-fA-F]{12}$"
)

/** True when any violation comes from the profile content policy. */
fun Set<AccountContractViolation>.isContentPolicyRejection(): Boolean =
    any { violation ->
        violation == AccountContractViolation.BLOCKED_PUBLIC_USERNAME ||
            violation == AccountContractViolation.BLOCKED_DISPLAY_NAME ||
            violation == AccountContractViolation.PERSONAL_DATA_IN_PUBLIC_USERNAME ||
            violation == AccountContractViolation.PERSONAL_DATA_IN_DISPLAY_NAME
    }

/** Identity is mandatory; optional fields are validated only when present. */
fun IdentityExchangeRequest.violations(
    requireNonce: Boolean = false
): Set<AccountContractViolation> = buildSet {
    // A token can get both BLANK_IDENTITY_TOKEN and IDENTITY_TOKEN_TOO_LONG, because 16,385 spaces
    // is both blank and too long.
    if (identityToken.isBlank()) add(AccountContractViolation.BLANK_IDENTITY_TOKEN)
    if (identityToken.length > MAX_IDENTITY_TOKEN_LENGTH) {
        add(AccountContractViolation.IDENTITY_TOKEN_TOO_LONG)
    }
    // MISSING_NONCE fires only for null. An empty or whitespace nonce gives BLANK_NONCE instead,
    // even when requireNonce is true.
    if (requireNonce && nonce == null) add(AccountContractViolation.MISSING_NONCE)
    if (nonce?.isBlank() == true) add(AccountContractViolation.BLANK_NONCE)
    if (authorizationCode?.isBlank() == true) {
        add(AccountContractViolation.BLANK_AUTHORIZATION_CODE)
    }
    // A null code makes the chain yield null, which is not true, so an absent authorization code
    // is allowed.
    if (authorizationCode?.length?.let { it > MAX_AUTHORIZATION_CODE_LENGTH } == true) {
        add(AccountContractViolation.AUTHORIZATION_CODE_TOO_LONG)
    }
}

fun IdentityExchangeRequest.requireValid(
    requireNonce: Boolean = false
): IdentityExchangeRequest = apply {
    // All identity violations are gathered first, so the thrown exception lists every failing
    // field at once.
    requireNoViolations(violations(requireNonce))
}

fun RefreshSessionRequest.requireValid(): RefreshSessionRequest = apply {
    requireNoViolations(buildSet {
        if (refreshToken.isBlank()) add(AccountContractViolation.BLANK_REFRESH_TOKEN)
    })
}

fun RevokeSessionRequest.requireValid(): RevokeSessionRequest = apply {
    requireNoViolations(buildSet {
        if (refreshToken.isBlank()) add(AccountContractViolation.BLANK_REFRESH_TOKEN)
    })
}

/** Returns the trimmed, lowercased email. */
fun normalizedEmail(rawEmail: String): String {
    val email = rawEmail.trim().lowercase()
    requireNoViolations(buildSet {
        if (
            email.isEmpty() ||
            email.length > MAX_EMAIL_LENGTH ||
            !email.matches(emailPattern)
        ) {
            add(AccountContractViolation.INVALID_EMAIL)
        }
    })
    return email
}

/** Passwords are not trimmed or transformed. */
fun validatedPassword(rawPassword: String): String {
    requireNoViolations(buildSet {
        // Length counts leading and trailing spaces, because the password is neither trimmed nor
        // changed.
        if (rawPassword.length < MIN_PASSWORD_LENGTH) {
            add(AccountContractViolation.PASSWORD_TOO_SHORT)
        }
        if (rawPassword.length > MAX_PASSWORD_LENGTH) {
            add(AccountContractViolation.PASSWORD_TOO_LONG)
        }
    })
    return rawPassword
}

/** Trims the code and requires exactly six digits. */
fun validatedEmailCode(rawCode: String): String {
    // Surrounding whitespace is dropped, so " 123456 " returns "123456". The pattern does not
    // allow inner spaces.
    val code = rawCode.trim()
    requireNoViolations(buildSet {
        if (!code.matches(emailCodePattern)) {
            add(AccountContractViolation.INVALID_EMAIL_CODE)
        }
    })
    return code
}

/** Validates a UUID challenge id and returns it lowercased. */
fun validatedEmailChallengeId(rawChallengeId: String): String {
    val challengeId = rawChallengeId.trim()
    requireNoViolations(buildSet {
        if (!challengeId.matches(emailChallengePattern)) {
            add(AccountContractViolation.INVALID_EMAIL_CHALLENGE_ID)
        }
    })
    // Lowercasing happens after the match, so an uppercase UUID is accepted and returned in
    // lowercase.
    return challengeId.lowercase()
}

@Throws(IOException::class)
fun EmailRegistrationRequest.requireValid(): EmailRegistrationRequest = apply {
    // Each helper throws on its own, so a request with a bad email and a bad password reports only
    // INVALID_EMAIL. The normalized values are thrown away, and apply returns the request
    // unchanged.
    normalizedEmail(email)
    validatedPassword(password)
    validatedDisplayName(displayName)
}

fun EmailVerificationRequest.requireValid(): EmailVerificationRequest = apply {
    normalizedEmail(email)
    validatedEmailCode(code)
    validatedEmailChallengeId(challengeId)
}

fun EmailLoginRequest.requireValid(): EmailLoginRequest = apply {
    normalizedEmail(email)
    validatedPassword(password)
}

fun EmailActionRequest.requireValid(): EmailActionRequest = apply {
    normalizedEmail(email)
}

fun EmailResendVerificationRequest.requireValid(): EmailResendVerificationRequest = apply {
    normalizedEmail(email)
    validatedEmailChallengeId(challengeId)
}

fun EmailPasswordResetRequest.requireValid(): EmailPasswordResetRequest = apply {
    normalizedEmail(email)
    validatedEmailCode(code)
    validatedPassword(newPassword)
}

fun FamilyProfileInput.violations(): Set<AccountContractViolation> = buildSet {
    // The name is not trimmed, so surrounding spaces count toward the 32-char limit.
    if (name.isBlank()) add(AccountContractViolation.BLANK_PROFILE_NAME)
    if (name.length > MAX_PROFILE_NAME_LENGTH) {
        add(AccountContractViolation.PROFILE_NAME_TOO_LONG)
    }
    if (!colorHex.matches(colorHexPattern)) {
        add(AccountContractViolation.INVALID_COLOR_HEX)
    }
}

fun FamilyProfileInput.requireValid(): FamilyProfileInput = apply {
    requireNoViolations(violations())
}

fun PrivateStats.violations(): Set<AccountContractViolation> = buildSet {
    // Any number of negative counters gives a single NEGATIVE_PRIVATE_STAT.
    if (
        gamesPlayed < 0 ||
        gamesWon < 0 ||
        roundsAsImpostor < 0 ||
        timesEscaped < 0 ||
        timesCaught < 0 ||
        wordsGuessed < 0
    ) {
        add(AccountContractViolation.NEGATIVE_PRIVATE_STAT)
    }
}

fun GuestImportRequest.violations(): Set<AccountContractViolation> = buildSet {
    // An empty profile list passes as long as importId is not blank.
    if (importId.isBlank()) add(AccountContractViolation.BLANK_IMPORT_ID)
    if (profiles.size > MAX_IMPORTED_PROFILES) {
        add(AccountContractViolation.TOO_MANY_IMPORTED_PROFILES)
    }
    if (profiles.any { it.localId.isBlank() }) {
        add(AccountContractViolation.BLANK_LOCAL_PROFILE_ID)
    }
    val localIds = profiles.map { it.localId }
    // Two blank local ids count both as blank and as duplicates.
    if (localIds.distinct().size != localIds.size) {
        add(AccountContractViolation.DUPLICATE_LOCAL_PROFILE_ID)
    }
    // Nested violations merge into one set, so the same fault in several profiles shows up once,
    // with no hint of which profile has it.
    profiles.forEach { profile ->
        addAll(profile.profile.violations())
        addAll(profile.stats.violations())
    }
}

fun GuestImportRequest.requireValid(): GuestImportRequest = apply {
    requireNoViolations(violations())
}

/** Trims the display name; inner spacing and case are preserved. */
@Throws(IOException::class)
fun validatedDisplayName(rawDisplayName: String): String {
    val displayName = rawDisplayName.trim()
    requireNoViolations(buildSet {
        // All checks run even on an empty name, so the content policy also sees the trimmed value
        // when the name is blank.
        if (displayName.isEmpty()) add(AccountContractViolation.BLANK_DISPLAY_NAME)
        if (displayName.length > MAX_DISPLAY_NAME_LENGTH) {
            add(AccountContractViolation.DISPLAY_NAME_TOO_LONG)
        }
        if (ProfileContentPolicy.containsProfanity(displayName)) {
            add(AccountContractViolation.BLOCKED_DISPLAY_NAME)
        }
        if (ProfileContentPolicy.containsPersonalData(displayName)) {
            add(AccountContractViolation.PERSONAL_DATA_IN_DISPLAY_NAME)
        }
    })
    return displayName
}

/** Null or empty-after-trim input yields null. */
fun normalizedAvatarId(rawAvatarId: String?): String? =
    rawAvatarId?.trim()?.takeIf { it.isNotEmpty() }?.also { avatarId ->
        requireNoViolations(buildSet {
            // Lengths are checked after trimming. For example, 70 chars that trim to 64 are
            // accepted.
            if (avatarId.length > MAX_AVATAR_ID_LENGTH) {
                add(AccountContractViolation.AVATAR_ID_TOO_LONG)
            }
        })
    }

/** Null or empty-after-trim input yields null. */
fun normalizedMascotId(rawMascotId: String?): String? =
    rawMascotId?.trim()?.takeIf { it.isNotEmpty() }?.also { mascotId ->
        requireNoViolations(buildSet {
            // This follows the same rule as the avatar id: input that is blank after trimming
            // returns null instead of throwing.
            if (mascotId.length > MAX_MASCOT_ID_LENGTH) {
                add(AccountContractViolation.MASCOT_ID_TOO_LONG)
            }
        })
    }

/** Accepts one optional leading number sign and returns the uppercase hex string. */
fun validatedColorHex(rawColorHex: String): String {
    // Trimming happens before the number sign is removed, and only one sign is removed. " #ffaa00"
    // returns "FFAA00", and "##ffaa00" fails.
    val colorHex = rawColorHex.trim().removePrefix("#")
    requireNoViolations(buildSet {
        if (!colorHex.matches(colorHexPattern)) {
            add(AccountContractViolation.INVALID_COLOR_HEX)
        }
    })
    return colorHex.uppercase()
}

/**
 * Trims and lowercases the username. Only lowercase ASCII letters, digits and
 * underscores are accepted.
 */
@Throws(IOException::class)
fun validatedPublicUsername(rawUsername: String): String {
    // Lowercasing comes before the pattern check, so "Bob_1" is accepted as "bob_1". Kotlin's
    // lowercase() does not depend on the device locale.
    val username = rawUsername.trim().lowercase()
    requireNoViolations(buildSet {
        // This when adds at most one length violation. For example, a 1-char name gives only
        // PUBLIC_USERNAME_TOO_SHORT.
        when {
            username.isEmpty() -> add(AccountContractViolation.BLANK_PUBLIC_USERNAME)
            username.length < MIN_PUBLIC_USERNAME_LENGTH ->
                add(AccountContractViolation.PUBLIC_USERNAME_TOO_SHORT)
            username.length > MAX_PUBLIC_USERNAME_LENGTH ->
                add(AccountContractViolation.PUBLIC_USERNAME_TOO_LONG)
        }
        // Character-set errors are checked apart from length, so "a!" gives both
        // PUBLIC_USERNAME_TOO_SHORT and INVALID_PUBLIC_USERNAME.
        if (username.isNotEmpty() && !username.matches(publicUsernamePattern)) {
            add(AccountContractViolation.INVALID_PUBLIC_USERNAME)
        }
        // The content policy sees the lowercased username, including one that already failed the
        // format checks.
        if (ProfileContentPolicy.containsProfanity(username)) {
            add(AccountContractViolation.BLOCKED_PUBLIC_USERNAME)
        }
        if (ProfileContentPolicy.containsPersonalData(username)) {
            add(AccountContractViolation.PERSONAL_DATA_IN_PUBLIC_USERNAME)
        }
    })
    return username
}

private fun requireNoViolations(violations: Set<AccountContractViolation>) {
    // An empty set returns quietly. Otherwise the whole set is thrown in one exception whose
    // message lists violation names only.
    if (violations.isNotEmpty()) {
        throw AccountContractValidationException(violations)
    }
}
