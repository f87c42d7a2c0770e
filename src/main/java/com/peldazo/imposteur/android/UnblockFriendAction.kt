/*
 * Unblocks a person by forwarding that profile's account id to the controller.
 */
package com.peldazo.imposteur.android

import com.peldazo.imposteur.social.PublicAdultProfile

internal suspend fun unblockFriendAction(account: AccountController, person: PublicAdultProfile) {
    account.unblockFriend(person.accountId)
}
