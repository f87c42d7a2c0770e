/*
 * Adds a friend by typed username; the field clears only if addFriend returns.
 */
package com.peldazo.imposteur.android

import androidx.compose.runtime.MutableState

internal suspend fun addFriendAction(account: AccountController, friendUsername: MutableState<String>) {
    account.addFriend(friendUsername.value)
    friendUsername.value = ""
}
