/*
 * Assigns fetched profiles to controller.profiles only when the call succeeds; Exceptions become a
 * failed Result, while cancellation and Errors propagate.
 */
package com.peldazo.imposteur.android

import java.util.concurrent.CancellationException

internal suspend fun fetchProfiles(controller: AccountController, token: String): Result<Unit> = runCatching {
    controller.profiles = controller.api.profiles(token)
}.onFailure { error ->
    if (error is CancellationException || error !is Exception) throw error
}
