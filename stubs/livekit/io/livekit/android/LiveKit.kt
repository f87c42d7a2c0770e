/*
 * Stand-in for the LiveKit Android SDK (io.livekit:livekit-android), with only the members that
 * RoomController calls. The real SDK needs WebRTC native libraries built for Android and a LiveKit
 * voice server, neither of which exists on this host, so no audio is captured or sent: the room
 * only records that it was connected and whether the microphone is published.
 */
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room

object LiveKit {
    fun create(appContext: Context): Room = Room(appContext)
}
