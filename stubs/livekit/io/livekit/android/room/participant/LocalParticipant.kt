/*
 * Stand-in for LiveKit's LocalParticipant (see io.livekit.android.LiveKit in stubs/livekit): there
 * is no microphone here, so publishing it only records the choice.
 */
package io.livekit.android.room.participant

class LocalParticipant internal constructor() {
    var microphoneEnabled = false
        internal set

    suspend fun setMicrophoneEnabled(enabled: Boolean): Boolean {
        microphoneEnabled = enabled
        return true
    }
}
