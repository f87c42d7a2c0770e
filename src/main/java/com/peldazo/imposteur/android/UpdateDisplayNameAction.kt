/*
 * Saves the edited display name through the account controller, reading the state's current value.
 */
package com.peldazo.imposteur.android

import androidx.compose.runtime.MutableState

internal suspend fun updateDisplayNameAction(
  controller: AccountController,
  displayNameEdit: MutableState<String>,
) {
  controller.updateDisplayName(displayNameEdit.value)
}
