/*
 * Loads system messages into controller.systemMessages; Exceptions yield a failed Result with the
 * old messages kept, while CancellationException and Errors propagate to callers.
 */
package com.peldazo.imposteur.android

import java.util.concurrent.CancellationException

internal suspend fun fetchSystemMessages(controller: AccountController, token: String): Result<Unit> = runCatching {
    controller.systemMessages = controller.api.systemMessages(token)
}.onFailure { error ->
    if (error is CancellationException || error !is Exception) throw error
}
