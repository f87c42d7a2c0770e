package com.peldazo.imposteur.android

import com.peldazo.imposteur.store.AccountEntitlements
import com.peldazo.imposteur.store.RedeemStoreProductRequest
import com.peldazo.imposteur.store.StoreProvider
import com.peldazo.imposteur.store.VerifyPurchaseRequest
import io.ktor.client.call.body
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse

class ImposteurApi(_baseUrl: String? = null) {
    suspend fun entitlements(token: String): AccountEntitlements = requireSuccess(
        client.get("$baseUrl/v1/store/entitlements") { bearerAuth(token) }
    ).body()

    suspend fun redeem(
        token: String,
        request: RedeemStoreProductRequest? = null,
    ): AccountEntitlements = requireSuccess(
        client.post("$baseUrl/v1/store/redeem") {
            bearerAuth(token)
            setBody(request)
        },
    ).body()

    suspend fun verifyGooglePurchase(
        token: String,
        proof: String,
    ): AccountEntitlements = requireSuccess(
        client.post("$baseUrl/v1/store/verify") {
            bearerAuth(token)
            setBody(
                VerifyPurchaseRequest(
                    StoreProvider.GOOGLE,
                    proof,
                ),
            )
        },
    ).body()

    suspend fun roomSocket(token: String, roomId: String, deviceId: String): DefaultClientWebSocketSession {
        // Swap the HTTP scheme of the base URL for its WebSocket counterpart.
        val wsUrl = baseUrl
            .replaceFirst("https://", "wss://")
            .replaceFirst("http://", "ws://")
        return client.webSocketSession {
            url("$wsUrl/v1/rooms/$roomId/socket?deviceId=$deviceId")
            // The token travels as a bearer header on the upgrade request, as in the HTTP calls.
            bearerAuth(token)
        }
    }

    /**
     * Any status outside 200..299 throws ApiException, so every caller decodes a body only from a
     * successful response.
     */
    private fun requireSuccess(response: HttpResponse): HttpResponse {
        if (response.status.value !in 200..299) throw ApiException(response.status)
        return response
    }
}
