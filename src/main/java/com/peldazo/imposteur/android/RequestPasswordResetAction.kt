/*
 * Sends a password reset request for the current email value, then records that it was sent.
 */
package com.peldazo.imposteur.android

import androidx.compose.runtime.MutableState

internal suspend fun requestPasswordResetAction(
  controller: AccountController,
  email: MutableState<String>,
  passwordResetRequested: MutableState<Boolean>,
) {
  controller.requestPasswordReset(email.value)
  // This runs only after the request returns, so a thrown failure leaves the flag as it was.
  passwordResetRequested.value = true
}
