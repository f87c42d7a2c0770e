/*
 * Updates controller.progression from the API; since assignment follows the call, a thrown
 * Exception leaves progression unchanged and returns failure, while cancellation rethrows.
 */
package com.peldazo.imposteur.android

import java.util.concurrent.CancellationException

internal suspend fun fetchProgression(controller: AccountController, token: String): Result<Unit> = runCatching {
    controller.progression = controller.api.progression(token)
}.onFailure { error ->
    if (error is CancellationException || error !is Exception) throw error
}
