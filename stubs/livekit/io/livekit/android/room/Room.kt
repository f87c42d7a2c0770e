/*
 * Stand-in for LiveKit's Room (see io.livekit.android.LiveKit in stubs/livekit): connects to no
 * voice server, it keeps the url and token it was given and its local participant.
 */
package io.livekit.android.room

import android.content.Context
import io.livekit.android.room.participant.LocalParticipant

class Room internal constructor(val context: Context) {
    val localParticipant = LocalParticipant()
    var serverUrl: String? = null
        private set
    var connected = false
        private set

    suspend fun connect(url: String, token: String) {
        require(url.isNotBlank() && token.isNotBlank()) { "A voice server url and token are needed" }
        serverUrl = url
        connected = true
    }

    fun disconnect() {
        connected = false
        localParticipant.microphoneEnabled = false
    }
}
