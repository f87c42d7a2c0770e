package com.peldazo.imposteur.android

// Bound reference adapter forwarding to PlayBillingStore.reconnect.
internal class ReconnectFunction(private val receiver: PlayBillingStore) : () -> Unit {
    /**
     * Each call forwards at once, with no guard against repeated calls.
     */
    override fun invoke(): Unit = receiver.reconnect()
}
