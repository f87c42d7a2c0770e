/*
 * Submits the entered verification code for the current email to the account controller.
 */
package com.peldazo.imposteur.android

import androidx.compose.runtime.MutableState

internal suspend fun verifyEmailAction(
  controller: AccountController,
  email: MutableState<String>,
  verificationCode: MutableState<String>,
) {
  controller.verifyEmail(email.value, verificationCode.value)
}
