/*
 * Store routes of the stand-in game server (see GameServer.kt): the catalog, an account's coins and
 * entitlements, redeeming a product with coins, and the signed content-revocation list. Coins are
 * bought through Google Play, whose verification cannot be had here: this server refuses every
 * purchase proof, so an account's coins come only from a test's own call to [creditCoins].
 */
package com.peldazo.imposteur.stub

import com.peldazo.imposteur.android.SignedRevocationList
import com.peldazo.imposteur.store.AccountEntitlement
import com.peldazo.imposteur.store.AccountEntitlements
import com.peldazo.imposteur.store.RedeemStoreProductRequest
import com.peldazo.imposteur.store.StoreCatalogDefinition
import com.peldazo.imposteur.store.VerifyPurchaseRequest
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post

/** What an account holds in the store: it starts with no coins and owns nothing. */
class StoreWallet {
    var coins = 0L
    val entitlements = mutableListOf<AccountEntitlement>()
    /** Redeem requests already carried out: the same request id debits once. */
    val redeemedRequestIds = mutableSetOf<String>()

    fun toEntitlements() = AccountEntitlements(entitlements.toList(), coins)
}

/** Adds [coins] to the account [accountId], as a verified Google Play purchase would: for tests only. */
fun ServerState.creditCoins(accountId: String, coins: Long) = locked { accounts.getValue(accountId).wallet.coins += coins }

/** Serves [list] as the signed content-revocation list from now on. */
fun ServerState.publishRevocations(list: SignedRevocationList) = locked { revocations = list }

fun Route.storeRoutes(state: ServerState) {
    get("/v1/store/catalog") { call.respond(StoreCatalogDefinition.catalog) }
    get("/v1/store/entitlements") { call.respond(state.locked { caller(call).wallet.toEntitlements() }) }

    post("/v1/store/redeem") {
        val request = call.receive<RedeemStoreProductRequest>()
        require(request.requestId.isNotBlank()) { "Identifiant de requête manquant" }
        call.respond(state.locked {
            val wallet = caller(call).wallet
            if (request.requestId !in wallet.redeemedRequestIds) {
                val product = StoreCatalogDefinition.catalog.products.firstOrNull { it.productId == request.productId }
                    ?: refuse(HttpStatusCode.NotFound, "Produit inconnu")
                if (wallet.entitlements.any { it.productId == product.productId }) refuse(HttpStatusCode.Conflict, "Contenu déjà débloqué")
                if (wallet.coins < product.coinPrice) refuse(HttpStatusCode.PaymentRequired, "Solde insuffisant")
                wallet.coins -= product.coinPrice
                wallet.entitlements += AccountEntitlement(product.entitlementId, product.productId, active = true, grantedAtEpochSeconds = now())
                wallet.redeemedRequestIds += request.requestId
            }
            wallet.toEntitlements()
        })
    }
    post("/v1/store/verify") {
        call.receive<VerifyPurchaseRequest>()
        state.locked { caller(call) }
        refuse(HttpStatusCode.PaymentRequired, "Achat Google Play non vérifiable ici")
    }

    get("/v1/content/revocations") {
        call.respond(state.locked { revocations } ?: refuse(HttpStatusCode.NotFound, "Aucune liste de révocation"))
    }
}
