package com.peldazo.imposteur.android

// Bound reference adapter forwarding to PlayBillingStore.reconnect.
internal class ReconnectFunction(private val billing: PlayBillingStore) : () -> Unit {
    /**
     * Each call forwards at once, with no guard against repeated calls.
     */
    override fun invoke(): Unit = billing.reconnect()
}
