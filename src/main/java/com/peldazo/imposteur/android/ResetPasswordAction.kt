/*
 * Completes a password reset from the entered fields, then leaves reset mode and clears its
 * inputs.
 */
package com.peldazo.imposteur.android

import androidx.compose.runtime.MutableState

internal suspend fun resetPasswordAction(
  controller: AccountController,
  email: MutableState<String>,
  passwordResetCode: MutableState<String>,
  newPassword: MutableState<String>,
  passwordResetMode: MutableState<Boolean>,
  passwordResetRequested: MutableState<Boolean>,
) {
  controller.resetPassword(
    email.value,
    passwordResetCode.value,
    newPassword.value,
  )
  // This runs only if the reset call returns normally, so a thrown failure keeps the entered code
  // and password.
  passwordResetMode.value = false
  passwordResetRequested.value = false
  passwordResetCode.value = ""
  newPassword.value = ""
}
