/*
 * Stores the token's appeals in controller.sanctions; other exceptions yield a failed Result
 * leaving sanctions unchanged, while cancellation and Errors rethrow.
 */
package com.peldazo.imposteur.android

import java.util.concurrent.CancellationException

internal suspend fun fetchAppeals(controller: AccountController, token: String): Result<Unit> = runCatching {
    controller.sanctions = controller.api.appeals(token)
}.onFailure { error ->
    if (error is CancellationException || error !is Exception) throw error
}
