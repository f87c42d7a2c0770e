package com.peldazo.imposteur.android

// Bound reference adapter forwarding to RoomController.cancelPublicMatch.
internal class CancelPublicMatchFunction(private val room: RoomController) : () -> Unit {
    /**
     * Each call forwards at once, with no guard against repeated calls.
     */
    override fun invoke(): Unit = room.cancelPublicMatch()
}
