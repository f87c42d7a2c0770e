/*
 * Handler that asks the room controller to start a new round.
 */
package com.peldazo.imposteur.android

internal class StartRoundAction(private val room: RoomController) : () -> Unit {
    override fun invoke() = room.startRound()
}
