/*
 * Handler that flips the microphone state through the room controller.
 */
package com.peldazo.imposteur.android

internal class ToggleMicrophoneAction(private val room: RoomController) : () -> Unit {
    override fun invoke() = room.toggleMicrophone()
}
