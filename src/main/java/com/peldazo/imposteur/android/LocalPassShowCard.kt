/*
 * Zero-argument action that forwards to the controller's showCard.
 */
package com.peldazo.imposteur.android

private class LocalPassShowCard(private val controller: LocalGameController) : () -> Unit {
    override fun invoke() = controller.showCard()
}
