package com.peldazo.imposteur.android

import com.peldazo.imposteur.account.AccountSystemMessage

suspend fun markMessageReadAction(account: AccountController, message: AccountSystemMessage) {
    // Only the message id reaches the controller; the message object stays untouched.
    account.markMessageRead(message.id)
}
