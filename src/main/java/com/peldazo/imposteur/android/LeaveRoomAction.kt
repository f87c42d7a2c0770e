/*
 * Click handler that makes the player leave the current room.
 */
package com.peldazo.imposteur.android

internal class LeaveRoomAction(private val room: RoomController) : () -> Unit {
    override fun invoke() {
        room.leave()
    }
}
