/*
 * Asks the account controller to resend email verification for the current email value.
 */
package com.peldazo.imposteur.android

import androidx.compose.runtime.MutableState

internal suspend fun resendEmailVerificationAction(
  controller: AccountController,
  email: MutableState<String>,
) {
  controller.resendEmailVerification(email.value)
}
