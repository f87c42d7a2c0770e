/*
 * Accepts an incoming request by passing the profile's account id to the controller.
 */
package com.peldazo.imposteur.android

import com.peldazo.imposteur.social.PublicAdultProfile

internal suspend fun acceptFriendAction(account: AccountController, incoming: PublicAdultProfile) {
    account.acceptFriend(incoming.accountId)
}
