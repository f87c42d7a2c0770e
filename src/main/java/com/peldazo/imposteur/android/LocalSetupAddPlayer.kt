/*
 * Zero-argument action that forwards to the controller's addPlayer.
 */
package com.peldazo.imposteur.android

private class LocalSetupAddPlayer(private val controller: LocalGameController) : () -> Unit {
    override fun invoke() = controller.addPlayer()
}
