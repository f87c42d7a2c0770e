/*
 * Handler that asks the room controller to start the discussion phase.
 */
package com.peldazo.imposteur.android

internal class StartDiscussionAction(private val room: RoomController) : () -> Unit {
    override fun invoke() = room.startDiscussion()
}
