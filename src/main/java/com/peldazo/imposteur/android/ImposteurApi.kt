package com.peldazo.imposteur.android

import com.peldazo.imposteur.account.AuthCapabilitiesResponse
import com.peldazo.imposteur.account.AuthNonceResponse
import com.peldazo.imposteur.account.EmailActionResponse
import com.peldazo.imposteur.account.EmailRegistrationRequest
import com.peldazo.imposteur.account.IdentityExchangeRequest
import com.peldazo.imposteur.account.IdentityExchangeResponse
import com.peldazo.imposteur.account.IdentityProvider
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * The trim applies only to the default; a caller-supplied baseUrl is used as given and must not
 * end in '/', since every path is appended with a leading slash.
 */
class ImposteurApi(baseUrl: String = "https://api.game-server.example".trimEnd('/')) {
    val baseUrl: String = baseUrl

    /**
     * Unknown response fields are ignored, defaulted fields are always sent, and null properties
     * are omitted from bodies.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }

    private val client: HttpClient = HttpClient(OkHttp) {
        install(ContentNegotiation) {
            // Requests and responses use the same public Json settings.
            json(this@ImposteurApi.json)
        }
        install(WebSockets) {
            pingIntervalMillis = 15_000
        }
    }

    /**
     * Releases the OkHttp engine; no call works afterwards.
     */
    fun close() {
        client.close()
    }

    // -- Auth -----------------------------------------------------------------------------------

    suspend fun authNonce(): AuthNonceResponse =
        requireSuccess(client.post("$baseUrl/v1/auth/nonce")).body()

    suspend fun authCapabilities(): AuthCapabilitiesResponse {
        return requireSuccess(client.get("$baseUrl/v1/auth/capabilities")).body()
    }

    suspend fun exchangeGoogle(idToken: String, nonce: String): IdentityExchangeResponse {
        return requireSuccess(client.post("$baseUrl/v1/auth/exchange") {
            setBody(IdentityExchangeRequest(provider = IdentityProvider.GOOGLE, idToken = idToken, nonce = nonce))
        }).body()
    }

    suspend fun registerEmail(request: EmailRegistrationRequest? = null): EmailActionResponse {
        return requireSuccess(client.post("$baseUrl/v1/auth/email/register") {
            setBody(request)
        }).body()
    }

}
