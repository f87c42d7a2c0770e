/*
 * Turns a block's value or thrown Exception into a Result, while letting cancellation escape.
 */
package com.peldazo.imposteur.android

import java.util.concurrent.CancellationException

inline fun <T> apiCatching(block: () -> T): Result<T> = try {
    Result.success(block())
} catch (cause: CancellationException) {
    throw cause
} catch (cause: Exception) {
    Result.failure(cause)
}
