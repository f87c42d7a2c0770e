package com.peldazo.imposteur.android

import io.ktor.websocket.DefaultWebSocketSession
import io.ktor.websocket.close

/** Closes [stale], swallowing any cleanup error. */
internal suspend fun closeStaleSession(stale: DefaultWebSocketSession) {
    // Cleanup is best-effort: a failed close never reaches the caller.
    runCatching { stale.close() }
}
