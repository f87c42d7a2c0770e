/*
 * Zero-argument action that forwards to the controller's newMatch.
 */
package com.peldazo.imposteur.android

private class LocalVictoryNewMatch(private val controller: LocalGameController) : () -> Unit {
    override fun invoke() = controller.newMatch()
}
