/*
 * Fetches the passport with the token; if the call fails, the old passport is kept.
 */
package com.peldazo.imposteur.android

internal suspend fun AccountController.refreshPassport(token: String): Result<Unit> =
    apiCatching<Unit> {
        passport = api.passport(token)
    }
