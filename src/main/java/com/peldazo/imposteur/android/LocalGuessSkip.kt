/*
 * Zero-argument action that forwards to the controller's skipGuess.
 */
package com.peldazo.imposteur.android

private class LocalGuessSkip(private val controller: LocalGameController) : () -> Unit {
    override fun invoke() = controller.skipGuess()
}
