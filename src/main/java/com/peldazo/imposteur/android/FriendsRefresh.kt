/*
 * Refreshes controller.friendLists from the API; ordinary exceptions are returned as failure
 * without touching the field, while cancellation and Errors rethrow.
 */
package com.peldazo.imposteur.android

import java.util.concurrent.CancellationException

internal suspend fun fetchFriends(controller: AccountController, token: String): Result<Unit> = runCatching {
    controller.friendLists = controller.api.friends(token)
}.onFailure { error ->
    if (error is CancellationException || error !is Exception) throw error
}
