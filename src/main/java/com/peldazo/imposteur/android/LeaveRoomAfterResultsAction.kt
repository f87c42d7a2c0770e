/*
 * Handler that leaves the room, making the same call as LeaveRoomAction.
 */
package com.peldazo.imposteur.android

internal class LeaveRoomAfterResultsAction(private val room: RoomController) : () -> Unit {
    override fun invoke() {
        room.leave()
    }
}
