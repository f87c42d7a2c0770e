package com.peldazo.imposteur.android

import io.ktor.websocket.DefaultWebSocketSession
import io.ktor.websocket.close
import io.livekit.android.room.Room

/**
 * Disconnects [closingRoom] and closes [closingSocket], each if present;
 * failures are swallowed as cleanup.
 */
internal suspend fun teardownClosing(closingRoom: Room?, closingSocket: DefaultWebSocketSession?) {
    // Separate runCatching blocks, so a failed disconnect still lets the socket close.
    runCatching { closingRoom?.disconnect() }
    runCatching { closingSocket?.close() }
}
