/*
 * Vote handler bound to one voter; each chosen string is sent as that voter's vote.
 */
package com.peldazo.imposteur.android

import com.peldazo.imposteur.room.RoomPlayerSummary

internal class VoteAction(
    private val room: RoomController,
    private val voter: RoomPlayerSummary,
) : (String) -> Unit {
    override fun invoke(choice: String) = room.vote(voter.id, choice)
}
