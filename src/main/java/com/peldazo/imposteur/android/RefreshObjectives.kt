/*
 * Stores fetched objectives on the controller; a thrown error becomes a failed Result.
 */
package com.peldazo.imposteur.android

internal suspend fun AccountController.refreshObjectives(token: String): Result<Unit> =
    apiCatching<Unit> {
        objectives = api.objectives(token)
    }
