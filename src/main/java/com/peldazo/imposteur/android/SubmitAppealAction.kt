/*
 * Submits the typed appeal text; the field clears only after submitAppeal returns.
 */
package com.peldazo.imposteur.android

import androidx.compose.runtime.MutableState

internal suspend fun submitAppealAction(account: AccountController, appealMessage: MutableState<String>) {
    account.submitAppeal(appealMessage.value)
    appealMessage.value = ""
}
