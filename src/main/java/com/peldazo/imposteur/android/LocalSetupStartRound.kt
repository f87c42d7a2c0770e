/*
 * Zero-argument action that forwards to the controller's startRound.
 */
package com.peldazo.imposteur.android

private class LocalSetupStartRound(private val controller: LocalGameController) : () -> Unit {
    override fun invoke() = controller.startRound()
}
