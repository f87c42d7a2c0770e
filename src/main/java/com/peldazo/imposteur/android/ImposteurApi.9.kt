package com.peldazo.imposteur.android

import com.peldazo.imposteur.account.AccountProgressionResponse
import com.peldazo.imposteur.account.EngagementObjectivesResponse
import com.peldazo.imposteur.account.PartyPassportResponse
import com.peldazo.imposteur.account.WeeklyChallengesResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.http.HttpMethod

// Account requests that fetch progression, challenges, objectives and the party passport with a bearer token.
class ImposteurApi(
    private val baseUrl: String,
    private val client: HttpClient,
) {
    /**
     * The path is joined to baseUrl by plain concatenation, so baseUrl must not end with a slash
     * or requests get a doubled slash. body() decodes into the declared return type, which Kotlin
     * infers from the function signature.
     */
    suspend fun progression(token: String): AccountProgressionResponse =
        requireSuccess(
            client.request(baseUrl + "/v1/account/progression") {
                // Sends the token as an "Authorization: Bearer" header; each method here does the
                // same.
                bearerAuth(token)
                method = HttpMethod.Get
            },
        ).body()

    suspend fun challenges(token: String): WeeklyChallengesResponse =
        requireSuccess(
            client.request(baseUrl + "/v1/account/challenges") {
                bearerAuth(token)
                method = HttpMethod.Get
            },
        ).body()

    suspend fun objectives(token: String): EngagementObjectivesResponse =
        requireSuccess(
            client.request(baseUrl + "/v1/account/engagement/objectives") {
                bearerAuth(token)
                method = HttpMethod.Get
            },
        ).body()

    suspend fun passport(token: String): PartyPassportResponse =
        requireSuccess(
            client.request(baseUrl + "/v1/account/engagement/passport") {
                bearerAuth(token)
                method = HttpMethod.Get
            },
        ).body()
}
