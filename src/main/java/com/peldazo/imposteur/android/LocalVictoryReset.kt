/*
 * Zero-argument action that forwards to the controller's reset.
 */
package com.peldazo.imposteur.android

private class LocalVictoryReset(private val controller: LocalGameController) : () -> Unit {
    override fun invoke() = controller.reset()
}
