/*
 * Zero-argument action that forwards to the controller's nextReveal.
 */
package com.peldazo.imposteur.android

private class LocalRevealNextReveal(private val controller: LocalGameController) : () -> Unit {
    override fun invoke() = controller.nextReveal()
}
