/*
 * Zero-argument action that forwards to the controller's startRound.
 */
package com.peldazo.imposteur.android

private class LocalResultStartRound(private val controller: LocalGameController) : () -> Unit {
    override fun invoke() = controller.startRound()
}
