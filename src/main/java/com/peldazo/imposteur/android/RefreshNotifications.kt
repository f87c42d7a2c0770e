/*
 * Fetches notification preferences into the controller; if the call throws, the previous value is
 * kept.
 */
package com.peldazo.imposteur.android

internal suspend fun AccountController.refreshNotifications(token: String): Result<Unit> =
    apiCatching<Unit> {
        notifications = api.notificationPreferences(token)
    }
