/*
 * Handler that asks the room controller to open the vote.
 */
package com.peldazo.imposteur.android

internal class StartVoteAction(private val room: RoomController) : () -> Unit {
    override fun invoke() = room.startVote()
}
