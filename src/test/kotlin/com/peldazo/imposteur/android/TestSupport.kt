package com.peldazo.imposteur.android

import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.peldazo.imposteur.account.EmailRegistrationRequest
import com.peldazo.imposteur.account.EmailVerificationRequest
import com.peldazo.imposteur.account.IdentityExchangeResponse
import com.peldazo.imposteur.stub.GameServer
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.Signature
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** The stand-in game server on a free port of this machine, with the app pointed at it. */
fun startStandInServer(): GameServer =
    GameServer().also { System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:${it.start()}") }

/** An account made on the stand-in through the app's own API client, as a second device would. */
fun GameServer.newAccount(email: String, name: String, password: String = "un mot de passe"): IdentityExchangeResponse =
    ImposteurApi(System.getProperty(BASE_URL_PROPERTY)).let { api ->
        runBlocking {
            val challenge = api.registerEmail(EmailRegistrationRequest(email, password, name)).challengeId!!
            api.verifyEmail(EmailVerificationRequest(email, state.outbox.last { it.to == email }.code, challenge))
        }.also { api.close() }
    }

internal typealias App = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * The compose rule over MainActivity. AndroidViewModelFactory keeps the first Application it saw in
 * a static, and Robolectric makes a new one each test: cleared here, or a later test's view model
 * would keep its controllers on an earlier test's preferences.
 */
internal fun kibluffApp(): App {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
    return createAndroidComposeRule<MainActivity>()
}

/** A restart of the app: the activity and its view model made anew, as after the process ended. */
internal fun App.restartApp() {
    activityRule.scenario.onActivity { it.viewModelStore.clear() }
    activityRule.scenario.recreate()
}

/** The controllers of the running app, as its KibluffViewModel holds them. */
internal val App.viewModel: KibluffViewModel
    get() = ViewModelProvider(activity)[KibluffViewModel::class.java]

/** Stores [identity] as the app's session, as a sign-in on an earlier launch would have. */
internal fun rememberSession(identity: IdentityExchangeResponse) =
    SecureSessionStore(ApplicationProvider.getApplicationContext()).save(SecureSessionStore.StoredSession(identity.account, identity.session))

/**
 * Waits for [condition], running what the controllers posted to the main looper meanwhile: the
 * compose rule runs it only while the composition has work of its own.
 */
fun ComposeTestRule.await(condition: () -> Boolean) = waitUntil(15_000) {
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    await { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitWithoutText(text: String) = await { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** Waits until [text] shows, scrolling the home list to it when it is off screen. */
fun ComposeTestRule.reach(text: String) {
    runCatching { waitForText(text) }.onFailure { onNode(hasScrollAction()).performScrollToNode(hasText(text)) }
}

fun ComposeTestRule.click(text: String) {
    reach(text)
    onNodeWithText(text).performClick()
}

fun ComposeTestRule.type(label: String, text: String) {
    reach(label)
    onNodeWithText(label).performTextInput(text)
}

/** A P-256 key pair of the test's own, signing revocation lists as their server would. */
internal class TestKeys {
    private val pair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
    val public: PublicKey = pair.public

    fun der(version: Int, keys: List<String>): ByteArray = Signature.getInstance("SHA256withECDSA").run {
        initSign(pair.private)
        update(contentRevocationCanonicalPayload(version, keys))
        sign()
    }

    fun signed(version: Int, keys: List<String>, signature: ByteArray = der(version, keys)) =
        SignedRevocationList(version, keys, Base64.getEncoder().encodeToString(signature))
}
