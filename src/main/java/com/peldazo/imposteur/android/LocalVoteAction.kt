/*
 * Zero-argument action that records a vote for one fixed player's id.
 */
package com.peldazo.imposteur.android

internal class LocalVoteAction(
    private val game: LocalGameController,
    private val player: LocalPlayer,
) : () -> Unit {
    override fun invoke() = game.vote(player.id)
}
