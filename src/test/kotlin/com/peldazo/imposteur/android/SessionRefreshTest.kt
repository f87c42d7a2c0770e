/*
 * Tests how AccountController refreshes a restored session against the test server. restored()
 * makes a fresh account and saves its tokens with a chosen expiry, as if from an earlier launch.
 * It then builds a controller, idles the main looper until restoring ends and runs one refresh
 * check. The tests compare the controller's tokens with those saved, and the second test races a
 * sign-out against a refresh the server has already answered.
 */
package com.peldazo.imposteur.android

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.peldazo.imposteur.account.SessionTokens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionRefreshTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own server, stopped after
     * it.
     */
    private val server = startStandInServer()

    @After
    fun stopServer() = server.stop()

    /** An account controller restored from a stored session whose access token expires in [expiresIn] seconds. */
    private fun restored(expiresIn: Long, refreshToken: String? = null): Pair<AccountController, SessionTokens> {
        val identity = server.newAccount("a${server.state.accounts.size}@example.fr", "Alix")
        val tokens = identity.session.copy(
            accessExpiresAtEpochSeconds = System.currentTimeMillis() / 1_000 + expiresIn,
            refreshToken = refreshToken ?: identity.session.refreshToken,
        )
        rememberSession(identity.copy(session = tokens))
        val account = AccountController(ApplicationProvider.getApplicationContext(), ImposteurApi(System.getProperty(BASE_URL_PROPERTY)))
        // Restoring finishes through work posted to the main looper, so the refresh check has to
        // wait until it is done.
        while (account.restoringSession) shadowOf(Looper.getMainLooper()).idle()
        runBlocking { account.refreshSessionIfNeeded() }
        return account to tokens
    }

    @Test
    fun refreshesInsideTheLeadKeepsOutsideItAndClearsAnExpiredSessionThatCannotRefresh() {
        // With 100 seconds left the refresh happens and the refresh token changes; with 200 left
        // the saved tokens stay exactly as they were.
        restored(expiresIn = 100).let { (account, stored) -> assertNotEquals(stored.refreshToken, account.session!!.tokens.refreshToken) }
        restored(expiresIn = 200).let { (account, stored) -> assertEquals(stored, account.session!!.tokens) }
        // A refresh that fails keeps a token that still works, and ends one that has expired.
        restored(expiresIn = 100, refreshToken = "unknown").let { (account, stored) -> assertEquals(stored, account.session!!.tokens) }
        // At minus one second the token has already expired, so the failed refresh signs the user
        // out and shows a banner.
        restored(expiresIn = -1, refreshToken = "unknown").let { (account, _) ->
            assertNull(account.session)
            assertEquals("Ta session a expiré. Reconnecte-toi pour continuer en ligne.", account.banner?.text)
        }
    }

    @Test
    fun aSignOutWhileARefreshIsAnsweredStaysSignedOut() {
        // The tokens issued by the refresh inside restored() also last 100 seconds, so the next
        // check refreshes again.
        server.state.accessTtlSeconds = 100
        val (account, _) = restored(expiresIn = 100)
        val spent = account.session!!.tokens.refreshToken
        val refresh = CoroutineScope(Dispatchers.Main.immediate).launch { account.refreshSessionIfNeeded() }
        // The server has answered the refresh, and the app has not read the answer yet, when the user signs out.
        while (server.state.locked { sessions.any { it.refreshToken == spent } }) Thread.sleep(10)
        account.signOut()
        // The answer is only read on the main looper after signOut(), and it must not bring the
        // session back, either in memory or in the store.
        while (refresh.isActive) shadowOf(Looper.getMainLooper()).idle()
        assertNull(account.session)
        assertNull(SecureSessionStore(ApplicationProvider.getApplicationContext()).restore())
    }
}
