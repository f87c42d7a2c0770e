/*
 * Checks the account request contracts and the field validators against concrete inputs.
 * violations() collects every problem into one set, while requireValid and the validated and
 * normalized helpers throw an AccountContractValidationException that carries the set. The tests
 * catch that exception through one helper and compare the sets exactly, so an extra or missing
 * violation fails the test. The cases cover identity exchange, e-mail flows, family profiles,
 * guest imports and public names.
 */
package com.peldazo.imposteur.account

import com.peldazo.imposteur.account.AccountContractViolation.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountContractsTest {
    /**
     * An empty set means the block passed. Any other exception propagates and fails the test.
     */
    private fun violationsOf(block: () -> Any?): Set<AccountContractViolation> =
        try {
            block()
            emptySet()
        } catch (error: AccountContractValidationException) {
            error.violations
        }

    /**
     * A well-formed UUID used as the valid challenge id; later cases alter single characters of
     * it.
     */
    private val challenge = "0f8fad5b-d9cb-469f-a165-70867728950e"

    @Test
    fun identityExchangeAndEmailRequestsAreValidated() {
        val google = IdentityExchangeRequest(IdentityProvider.GOOGLE, "token")
        assertEquals(emptySet<AccountContractViolation>(), google.violations())
        // The same request is valid without a nonce, and becomes invalid only when requireNonce is
        // set.
        assertEquals(setOf(MISSING_NONCE), google.violations(requireNonce = true))
        // Three blank fields yield three violations at once, showing that violations() does not
        // stop at the first one.
        assertEquals(
            setOf(BLANK_IDENTITY_TOKEN, BLANK_NONCE, BLANK_AUTHORIZATION_CODE),
            IdentityExchangeRequest(IdentityProvider.APPLE, " ", nonce = "", authorizationCode = " ").violations(),
        )
        // Tokens of 16,385 and 8,193 characters are rejected as too long.
        assertEquals(
            setOf(IDENTITY_TOKEN_TOO_LONG, AUTHORIZATION_CODE_TOO_LONG),
            IdentityExchangeRequest(IdentityProvider.APPLE, "x".repeat(16_385), authorizationCode = "y".repeat(8_193)).violations(),
        )
        // requireValid throws the same set that violations() would report.
        assertEquals(setOf(MISSING_NONCE), violationsOf { google.requireValid(requireNonce = true) })
        assertEquals(setOf(BLANK_REFRESH_TOKEN), violationsOf { RefreshSessionRequest(" ").requireValid() })
        assertEquals(setOf(BLANK_REFRESH_TOKEN), violationsOf { RevokeSessionRequest("").requireValid() })
        // Each e-mail request stops at its first invalid field.
        assertEquals(setOf(INVALID_EMAIL), violationsOf { EmailRegistrationRequest("camille", "un mot de passe", "Camille").requireValid() })
        assertEquals(setOf(PASSWORD_TOO_SHORT), violationsOf { EmailRegistrationRequest("c@x.fr", "court", "Camille").requireValid() })
        assertEquals(setOf(BLANK_DISPLAY_NAME), violationsOf { EmailRegistrationRequest("c@x.fr", "un mot de passe", " ").requireValid() })
        assertEquals(setOf(INVALID_EMAIL_CODE), violationsOf { EmailVerificationRequest("c@x.fr", "12345", challenge).requireValid() })
        assertEquals(setOf(INVALID_EMAIL_CHALLENGE_ID), violationsOf { EmailVerificationRequest("c@x.fr", "123456", "abc").requireValid() })
        assertEquals(setOf(PASSWORD_TOO_LONG), violationsOf { EmailLoginRequest("c@x.fr", "x".repeat(129)).requireValid() })
        assertEquals(setOf(INVALID_EMAIL), violationsOf { EmailActionRequest("c@x").requireValid() })
        assertEquals(setOf(INVALID_EMAIL_CHALLENGE_ID), violationsOf { EmailResendVerificationRequest("c@x.fr", "{$challenge}").requireValid() })
        assertEquals(setOf(INVALID_EMAIL_CODE), violationsOf { EmailPasswordResetRequest("c@x.fr", "abcdef", "un mot de passe").requireValid() })
        // Surrounding spaces, capitals and a trailing newline are cleaned before validation, so
        // this reset passes.
        assertEquals(emptySet<AccountContractViolation>(), violationsOf { EmailPasswordResetRequest(" C@X.fr ", " 123456 ", "un mot de passe").requireValid() })
    }

    @Test
    fun emailFieldsAreNormalized() {
        // Addresses are trimmed and lower-cased.
        assertEquals("camille@example.fr", normalizedEmail("  Camille@Example.FR "))
        // The case itself is the assertion message, so a failure names the input. The last case is
        // a 255-character address.
        listOf("", "camille@example", "ca mille@x.fr", "a@" + "b".repeat(250) + ".fr").forEach {
            assertEquals(it, setOf(INVALID_EMAIL), violationsOf { normalizedEmail(it) })
        }
        // Passwords are not trimmed: surrounding spaces count toward the twelve characters.
        assertEquals(" 1234567890 ", validatedPassword(" 1234567890 "))
        assertEquals(setOf(PASSWORD_TOO_SHORT), violationsOf { validatedPassword("12345678901") })
        // The code is trimmed, including a newline.
        assertEquals("123456", validatedEmailCode(" 123456\n"))
        // Seven digits, a letter and non-ASCII digits are all rejected.
        listOf("1234567", "12345a", "١٢٣٤٥٦").forEach { assertEquals(setOf(INVALID_EMAIL_CODE), violationsOf { validatedEmailCode(it) }) }
        // The challenge id is trimmed and lower-cased before it is compared.
        assertEquals(challenge, validatedEmailChallengeId(" ${challenge.uppercase()} "))
        // Version 6 and the variant nibble 7 fall outside the accepted UUIDs.
        listOf(challenge.replaceRange(14, 15, "6"), challenge.replaceRange(19, 20, "7"), challenge.replace("-", "")).forEach {
            assertEquals(setOf(INVALID_EMAIL_CHALLENGE_ID), violationsOf { validatedEmailChallengeId(it) })
        }
    }

    @Test
    fun familyProfilesStatsAndGuestImportsReportTheirViolations() {
        // A colour without a leading # is valid inside a profile.
        val profile = FamilyProfileInput("Léa", FamilyAgeBand.SIX_TO_NINE, "2BD9E8")
        assertEquals(emptySet<AccountContractViolation>(), profile.violations())
        // Inside a profile, a leading # is invalid, whereas validatedColorHex further down strips
        // one.
        assertEquals(
            setOf(BLANK_PROFILE_NAME, INVALID_COLOR_HEX),
            profile.copy(name = "  ", colorHex = "#2BD9E8").violations(),
        )
        assertEquals(setOf(PROFILE_NAME_TOO_LONG), profile.copy(name = "L".repeat(33)).violations())
        assertEquals(setOf(NEGATIVE_PRIVATE_STAT), PrivateStats(wordsGuessed = -1).violations())
        val imported = GuestProfileImport("local-1", profile)
        assertEquals(emptySet<AccountContractViolation>(), GuestImportRequest("import", listOf(imported)).violations())
        // Violations are gathered across all entries, and the two empty local ids also count as a
        // duplicate.
        assertEquals(
            setOf(BLANK_IMPORT_ID, BLANK_LOCAL_PROFILE_ID, DUPLICATE_LOCAL_PROFILE_ID, INVALID_COLOR_HEX, NEGATIVE_PRIVATE_STAT),
            GuestImportRequest(
                " ",
                listOf(
                    imported.copy(localId = ""),
                    imported.copy(localId = "", profile = profile.copy(colorHex = "red"), stats = PrivateStats(gamesWon = -2)),
                ),
            ).violations(),
        )
        // The 51 local ids are distinct, so exceeding the count is the only violation.
        assertEquals(
            setOf(TOO_MANY_IMPORTED_PROFILES),
            violationsOf { GuestImportRequest("import", List(51) { imported.copy(localId = "local-$it") }).requireValid() },
        )
    }

    @Test
    fun publicNamesPassTheContentPolicyAndIdsAreNormalized() {
        assertEquals("Inès la rusée", validatedDisplayName("  Inès la rusée "))
        assertEquals(setOf(BLANK_DISPLAY_NAME), violationsOf { validatedDisplayName("   ") })
        assertEquals(setOf(DISPLAY_NAME_TOO_LONG), violationsOf { validatedDisplayName("x".repeat(65)) })
        // Short blocked words match whole words only; longer ones anywhere, accents folded.
        assertEquals("Flocon", validatedDisplayName("Flocon"))
        assertEquals(setOf(BLOCKED_DISPLAY_NAME), violationsOf { validatedDisplayName("Gros CON") })
        assertEquals(setOf(BLOCKED_DISPLAY_NAME), violationsOf { validatedDisplayName("Emmérdeur") })
        // An e-mail address and a phone number in a name are both flagged as personal data.
        assertEquals(setOf(PERSONAL_DATA_IN_DISPLAY_NAME), violationsOf { validatedDisplayName("lea@mail.fr") })
        assertEquals(setOf(PERSONAL_DATA_IN_DISPLAY_NAME), violationsOf { validatedDisplayName("Léa 06 12 34 56 78") })
        // Usernames are trimmed and lower-cased.
        assertEquals("bob_1", validatedPublicUsername(" Bob_1 "))
        assertEquals(setOf(BLANK_PUBLIC_USERNAME), violationsOf { validatedPublicUsername(" ") })
        assertEquals(setOf(PUBLIC_USERNAME_TOO_SHORT), violationsOf { validatedPublicUsername("ab") })
        assertEquals(setOf(PUBLIC_USERNAME_TOO_LONG), violationsOf { validatedPublicUsername("a".repeat(33)) })
        assertEquals(setOf(INVALID_PUBLIC_USERNAME), violationsOf { validatedPublicUsername("bob-1") })
        val blocked = violationsOf { validatedPublicUsername("sale_con") }
        assertEquals(setOf(BLOCKED_PUBLIC_USERNAME), blocked)
        // A blocked word counts as a content-policy rejection, while a format error, checked
        // below, does not.
        assertTrue(blocked.isContentPolicyRejection())
        assertEquals(setOf(PERSONAL_DATA_IN_PUBLIC_USERNAME), violationsOf { validatedPublicUsername("lea0612345678") })
        assertFalse(setOf(INVALID_PUBLIC_USERNAME).isContentPolicyRejection())
        // One leading # is stripped and the hex is upper-cased; a doubled #, an inner space or
        // five digits fail.
        assertEquals("A1B2C3", validatedColorHex(" #a1b2c3"))
        listOf("##a1b2c3", "# a1b2c3", "a1b2c").forEach { assertEquals(setOf(INVALID_COLOR_HEX), violationsOf { validatedColorHex(it) }) }
        // A blank avatar id becomes null rather than a violation.
        assertNull(normalizedAvatarId("  "))
        assertEquals("fox", normalizedMascotId(" fox "))
        // IDs of 65 characters are rejected as too long.
        assertEquals(setOf(AVATAR_ID_TOO_LONG), violationsOf { normalizedAvatarId("a".repeat(65)) })
        assertEquals(setOf(MASCOT_ID_TOO_LONG), violationsOf { normalizedMascotId("m".repeat(65)) })
    }
}
