/*
 * Fetches the FAMILY-scoped private leaderboard into controller.familyLeaderboard. Exceptions turn
 * into a failed Result with the previous board kept; CancellationException and Errors are rethrown
 * so coroutine cancellation still reaches the caller.
 */
package com.peldazo.imposteur.android

import com.peldazo.imposteur.social.PrivateLeaderboardScope

import java.util.concurrent.CancellationException

internal suspend fun fetchFamilyLeaderboard(controller: AccountController, token: String): Result<Unit> = runCatching {
    controller.familyLeaderboard = controller.api.privateLeaderboard(token, PrivateLeaderboardScope.FAMILY)
}.onFailure { error ->
    if (error is CancellationException || error !is Exception) throw error
}
