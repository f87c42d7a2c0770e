/*
 * Drives the running app through its Compose UI against the test server to check the shop. It
 * covers the parental gate in front of the shop, redeeming coins, Google Play purchases that fail
 * to connect here, and revoked words reaching the local game. The helpers share the compose rule:
 * hold() presses the gate's button on the Compose clock, and pass() moves both clocks. signIn()
 * saves a session and restarts the app, so it comes up signed in.
 */
package com.peldazo.imposteur.android

import android.view.accessibility.AccessibilityManager
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.peldazo.imposteur.stub.creditCoins
import com.peldazo.imposteur.stub.publishRevocations
import com.peldazo.imposteur.store.StoreCatalogDefinition
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class ShopJobsTest {
    private val server = startStandInServer()

    @get:Rule
    val compose = kibluffApp()

    @After
    fun stop() = server.stop()

    private val notice = "La boutique se gère entre adultes"
    private val holdButton = "Maintiens appuyé pour ouvrir la boutique"
    /**
     * True while any node reads Débloquer, which the tests take to mean that the shop is open.
     */
    private val shown get() = compose.onAllNodesWithText("Débloquer").fetchSemanticsNodes().isNotEmpty()

    /** Presses the gate's button for [millis] of the app's clock, then lets go if it is still there. */
    private fun hold(millis: Long) {
        compose.click("Je suis un adulte")
        compose.onNodeWithContentDescription(holdButton).performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(millis)
        // Once the hold has opened the shop the button is gone, so the release is allowed to fail.
        runCatching { compose.onNodeWithContentDescription(holdButton).performTouchInput { up() } }
        compose.waitForIdle()
    }

    private fun signIn(coins: Long = 0) {
        val identity = server.newAccount("parent@example.fr", "Parent")
        if (coins > 0) server.state.creditCoins(identity.account.id, coins)
        rememberSession(identity)
        compose.restartApp()
        compose.waitForText("Tables en ligne")
    }

    /** Lets [millis] pass on the gate's clock and on Compose's. */
    private fun pass(millis: Long) {
        // The gate reads Robolectric's clock and the UI runs on Compose's, so both are moved by
        // the same amount.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis))
        compose.mainClock.advanceTimeBy(millis)
    }

    @Test
    // Instrumented, the gate reads the time from Robolectric's clock, which pass() moves.
    @Config(instrumentedPackages = ["com.peldazo.imposteur.android.ParentalGate"])
    fun theShopOpensAfterAThreeSecondHoldForTheGatesValidity() {
        compose.click("Je suis un adulte")
        compose.click("Retour")
        // 1_000 ms falls short of the hold and the shop stays closed; HOLD_MILLIS plus 100 ms then
        // opens it.
        hold(1_000)
        assertFalse(shown)
        hold(ParentalGate.HOLD_MILLIS + 100)
        compose.waitForText("Débloquer")
        // The validity counts from the unlock, however long the shop was off the screen meanwhile.
        compose.click("Jouer en local")
        pass(ParentalGate.VALIDITY_MILLIS - 60_000)
        compose.onNodeWithContentDescription("Quitter la partie locale").performClick()
        compose.waitForText("Débloquer")
        // The two passes add up to exactly VALIDITY_MILLIS after the unlock, the bound at which
        // StoreRulesTest also expects the gate to be shut.
        pass(60_000)
        compose.waitForText(notice)
        assertFalse(shown)
        // Under touch exploration the dialog also has a plain button.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(AccessibilityManager::class.java))
            .setTouchExplorationEnabled(true)
        compose.click("Je suis un adulte")
        // With touch exploration on, this button opens the shop without any hold.
        compose.click("Ouvrir")
        compose.waitForText("Débloquer")
        compose.click("Annuler")
        compose.waitForText(notice)
    }

    @Test
    fun redeemingTakesCoinsAndUnlocksThePackInTheLocalGame() {
        signIn(coins = 1_000)
        hold(ParentalGate.HOLD_MILLIS + 100)
        compose.waitForText("Solde : 1000 jetons")
        val pack = StoreCatalogDefinition.catalog.products.first()
        compose.onAllNodesWithText("Débloquer")[0].performClick()
        // Going from 1000 coins to 200 means the first pack costs 800 here.
        compose.waitForText("Solde : 200 jetons")
        compose.await { compose.viewModel.localGame.unlockedProductIds == setOf(pack.productId) }
        // 200 coins buy nothing else.
        compose.onAllNodesWithText("Débloquer")[0].performClick()
        compose.waitForText("Solde insuffisant ou contenu momentanément indisponible.")
        compose.waitForText("Débloqué")
    }

    @Test
    fun googlePlayIsUnavailableHereSoCoinPacksCannotBeBought() {
        hold(ParentalGate.HOLD_MILLIS + 100)
        compose.onAllNodesWithText("Débloquer")[0].performClick()
        // Without an account, unlocking asks for a sign-in and spends nothing.
        compose.waitForText("Connecte-toi pour débloquer ce contenu.")
        compose.click("Actualiser Google Play")
        // Google Play cannot be reached under the test, so refreshing ends with the
        // lost-connection message.
        compose.waitForText("Connexion Google Play perdue. Touche pour réessayer.")
        compose.click("Annuler")
        signIn()
        // After the restart in signIn() the test passes the gate again before checking the shop.
        hold(ParentalGate.HOLD_MILLIS + 100)
        compose.waitForText("Boutique synchronisée.")
        compose.onNodeWithText("Acheter ${StoreCatalogDefinition.catalog.coinPackages.first().coins} jetons").performScrollTo().performClick()
        compose.waitForText("Connexion à Google Play impossible. Vérifie ta connexion et réessaie.")
    }

    @Test
    fun aRevokedWordReachesTheLocalGameFromTheStoresCache() {
        val keys = TestKeys()
        server.state.publishRevocations(keys.signed(1, listOf("Animaux|Chat")))
        // A separate store, verifying with the test key, fetches the list and reaches version 1.
        // It is closed before the restart, and the restarted app is then expected to pick the same
        // revoked word up in its local game.
        val store = ContentRevocationStore(compose.activity, ImposteurApi(System.getProperty(BASE_URL_PROPERTY)), keys.public)
        compose.await { store.version == 1 }
        store.close()
        compose.restartApp()
        compose.await { compose.viewModel.localGame.revokedWordKeys == setOf("Animaux|Chat") }
    }
}
