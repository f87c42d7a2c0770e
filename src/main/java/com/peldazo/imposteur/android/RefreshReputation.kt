/*
 * Stores fetched reputation on the controller; if the call fails, the assignment never happens.
 */
package com.peldazo.imposteur.android

internal suspend fun AccountController.refreshReputation(token: String): Result<Unit> =
    apiCatching<Unit> {
        reputation = api.reputation(token)
    }
