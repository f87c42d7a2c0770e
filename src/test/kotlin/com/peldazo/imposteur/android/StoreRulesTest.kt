/*
 * Checks the store rules by building each object directly rather than through the UI. It covers
 * ParentalGate with an injected clock, PlayBillingStore fed billing results by hand, and
 * ContentRevocationStore applying signed lists. It also checks the canonical payload and UTF-8 key
 * order behind those signatures, and how LocalGameController draws words. Tests that wait on
 * background work use idleUntil(), which runs the main looper until a condition holds.
 */
package com.peldazo.imposteur.android

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.peldazo.imposteur.rules.WordAudience
import com.peldazo.imposteur.store.StoreCatalogDefinition
import java.math.BigInteger
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Waits up to 15 seconds of wall time, running posted main-looper work and sleeping 10 ms
     * between checks so background threads can progress; past the deadline check() throws.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun theGateStaysOpenForItsValidityOnly() {
        var now = 1_000L
        // The gate reads its time from this lambda, so moving now moves the gate.
        val gate = ParentalGate { now }
        assertFalse(gate.isUnlocked)
        gate.unlock()
        // Unlocked at 1_000, the gate is still open at 1_000 + VALIDITY_MILLIS - 1 and shut one
        // millisecond later.
        now += ParentalGate.VALIDITY_MILLIS - 1
        assertTrue(gate.isUnlocked)
        now += 1
        assertFalse(gate.isUnlocked)
        gate.unlock()
        gate.lock()
        assertFalse(gate.isUnlocked)
    }

    @Test
    fun billingResponsesAndPurchasesBecomeTheStoresStatus() {
        val server = startStandInServer()
        val store = PlayBillingStore(context, ImposteurApi(System.getProperty(BASE_URL_PROPERTY)))
        fun statusFor(code: Int): String {
            // A null purchase list with each code isolates that code's effect on the status text.
            store.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), null)
            return store.status
        }
        // NETWORK_ERROR and SERVICE_DISCONNECTED share one message, and DEVELOPER_ERROR gets the
        // generic one.
        assertEquals(
            listOf(
                "Achat annulé.",
                "Ce lot n’est pas disponible pour ton compte.",
                "Connexion à Google Play impossible. Vérifie ta connexion et réessaie.",
                "Connexion à Google Play impossible. Vérifie ta connexion et réessaie.",
                "Les achats ne sont pas disponibles sur ce compte Google Play.",
                "Cet appareil ne prend pas en charge les achats Google Play.",
                "Cet achat n’est pas rattaché à ce compte Google Play.",
                "Achat indisponible.",
            ),
            listOf(
                BillingResponseCode.USER_CANCELED, BillingResponseCode.ITEM_UNAVAILABLE, BillingResponseCode.NETWORK_ERROR,
                BillingResponseCode.SERVICE_DISCONNECTED, BillingResponseCode.BILLING_UNAVAILABLE,
                BillingResponseCode.FEATURE_NOT_SUPPORTED, BillingResponseCode.ITEM_NOT_OWNED, BillingResponseCode.DEVELOPER_ERROR,
            ).map(::statusFor),
        )
        // Builds a purchase from raw JSON with an empty signature. In this test, state 4 gives the
        // pending message, and state 0 without an account gives the sign-in message.
        fun purchase(state: Int) = Purchase("""{"productId":"coins","purchaseToken":"t-$state","purchaseState":$state}""", "")
        val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        store.onPurchasesUpdated(ok, listOf(purchase(4)))
        assertEquals("Paiement en attente de confirmation.", store.status)
        store.onPurchasesUpdated(ok, listOf(purchase(0)))
        assertEquals("Reconnecte-toi pour récupérer cet achat.", store.status)
        // Signed in, the proof goes to the server, which refuses it here: the purchase waits for a retry.
        val identity = server.newAccount("parent@example.fr", "Parent")
        store.attachAccount(StoreCredentials(identity.session.accessToken, identity.account.id))
        // Waits until the store reads a balance of 0 for the new account before sending the
        // purchase again.
        idleUntil { store.coinBalance == 0L }
        store.onPurchasesUpdated(ok, listOf(purchase(0)))
        idleUntil { store.status == "L’achat n’a pas encore été validé. Il sera réessayé." }
        assertFalse(store.working)
        store.close()
        server.stop()
    }

    /** [der] as the raw r ‖ s of 32 bytes each. */
    private fun raw(der: ByteArray): ByteArray {
        // In the DER form, der[3] is the length of r, which starts at index 4; s starts two bytes
        // after r ends, past its own tag and length byte.
        val rLength = der[3].toInt()
        val halves = listOf(der.copyOfRange(4, 4 + rLength), der.copyOfRange(6 + rLength, der.size))
        // BigInteger(1, ..) reads each half as unsigned. toByteArray may add a leading zero, which
        // takeLast(32) drops, and a shorter value is left-padded: a 33-byte r keeps its last 32
        // bytes, and a 31-byte r gains one zero in front.
        return halves.flatMap { BigInteger(1, it).toByteArray().takeLast(32).let { bytes -> List(32 - bytes.size) { 0.toByte() } + bytes } }.toByteArray()
    }

    @Test
    fun onlyANewerSignedListIsAppliedAndItOutlivesTheStore() {
        val keys = TestKeys()
        val server = startStandInServer()
        val api = ImposteurApi(System.getProperty(BASE_URL_PROPERTY))
        val store = ContentRevocationStore(context, api, keys.public)
        runBlocking {
            assertTrue(store.apply(keys.signed(2, listOf("Animaux|Chat"))))
            // Lists with an equal version (2) or a lower one (1) are refused.
            assertFalse(store.apply(keys.signed(2, listOf("Animaux|Lapin"))))
            assertFalse(store.apply(keys.signed(1, listOf("Animaux|Lapin"))))
            // Version 3 signed over another list is refused, while the same version signed over
            // its own list, in raw r‖s form rather than DER, is applied.
            assertFalse(store.apply(keys.signed(3, listOf("Animaux|Lapin"), keys.der(3, listOf("Animaux|Chat")))))
            assertTrue(store.apply(keys.signed(3, listOf("Animaux|Lapin"), raw(keys.der(3, listOf("Animaux|Lapin"))))))
        }
        // The applied list replaces the earlier one, so Chat is no longer revoked.
        assertEquals(setOf("Animaux|Lapin"), store.revokedKeys)
        // Another launch starts from the cached list, whatever key it embeds.
        val relaunched = ContentRevocationStore(context, api, null)
        idleUntil { relaunched.version == 3 }
        assertEquals(setOf("Animaux|Lapin"), relaunched.revokedKeys)
        store.close()
        relaunched.close()
        server.stop()
    }

    @Test
    fun theSignedPayloadIsCanonicalJsonAndKeysSortByUtf8Bytes() {
        assertEquals(
            """{"version":7,"revokedKeys":["a\"b","c\\d","\u000a"]}""",
            contentRevocationCanonicalPayload(7, listOf("a\"b", "c\\d", "\n")).toString(Charsets.UTF_8),
        )
        // In UTF-8 order A (41) < z (7A) < za, then é (C3 A9) < U+FF01 (EF BC 81) < the emoji (F0
        // ..). UTF-16 order would put the emoji, whose surrogate starts D83D, before U+FF01.
        assertEquals(listOf("A", "z", "za", "é", "\uFF01", "😀"), sortRevokedKeysByUtf8(listOf("😀", "za", "\uFF01", "é", "z", "A")))
    }

    @Test
    fun aDrawKeepsToOwnedPacksAndSkipsRevokedWords() {
        val json = Json { ignoreUnknownKeys = true }
        fun keys(asset: String) = context.assets.open(asset).bufferedReader().use { json.decodeFromString(ListSerializer(LocalWord.serializer()), it.readText()) }.map { it.key }
        val premium = keys("premium_words.json")
        val kept = premium.take(2)
        val game = LocalGameController(context).apply {
            partyType = WordAudience.ADULTS
            // Every word of both files is revoked except the first two premium ones.
            revokedWordKeys = (keys("words.json") + premium - kept.toSet()).toSet()
        }
        game.startRound()
        // Before any product is unlocked, the round reports a setup error.
        assertNotNull(game.setupError)
        game.unlockedProductIds = setOf(StoreCatalogDefinition.catalog.products.first().productId)
        // Four draws made after unlocking the first product are expected to give both kept words
        // and no other.
        val drawn = List(4) { game.startRound(); game.currentWord!!.key }
        assertEquals(kept.toSet(), drawn.toSet())
    }
}
