package com.peldazo.imposteur.android

import com.peldazo.imposteur.account.AccountHistoryResponse
import com.peldazo.imposteur.moderation.PlayerReportRequest
import com.peldazo.imposteur.moderation.SanctionAppeal
import com.peldazo.imposteur.moderation.SanctionAppealRequest
import com.peldazo.imposteur.moderation.SanctionAppealStatusResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class ImposteurApi(
    engine: HttpClientEngine,
    private val baseUrl: String,
) {
    /**
     * Builds a default OkHttp engine; the primary constructor lets callers supply any other
     * engine.
     */
    constructor(baseUrl: String) : this(OkHttp.create(), baseUrl)

    private val client = HttpClient(engine) {
        // This JSON setup both encodes the objects passed to setBody and decodes the response
        // bodies read with body().
        install(ContentNegotiation) {
            json(
                Json {
                    // Unknown fields in server responses are skipped instead of failing the
                    // decode, so responses carrying extra fields still parse.
                    ignoreUnknownKeys = true
                    prettyPrint = false
                },
            )
        }
    }

    /**
     * Releases the client's resources; the client cannot be reused for further calls after this.
     */
    fun close() = client.close()

    suspend fun health() = request<HealthResponse>("/health") {
        method = HttpMethod.Get
    }

    suspend fun selectRole(token: String, body: MatchFactsRequest?) =
        request<MatchroomResponse>("/v1/imposteur/actions/select-role", token, body) {
            method = HttpMethod.Post
        }

    suspend fun remediationCatalog(token: String) = request<RemediationCatalogResponse>("/v1/remediation/modules", token) {
        method = HttpMethod.Get
    }

    suspend fun startRemediationModule(token: String, code: String) = request<RemediationLearningPackage>(
        "/v1/remediation/modules/$code/start",
        token,
    ) {
        method = HttpMethod.Post
    }

    suspend fun remediationAttempt(
        token: String,
        code: String,
        attemptId: String,
    ) = request<RemediationAttemptResolution>(
        "/v1/remediation/modules/$code/attempts/$attemptId",
        token,
    ) {
        method = HttpMethod.Get
    }

    suspend fun answerRemediation(
        token: String,
        code: String,
        request: RemediationAnswerRequest,
    ) = request<RemediationAnswerResponse>("/v1/remediation/modules/$code/answers", token, request) {
        method = HttpMethod.Post
    }

    suspend fun challenges(token: String, locale: String?) = request<RotatingChallengeResponse>(
        "/v1/security/challenges",
        token,
    ) {
        method = HttpMethod.Get
        // Ktor skips a parameter whose value is null, so a null locale sends no locale query
        // parameter at all.
        parameter("locale", locale)
    }

    suspend fun submitChallengeAnswer(
        token: String,
        request: RotatingChallengeAnswerRequest,
    ) = request<RotatingChallengeAnswerResponse>("/v1/security/challenges/answers", token, request) {
        method = HttpMethod.Post
    }

    /**
     * No response body is read here; the call returns nothing once requireSuccess has accepted the
     * response.
     */
    suspend fun reportPlayer(token: String, request: PlayerReportRequest) {
        requireSuccess(
            client.post("$baseUrl/v1/moderation/reports") {
                bearerAuth(token)
                setBody(request)
            },
        )
    }

    suspend fun appeals(token: String): SanctionAppealStatusResponse =
        requireSuccess(
            client.get("$baseUrl/v1/moderation/appeals") {
                bearerAuth(token)
            },
        ).body()

    suspend fun submitAppeal(token: String, message: String): SanctionAppeal =
        requireSuccess(
            client.post("$baseUrl/v1/moderation/appeals") {
                bearerAuth(token)
                setBody(SanctionAppealRequest(message))
            },
        ).body()

    suspend fun history(token: String): AccountHistoryResponse =
        requireSuccess(
            client.get("$baseUrl/v1/account/history") {
                bearerAuth(token)
            },
        ).body()

}
