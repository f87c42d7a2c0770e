/*
 * Fetches history with the token into the controller; on failure the old value stays.
 */
package com.peldazo.imposteur.android

internal suspend fun AccountController.refreshHistory(token: String): Result<Unit> =
    apiCatching<Unit> {
        history = api.history(token)
    }
