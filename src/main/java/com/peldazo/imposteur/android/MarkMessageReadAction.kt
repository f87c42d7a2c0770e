/*
 * Marks a system message read by forwarding its id to the controller.
 */
package com.peldazo.imposteur.android

import com.peldazo.imposteur.account.AccountSystemMessage

internal suspend fun markMessageReadAction(account: AccountController, message: AccountSystemMessage) {
    account.markMessageRead(message.id)
}
