/*
 * Connects Google Play Billing to the game's backend store for one signed-in account. It connects
 * to Play, loads the coin-package product details and launches purchases. Each bought item is sent
 * as a proof through ImposteurApi, and the purchase is consumed only after the backend accepts it.
 * Results land in Compose state that the UI reads: products, coin balance, catalog, entitlements,
 * a French status line and a busy flag. Play callbacks are relaunched on a main-thread scope, so
 * that state and the in-flight token set are updated there. Credentials must be supplied through
 * attachAccount or launch before purchases can be verified, and close ends the connection and
 * stops pending work.
 */
package com.peldazo.imposteur.android

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.peldazo.imposteur.store.AccountEntitlement
import com.peldazo.imposteur.store.AccountEntitlements
import com.peldazo.imposteur.store.GooglePurchaseProof
import com.peldazo.imposteur.store.RedeemStoreProductRequest
import com.peldazo.imposteur.store.StoreCatalog
import com.peldazo.imposteur.store.StoreCatalogDefinition
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

internal class PlayBillingStore(
    context: Context,
    private val api: ImposteurApi = ImposteurApi(),
) : PurchasesUpdatedListener {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others. Main.immediate runs the
     * block at once when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Purchase results arrive in onPurchasesUpdated because this object is the listener. Enabling
     * pending one-time purchases lets unpaid purchases reach handlePurchase, which only reports
     * them as waiting.
     */
    private val billingClient = BillingClient.newBuilder(context.applicationContext)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()
    // Purchase tokens currently being verified, so the same purchase is not sent twice.
    private val inFlightPurchaseTokens = mutableSetOf<String>()
    /**
     * Both stay null until attachAccount or launch sets them. Until then, purchases stop in
     * handlePurchase with a "reconnect" message and stay unconsumed.
     */
    private var accountId: String? = null
    private var accountToken: String? = null

    var products by mutableStateOf<List<ProductDetails>>(emptyList())
        private set
    var coinBalance by mutableStateOf<Long?>(null)
        private set
    var catalog by mutableStateOf(StoreCatalogDefinition.catalog)
        private set
    var entitlements by mutableStateOf<List<AccountEntitlement>>(emptyList())
        private set
    /**
     * User-facing text that each step overwrites, so the latest step wins.
     */
    var status by mutableStateOf("Connexion à Google Play…")
        private set
    /**
     * True while a redeem or a purchase verification is running. redeem refuses to start while it
     * is set.
     */
    var working by mutableStateOf(false)
        private set
    var serviceConnected by mutableStateOf(false)
        private set

    init {
        connect()
    }

    /**
     * True when Play is disconnected or no products were loaded, which are the two cases reconnect
     * repairs.
     */
    val canRetry: Boolean
        get() = !serviceConnected || products.isEmpty()

    /**
     * When the client is ready, only the product list is fetched again. Otherwise a new connection
     * is started, and on success it also queries products and restores purchases.
     */
    fun reconnect() {
        if (billingClient.isReady) {
            queryProducts()
        } else {
            connect()
        }
    }

    /**
     * Restoring after storing the credentials retries purchases that were skipped earlier because
     * no account was attached.
     */
    fun attachAccount(credentials: StoreCredentials) {
        accountToken = credentials.token
        accountId = credentials.accountId
        refreshAccountStore()
        restorePendingPurchases()
    }

    fun redeem(productId: String) {
        val token = accountToken ?: run {
            status = "Connecte-toi pour débloquer ce contenu."
            return
        }
        // Checked after the token test, so a tap while busy is ignored silently but a signed-out
        // tap still gets a message.
        if (working) return
        working = true
        status = "Déblocage du contenu…"
        scope.launch {
            runCatching {
                // A new random UUID is generated on every call, so two separate redeem calls never
                // share one.
                api.redeem(token, RedeemStoreProductRequest(productId, UUID.randomUUID().toString()))
            }.onSuccess { response ->
                applyEntitlements(response)
            }.onFailure {
                // Every kind of exception ends up with this single message, and the busy flag is
                // cleared so the user can try again.
                working = false
                status = "Solde insuffisant ou contenu momentanément indisponible."
            }
        }
    }

    /**
     * Does nothing without a token. Both requests run one after the other in one coroutine: a
     * catalog failure keeps the previous catalog and still lets the entitlements request run.
     */
    fun refreshAccountStore() {
        val token = accountToken ?: return
        scope.launch {
            runCatching { api.storeCatalog() }.onSuccess { loadedCatalog ->
                catalog = loadedCatalog
            }
            runCatching { api.entitlements(token) }.onSuccess { response ->
                applyEntitlements(response)
            }
        }
    }

    /**
     * The product must already be in products, so a missing one triggers a fresh query instead of
     * a purchase. The credentials are stored here because the purchase result comes back later
     * through onPurchasesUpdated, which needs them.
     */
    fun launch(activity: Activity, productId: String, credentials: StoreCredentials) {
        val product = products.firstOrNull { it.productId == productId }
        if (product == null) {
            status = "Ce lot n’est pas encore disponible dans Google Play."
            queryProducts()
            return
        }
        accountToken = credentials.token
        accountId = credentials.accountId
        val params = BillingFlowParams.newBuilder()
            .setObfuscatedAccountId(accountDigest(credentials.accountId))
            .setProductDetailsParamsList(
                listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build()),
            )
            .build()
        val result = billingClient.launchBillingFlow(activity, params)
        // Only a failure to open the flow is handled here; the actual outcome of the purchase
        // arrives in onPurchasesUpdated.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            status = playFailure(result, "Google Play n’a pas pu ouvrir l’achat.")
        }
    }

    /**
     * Relaunched on the main scope because Play may call this on another thread.
     * ITEM_ALREADY_OWNED means an earlier purchase is still unconsumed, so the owned purchases are
     * fetched and processed.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        scope.launch {
            when (result.responseCode) {
                BillingClient.BillingResponseCode.OK -> purchases.orEmpty().forEach { handlePurchase(it) }
                BillingClient.BillingResponseCode.USER_CANCELED -> status = "Achat annulé."
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> restorePendingPurchases()
                else -> status = playFailure(result, "Achat indisponible.")
            }
        }
    }

    /**
     * Once the scope is cancelled, later callbacks can no longer update state.
     */
    fun close() {
        billingClient.endConnection()
        scope.cancel()
    }

    private fun connect() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                scope.launch {
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        serviceConnected = true
                        status = "Boutique prête"
                        queryProducts()
                        restorePendingPurchases()
                    } else {
                        serviceConnected = false
                        status = playFailure(result, "Google Play est indisponible.")
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                scope.launch {
                    serviceConnected = false
                    status = "Connexion Google Play perdue. Touche pour réessayer."
                }
            }
        })
    }

    /**
     * Product ids come from the built-in StoreCatalogDefinition coin packages, not from the
     * catalog loaded from the backend, and are all queried as INAPP.
     */
    private fun queryProducts() {
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                StoreCatalogDefinition.catalog.coinPackages.map {
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it.productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                },
            )
            .build()
        billingClient.queryProductDetailsAsync(params) { result, queryResult ->
            scope.launch {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    // An OK answer with no products leaves the list empty, so canRetry stays true.
                    products = queryResult.productDetailsList
                    status = if (products.isEmpty()) {
                        "Les lots doivent encore être activés dans Play Console."
                    } else {
                        "Boutique prête"
                    }
                } else {
                    status = playFailure(result, "Catalogue Google Play indisponible.")
                }
            }
        }
    }

    /**
     * Skipped when the client is not ready; a successful connection calls it again.
     */
    private fun restorePendingPurchases() {
        if (!billingClient.isReady) return
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
        ) { result, purchases ->
            scope.launch {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    purchases.forEach { handlePurchase(it) }
                }
            }
        }
    }

    /**
     * Flow: check the state, check the credentials, claim the token, verify with the backend, then
     * consume. Any early return leaves the purchase unconsumed in Play so that a later restore can
     * pick it up.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            status = "Paiement en attente de confirmation."
            return
        }
        val token = accountToken
        val accountId = accountId
        // A purchase holding zero products or several products yields null here and is treated
        // like missing credentials.
        val productId = purchase.products.singleOrNull()
        if (token == null || accountId == null || productId == null) {
            status = "Reconnecte-toi pour récupérer cet achat."
            return
        }
        // add returns false when the token is already being processed. For example, the same
        // purchase can be delivered by onPurchasesUpdated and by restorePendingPurchases, and the
        // second one is dropped here.
        if (!inFlightPurchaseTokens.add(purchase.purchaseToken)) return
        working = true
        status = "Validation sécurisée de l’achat…"
        scope.launch {
            runCatching {
                api.verifyGooglePurchase(
                    token = token,
                    proof = Json.encodeToString(
                        GooglePurchaseProof.serializer(),
                        GooglePurchaseProof(
                            productId = productId,
                            purchaseToken = purchase.purchaseToken,
                            obfuscatedAccountId = accountDigest(accountId),
                        ),
                    ),
                )
            }.onSuccess { response ->
                storeEntitlements(response)
                // Consumed only after the backend has accepted the proof. The token leaves the
                // in-flight set in the consume callback, not here.
                consume(purchase.purchaseToken)
            }.onFailure {
                // Releasing the token lets a later restore or update send this purchase again,
                // since it stays unconsumed in Play.
                inFlightPurchaseTokens.remove(purchase.purchaseToken)
                working = false
                status = "L’achat n’a pas encore été validé. Il sera réessayé."
            }
        }
    }

    /**
     * The token stays claimed until Play answers, so a restore that runs during consumption cannot
     * verify the purchase a second time.
     */
    private fun consume(purchaseToken: String) {
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        billingClient.consumeAsync(params) { result, _ ->
            scope.launch {
                inFlightPurchaseTokens.remove(purchaseToken)
                working = false
                // Both messages say the coins were added, because the backend had already accepted
                // the proof before this call.
                status = if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    "Jetons ajoutés au compte."
                } else {
                    "Jetons ajoutés. La finalisation Google Play sera réessayée."
                }
            }
        }
    }

    /**
     * Logs the code and debug message, then maps the known response codes to user text. Any other
     * code returns the fallback.
     */
    private fun playFailure(result: BillingResult, fallback: String): String {
        Log.w(LOG_TAG, "Play billing failed: code=${result.responseCode} debug=${result.debugMessage}")
        return when (result.responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> "Achat annulé."
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE ->
                "Ce lot n’est pas disponible pour ton compte."
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ->
                "Cet achat est déjà à toi. Il va être récupéré."
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.NETWORK_ERROR,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ->
                "Connexion à Google Play impossible. Vérifie ta connexion et réessaie."
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->
                "Les achats ne sont pas disponibles sur ce compte Google Play."
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED ->
                "Cet appareil ne prend pas en charge les achats Google Play."
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED ->
                "Cet achat n’est pas rattaché à ce compte Google Play."
            else -> fallback
        }
    }

    // Hashed account id handed to Google Play as the obfuscated account id.
    private fun accountDigest(accountId: String): String {
        // SHA-256 gives 32 bytes, and URL-safe Base64 without padding turns them into 43
        // characters, so the raw account id never reaches Play.
        val value = "kibluff-account:$accountId"
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest)
    }

    /**
     * Used for redeem and refresh results, and it clears the busy flag. The purchase flow uses
     * storeEntitlements instead, so the flag and status stay until consumption finishes.
     */
    private fun applyEntitlements(response: AccountEntitlements) {
        storeEntitlements(response)
        working = false
        status = "Boutique synchronisée."
    }

    private fun storeEntitlements(response: AccountEntitlements) {
        coinBalance = response.coinBalance
        entitlements = response.entitlements
    }

    private companion object {
        const val LOG_TAG = "PlayBillingStore"
    }
}
