package com.peldazo.imposteur.android

// Bound reference adapter forwarding to AccountController.signOut.
internal class SignOutFunction(private val account: AccountController) : () -> Unit {
    /**
     * Each call forwards at once, with no guard against repeated calls.
     */
    override fun invoke(): Unit = account.signOut()
}
