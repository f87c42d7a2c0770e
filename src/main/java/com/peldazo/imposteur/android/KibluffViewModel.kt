/*
 * Creates one shared API client together with the controllers and stores that use it, and closes
 * them all when the view model is cleared.
 */
package com.peldazo.imposteur.android

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal class KibluffViewModel(application: Application) : AndroidViewModel(application) {
    private val api = ImposteurApi()
    /**
     * This scope is separate from the view model's own scope, so the shutdown coroutine in
     * onCleared can still run after clearing.
     */
    private val detachedScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val account = AccountController(application, api)
    /**
     * The token is read through a lambda on each use, so the room sees the account's current
     * token.
     */
    val room = RoomController(application, api, { account.token }, detachedScope)
    val localGame = LocalGameController(application)
    val billing = PlayBillingStore(application, api)
    val revocations = ContentRevocationStore(application, api)
    val parentalGate = ParentalGate()

    override fun onCleared() {
        // The room's close returns a job, which is awaited below before the API client is closed.
        val socketClose = room.close()
        billing.close()
        account.close()
        revocations.close()
        // Give the room a bounded time to finish closing before the API client shuts down.
        detachedScope.launch {
            // If the room has not closed within two seconds, the wait is dropped and the client is
            // closed anyway.
            withTimeoutOrNull(SOCKET_CLOSE_TIMEOUT_MILLIS) {
                socketClose.join()
            }
            api.close()
        }
        super.onCleared()
    }

    private companion object {
        const val SOCKET_CLOSE_TIMEOUT_MILLIS = 2_000L
    }
}
