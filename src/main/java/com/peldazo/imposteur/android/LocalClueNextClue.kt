/*
 * Zero-argument action that forwards to the controller's nextClue.
 */
package com.peldazo.imposteur.android

private class LocalClueNextClue(private val controller: LocalGameController) : () -> Unit {
    override fun invoke() = controller.nextClue()
}
