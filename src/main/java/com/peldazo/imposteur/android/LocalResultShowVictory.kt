/*
 * Zero-argument action that forwards to the controller's showVictory.
 */
package com.peldazo.imposteur.android

private class LocalResultShowVictory(private val controller: LocalGameController) : () -> Unit {
    override fun invoke() = controller.showVictory()
}
