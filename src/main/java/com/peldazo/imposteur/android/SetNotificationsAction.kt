/*
 * Forwards the notifications on/off choice to the account controller unchanged.
 */
package com.peldazo.imposteur.android

internal suspend fun setNotificationsAction(account: AccountController, enabled: Boolean) {
    account.setNotifications(enabled)
}
