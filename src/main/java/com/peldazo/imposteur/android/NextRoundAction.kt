/*
 * Handler that asks the room controller to advance to the next round.
 */
package com.peldazo.imposteur.android

internal class NextRoundAction(private val room: RoomController) : () -> Unit {
    override fun invoke() = room.nextRound()
}
