/*
 * Zero-argument action that forwards to the controller's startVote.
 */
package com.peldazo.imposteur.android

private class LocalDiscussionStartVote(private val controller: LocalGameController) : () -> Unit {
    override fun invoke() = controller.startVote()
}
