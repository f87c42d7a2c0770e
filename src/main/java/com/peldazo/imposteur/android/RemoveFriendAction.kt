/*
 * Removes a friend by forwarding that profile's account id to the controller.
 */
package com.peldazo.imposteur.android

import com.peldazo.imposteur.social.PublicAdultProfile

internal suspend fun removeFriendAction(account: AccountController, friend: PublicAdultProfile) {
    account.removeFriend(friend.accountId)
}
