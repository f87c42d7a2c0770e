package com.peldazo.imposteur.android

import com.peldazo.imposteur.account.AccountSystemMessage
import com.peldazo.imposteur.account.FamilyProfile
import com.peldazo.imposteur.account.FamilyProfileInput
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class ImposteurApi(
    baseUrl: String,
    client: HttpClient? = null,
) {
    private val baseUrl = baseUrl.trimEnd('/')
    /**
     * A supplied client is used as is, without this JSON setup, so it needs its own serialization
     * for body() and setBody().
     */
    private val client = client ?: HttpClient {
        install(ContentNegotiation) {
            json(
                Json {
                    // Response fields without a matching property are skipped instead of failing
                    // decoding.
                    ignoreUnknownKeys = true
                    // Properties left at their default values are still written into request
                    // bodies.
                    encodeDefaults = true
                },
            )
        }
    }

    suspend fun systemMessages(token: String): List<AccountSystemMessage> =
        requireSuccess(
            client.get("$baseUrl/v1/account/messages") {
                bearerAuth(token)
            },
        ).body()

    suspend fun markMessageRead(token: String, messageId: String): AccountSystemMessage =
        requireSuccess(
            client.post("$baseUrl/v1/account/messages/$messageId/read") {
                bearerAuth(token)
            },
        ).body()

    suspend fun profiles(token: String): List<FamilyProfile> =
        requireSuccess(client.get("$baseUrl/v1/family-profiles") { bearerAuth(token) }).body()

    suspend fun createProfile(token: String, request: FamilyProfileInput): FamilyProfile =
        requireSuccess(
            client.post("$baseUrl/v1/family-profiles") {
                bearerAuth(token)
                setBody(request)
            },
        ).body()

}
