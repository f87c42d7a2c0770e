/*
 * Signs in or registers with email, depending on the create-account flag in the UI state.
 */
package com.peldazo.imposteur.android

import androidx.compose.runtime.MutableState

internal suspend fun submitEmailAuthAction(
  controller: AccountController,
  createEmailAccount: MutableState<Boolean>,
  email: MutableState<String>,
  password: MutableState<String>,
  displayName: MutableState<String>,
) {
  // True registers with email, password and display name; false logs in and ignores the display
  // name.
  if (createEmailAccount.value) {
    controller.registerWithEmail(
      email.value,
      password.value,
      displayName.value,
    )
  } else {
    controller.loginWithEmail(email.value, password.value)
  }
}
