/*
 * Replaces controller.challenges from the API; a thrown Exception becomes a failed Result and
 * keeps the old value, but cancellation still propagates.
 */
package com.peldazo.imposteur.android

import java.util.concurrent.CancellationException

internal suspend fun fetchChallenges(controller: AccountController, token: String): Result<Unit> = runCatching {
    controller.challenges = controller.api.challenges(token)
}.onFailure { error ->
    if (error is CancellationException || error !is Exception) throw error
}
