/*
 * Wraps every game-server HTTP endpoint and the room WebSocket in suspend functions over one
 * shared Ktor client that uses the OkHttp engine. Each call builds its URL as baseUrl plus a fixed
 * path, adds a bearer header when the endpoint takes a token, sets a JSON body when one is given,
 * and passes the response through requireSuccess. That check throws ApiException on any status
 * outside 200..299, so the caller gets either a deserialized result or an exception.
 * Unit-returning calls only check the status and never read the body. The shared client lives
 * until close is called.
 */
package com.peldazo.imposteur.android

import com.peldazo.imposteur.account.AccountHistoryResponse
import com.peldazo.imposteur.account.AccountProgressionResponse
import com.peldazo.imposteur.account.AccountSystemMessage
import com.peldazo.imposteur.account.AdultAccount
import com.peldazo.imposteur.account.AuthCapabilitiesResponse
import com.peldazo.imposteur.account.AuthNonceResponse
import com.peldazo.imposteur.account.EmailActionRequest
import com.peldazo.imposteur.account.EmailActionResponse
import com.peldazo.imposteur.account.EmailLoginRequest
import com.peldazo.imposteur.account.EmailPasswordResetRequest
import com.peldazo.imposteur.account.EmailRegistrationRequest
import com.peldazo.imposteur.account.EmailResendVerificationRequest
import com.peldazo.imposteur.account.EmailVerificationRequest
import com.peldazo.imposteur.account.EngagementObjectivesResponse
import com.peldazo.imposteur.account.FamilyProfile
import com.peldazo.imposteur.account.FamilyProfileInput
import com.peldazo.imposteur.account.IdentityExchangeRequest
import com.peldazo.imposteur.account.IdentityExchangeResponse
import com.peldazo.imposteur.account.IdentityProvider
import com.peldazo.imposteur.account.NotificationPreferences
import com.peldazo.imposteur.account.PartyPassportResponse
import com.peldazo.imposteur.account.RefreshSessionRequest
import com.peldazo.imposteur.account.RevokeSessionRequest
import com.peldazo.imposteur.account.SessionTokens
import com.peldazo.imposteur.account.UpdateAccountProfileRequest
import com.peldazo.imposteur.account.WeeklyChallengesResponse
import com.peldazo.imposteur.matchmaking.MatchmakingRequest
import com.peldazo.imposteur.matchmaking.MatchmakingTicket
import com.peldazo.imposteur.moderation.PlayerReportRequest
import com.peldazo.imposteur.moderation.PrivateReputation
import com.peldazo.imposteur.moderation.ReputationVoteRequest
import com.peldazo.imposteur.moderation.ReviewCandidate
import com.peldazo.imposteur.moderation.SanctionAppeal
import com.peldazo.imposteur.moderation.SanctionAppealRequest
import com.peldazo.imposteur.moderation.SanctionAppealStatusResponse
import com.peldazo.imposteur.room.CreatePrivateRoomRequest
import com.peldazo.imposteur.room.JoinPrivateRoomRequest
import com.peldazo.imposteur.room.PrivateRoomAccess
import com.peldazo.imposteur.room.RoomVoiceAccess
import com.peldazo.imposteur.social.FriendLists
import com.peldazo.imposteur.social.FriendRequestInput
import com.peldazo.imposteur.social.PrivateLeaderboard
import com.peldazo.imposteur.social.PrivateLeaderboardScope
import com.peldazo.imposteur.store.AccountEntitlements
import com.peldazo.imposteur.store.RedeemStoreProductRequest
import com.peldazo.imposteur.store.StoreCatalog
import com.peldazo.imposteur.store.StoreProvider
import com.peldazo.imposteur.store.VerifyPurchaseRequest
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The trim applies only to the default; a caller-supplied baseUrl is used as given and must not
 * end in '/', since every path is appended with a leading slash. The JVM system property
 * [BASE_URL_PROPERTY], when set, replaces the default address.
 */
class ImposteurApi(val baseUrl: String = (System.getProperty(BASE_URL_PROPERTY) ?: "https://api.game-server.example").trimEnd('/')) {
    /**
     * ignoreUnknownKeys lets responses carry fields the model classes lack. encodeDefaults sends
     * properties that still hold their default values. explicitNulls = false leaves null
     * properties out of encoded bodies, and missing nullable fields decode as null.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }

    /**
     * This single client serves every method here, including roomSocket, so its plugins and
     * default headers apply to all requests.
     */
    private val client: HttpClient = HttpClient(OkHttp) {
        install(ContentNegotiation) {
            json(this@ImposteurApi.json)
        }
        install(WebSockets) {
            // While a room socket is open, a ping frame goes out every 15 seconds.
            pingIntervalMillis = 15_000
        }
        // Bodies are JSON; content negotiation serializes a body only under a JSON content type.
        defaultRequest {
            // The header is set on every request, including GET and DELETE calls that send no
            // body.
            contentType(ContentType.Application.Json)
        }
    }

    /**
     * Shuts down the shared client. No request or socket method here is meant to be called
     * afterwards.
     */
    fun close() {
        client.close()
    }

    // -- Auth -----------------------------------------------------------------------------------

    suspend fun authNonce(): AuthNonceResponse =
        requireSuccess(client.post("$baseUrl/v1/auth/nonce")).body()

    /**
     * Sent without a token, like the other auth endpoints before a session exists.
     */
    suspend fun authCapabilities(): AuthCapabilitiesResponse {
        return requireSuccess(client.get("$baseUrl/v1/auth/capabilities")).body()
    }

    /**
     * Sends no bearer header. The Google identity token and the caller's nonce travel in the body,
     * tagged with IdentityProvider.GOOGLE.
     */
    suspend fun exchangeGoogle(idToken: String, nonce: String): IdentityExchangeResponse {
        return requireSuccess(client.post("$baseUrl/v1/auth/exchange") {
            setBody(IdentityExchangeRequest(provider = IdentityProvider.GOOGLE, identityToken = idToken, nonce = nonce))
        }).body()
    }

    /**
     * When request is left null, setBody receives null rather than being skipped. The private
     * request helper skips a null body instead.
     */
    suspend fun registerEmail(request: EmailRegistrationRequest? = null): EmailActionResponse {
        return requireSuccess(client.post("$baseUrl/v1/auth/email/register") {
            setBody(request)
        }).body()
    }

    /**
     * Returns the same IdentityExchangeResponse type as exchangeGoogle and loginEmail, so all
     * three sign-in routes end in one result shape.
     */
    suspend fun verifyEmail(request: EmailVerificationRequest): IdentityExchangeResponse =
        requireSuccess(client.post("$baseUrl/v1/auth/email/verify") {
            setBody(request)
        }).body()

    suspend fun loginEmail(request: EmailLoginRequest): IdentityExchangeResponse =
        requireSuccess(client.post("$baseUrl/v1/auth/email/login") {
            setBody(request)
        }).body()

    suspend fun resendVerification(request: EmailResendVerificationRequest): EmailActionResponse =
        requireSuccess(client.post("$baseUrl/v1/auth/email/resend-verification") {
            setBody(request)
        }).body()

    /**
     * Wraps the bare address in EmailActionRequest before sending it.
     */
    suspend fun requestPasswordReset(email: String): EmailActionResponse =
        requireSuccess(client.post("$baseUrl/v1/auth/email/password-reset/request") {
            setBody(EmailActionRequest(email))
        }).body()

    /**
     * Only the status is checked. The response body is never read, so a 2xx reply is the whole
     * result.
     */
    suspend fun resetPassword(request: EmailPasswordResetRequest) {
        requireSuccess(client.post("$baseUrl/v1/auth/email/password-reset/confirm") {
            setBody(request)
        })
    }

    /**
     * Sends no bearer header. The refresh token itself is the credential, sent in the body, and a
     * new SessionTokens is decoded from the reply.
     */
    suspend fun refresh(refreshToken: String): SessionTokens =
        requireSuccess(client.post("$baseUrl/v1/auth/refresh") {
            setBody(RefreshSessionRequest(refreshToken))
        })
            .body()

    /**
     * Like refresh, this carries the refresh token in the body, not as a bearer header. Only
     * success is reported.
     */
    suspend fun revoke(refreshToken: String) {
        requireSuccess(client.post("$baseUrl/v1/auth/revoke") {
            setBody(RevokeSessionRequest(refreshToken))
        })
    }

    /**
     * Uses PATCH, unlike updateProfile and updateNotificationPreferences, which use PUT.
     */
    suspend fun updateAccount(token: String, request: UpdateAccountProfileRequest): AdultAccount =
        requireSuccess(client.patch("$baseUrl/v1/account/profile") {
            bearerAuth(token)
            setBody(request)
        })
            .body()

    suspend fun deleteAccount(token: String) {
        requireSuccess(client.delete("$baseUrl/v1/account") {
            bearerAuth(token)
        })
    }

    suspend fun systemMessages(token: String): List<AccountSystemMessage> =
        requireSuccess(
            client.get("$baseUrl/v1/account/messages") {
                bearerAuth(token)
            },
        ).body()

    /**
     * messageId is inserted into the path as given, without encoding. The server's updated message
     * is returned.
     */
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

    /**
     * Takes the same FamilyProfileInput as createProfile, addressed by profileId in the path.
     */
    suspend fun updateProfile(
        token: String,
        profileId: String,
        request: FamilyProfileInput,
    ): FamilyProfile = requireSuccess(client.put("$baseUrl/v1/family-profiles/$profileId") {
        bearerAuth(token)
        setBody(request)
    }).body()

    suspend fun deleteProfile(
        token: String,
        profileId: String,
    ) {
        requireSuccess(client.delete("$baseUrl/v1/family-profiles/$profileId") { bearerAuth(token) })
    }

    /**
     * Creating and joining both return PrivateRoomAccess, so callers handle either route the same
     * way.
     */
    suspend fun createRoom(
        token: String,
        request: CreatePrivateRoomRequest,
    ): PrivateRoomAccess = requireSuccess(client.post("$baseUrl/v1/rooms") {
        bearerAuth(token)
        setBody(request)
    }).body()

    suspend fun joinRoom(
        token: String,
        request: JoinPrivateRoomRequest,
    ): PrivateRoomAccess = requireSuccess(client.post("$baseUrl/v1/rooms/join") {
        bearerAuth(token)
        setBody(request)
    }).body()

    /**
     * roomId and deviceId go into the URL text as given. This differs from challenges, which
     * builds its query with parameter().
     */
    suspend fun voice(token: String, roomId: String, deviceId: String): RoomVoiceAccess =
        requireSuccess(client.get("$baseUrl/v1/rooms/$roomId/voice-token?deviceId=$deviceId") {
            bearerAuth(token)
        }).body()

    /**
     * The returned ticket is later read through matchmakingTicket and withdrawn through
     * cancelMatchmaking, both addressed by ticketId in the path.
     */
    suspend fun enqueue(token: String, request: MatchmakingRequest): MatchmakingTicket =
        requireSuccess(client.post("$baseUrl/v1/matchmaking/tickets") {
            bearerAuth(token)
            setBody(request)
        }).body()

    suspend fun matchmakingTicket(token: String, ticketId: String): MatchmakingTicket =
        requireSuccess(client.get("$baseUrl/v1/matchmaking/tickets/$ticketId") {
            bearerAuth(token)
        }).body()

    suspend fun cancelMatchmaking(token: String, ticketId: String) {
        requireSuccess(client.delete("$baseUrl/v1/matchmaking/tickets/$ticketId") {
            bearerAuth(token)
        })
    }

    /**
     * scope.name is the Kotlin enum constant's name, so the query value matches its declared
     * spelling exactly. The extension form of requireSuccess applies the same 2xx check.
     */
    suspend fun privateLeaderboard(
        token: String,
        scope: PrivateLeaderboardScope,
    ): PrivateLeaderboard =
        client.get("$baseUrl/v1/leaderboards/private?scope=${scope.name}") {
            bearerAuth(token)
        }.requireSuccess().body()

    suspend fun reputation(token: String): PrivateReputation =
        client.get("$baseUrl/v1/moderation/reputation") {
            bearerAuth(token)
        }.requireSuccess().body()

    suspend fun reviewCandidates(
        token: String,
        roomId: String,
    ): List<ReviewCandidate> =
        client.get("$baseUrl/v1/moderation/rooms/$roomId/candidates") {
            bearerAuth(token)
        }.requireSuccess().body()

    /**
     * The updated PrivateReputation is returned.
     */
    suspend fun voteReputation(
        token: String,
        request: ReputationVoteRequest,
    ): PrivateReputation =
        client.post("$baseUrl/v1/moderation/reputation-votes") {
            bearerAuth(token)
            setBody(request)
        }.requireSuccess().body()

    /**
     * Sent without a token. HealthResponse declares no properties, so a reply such as
     * {"status":"ok"} decodes with nothing kept; only the status check matters.
     */
    suspend fun health() = request<HealthResponse>("/health") {
        method = HttpMethod.Get
    }

    /**
     * When body is null, the request helper skips setBody, so the POST goes out with no body.
     */
    suspend fun selectRole(token: String, body: MatchFactsRequest?) =
        request<MatchroomResponse>("/v1/imposteur/actions/select-role", token, body) {
            method = HttpMethod.Post
        }

    suspend fun remediationCatalog(token: String) = request<RemediationCatalogResponse>("/v1/remediation/modules", token) {
        method = HttpMethod.Get
    }

    /**
     * code is inserted into the path unencoded. The same module code addresses attempts and
     * answers.
     */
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

    /**
     * Ktor's parameter() adds nothing for a null value, so a null locale sends no locale query
     * parameter. The one-argument overload challenges(token) reaches a different endpoint.
     */
    suspend fun challenges(token: String, locale: String?) = request<RotatingChallengeResponse>(
        "/v1/security/challenges",
        token,
    ) {
        method = HttpMethod.Get
        parameter("locale", locale)
    }

    suspend fun submitChallengeAnswer(
        token: String,
        request: RotatingChallengeAnswerRequest,
    ) = request<RotatingChallengeAnswerResponse>("/v1/security/challenges/answers", token, request) {
        method = HttpMethod.Post
    }

    /**
     * Only success is reported; the response body is not read.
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

    /**
     * Wraps the free-text message in SanctionAppealRequest.
     */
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

    suspend fun progression(token: String): AccountProgressionResponse =
        requireSuccess(
            client.request(baseUrl + "/v1/account/progression") {
                bearerAuth(token)
                method = HttpMethod.Get
            },
        ).body()

    /**
     * Overload resolution picks this one for challenges(token). The two-argument version has no
     * default for locale, so it is chosen only when a locale argument, even null, is passed.
     */
    suspend fun challenges(token: String): WeeklyChallengesResponse =
        requireSuccess(
            client.request(baseUrl + "/v1/account/challenges") {
                bearerAuth(token)
                method = HttpMethod.Get
            },
        ).body()

    /**
     * Like progression and passport, this sets GET through client.request, which is the same as
     * client.get.
     */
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

    suspend fun notificationPreferences(token: String): NotificationPreferences =
        requireSuccess(client.get("$baseUrl/v1/account/engagement/notifications") { bearerAuth(token) }).body()

    /**
     * Sends the whole preferences object with PUT and returns the server's stored copy, which may
     * differ from what was sent.
     */
    suspend fun updateNotificationPreferences(token: String, preferences: NotificationPreferences): NotificationPreferences =
        requireSuccess(client.put("$baseUrl/v1/account/engagement/notifications") {
            bearerAuth(token)
            setBody(preferences)
        }).body()

    suspend fun friends(token: String): FriendLists =
        requireSuccess(client.get("$baseUrl/v1/friends") { bearerAuth(token) }).body()

    /**
     * Friend requests are addressed by username, while accept, remove, block and unblock take an
     * accountId in the path.
     */
    suspend fun requestFriend(token: String, username: String) {
        requireSuccess(client.post("$baseUrl/v1/friends/requests") {
            bearerAuth(token)
            setBody(FriendRequestInput(username))
        })
    }

    suspend fun acceptFriend(token: String, accountId: String) {
        requireSuccess(client.post("$baseUrl/v1/friends/$accountId/accept") { bearerAuth(token) })
    }

    suspend fun removeFriend(token: String, accountId: String) {
        requireSuccess(client.delete("$baseUrl/v1/friends/$accountId") { bearerAuth(token) })
    }

    /**
     * Blocking and unblocking share one path and differ only by method: POST blocks, DELETE
     * unblocks.
     */
    suspend fun blockFriend(token: String, accountId: String) {
        requireSuccess(client.post("$baseUrl/v1/friends/$accountId/block") { bearerAuth(token) })
    }

    suspend fun unblockFriend(token: String, accountId: String) {
        requireSuccess(client.delete("$baseUrl/v1/friends/$accountId/block") { bearerAuth(token) })
    }

    // The revocation list is fetched without authentication.
    suspend fun contentRevocations(): SignedRevocationList {
        // No bearer header is attached.
        return requireSuccess(client.get("$baseUrl/v1/content/revocations")).body()
    }

    // Read-only store catalog, fetched without authentication.
    suspend fun storeCatalog(): StoreCatalog {
        return requireSuccess(client.get("$baseUrl/v1/store/catalog")).body()
    }

    suspend fun entitlements(token: String): AccountEntitlements = requireSuccess(
        client.get("$baseUrl/v1/store/entitlements") { bearerAuth(token) }
    ).body()

    /**
     * A null request is passed to setBody as is, the same as in registerEmail.
     */
    suspend fun redeem(
        token: String,
        request: RedeemStoreProductRequest? = null,
    ): AccountEntitlements = requireSuccess(
        client.post("$baseUrl/v1/store/redeem") {
            bearerAuth(token)
            setBody(request)
        },
    ).body()

    /**
     * Always tags the proof with StoreProvider.GOOGLE and returns the entitlements the server
     * reports afterwards.
     */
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
        // The bearer header is attached to the upgrade request. The returned session stays open
        // until the caller closes it or close() shuts down the client.
        return client.webSocketSession {
            url("$wsUrl/v1/rooms/$roomId/socket?deviceId=$deviceId")
            bearerAuth(token)
        }
    }

    /** Sends [body] when given, with the caller's token as a bearer header when given. */
    private suspend inline fun <reified T> request(
        path: String,
        token: String? = null,
        body: Any? = null,
        block: HttpRequestBuilder.() -> Unit,
    ): T = client.request("$baseUrl$path") {
        // The token and body are applied before block runs, so block can still override the URL,
        // the headers or the body. Each caller uses block to set the method.
        token?.let { bearerAuth(it) }
        body?.let { setBody(it) }
        // This runs inside the inline function, where reified T gives body() the concrete type to
        // decode.
        block()
    }.requireSuccess().body()

    /**
     * As a JVM method, the extension takes its receiver as a parameter, which gives it the same
     * signature as the member requireSuccess(HttpResponse). The JvmName removes that clash.
     */
    @JvmName("requireSuccessOf")
    private fun HttpResponse.requireSuccess(): HttpResponse = requireSuccess(this)

    private fun requireSuccess(response: HttpResponse): HttpResponse {
        // A 204 passes, while a 304 or 401 throws ApiException carrying the status. On failure,
        // the body is never read.
        if (response.status.value !in 200..299) throw ApiException(response.status)
        return response
    }
}

/** Names the game server to use instead of ImposteurApi's default address. */
const val BASE_URL_PROPERTY = "kibluff.baseUrl"

/**
 * These classes declare no properties, so each encodes as an empty JSON object. With
 * ignoreUnknownKeys, each also decodes from any JSON object while keeping none of its fields.
 */
@Serializable class HealthResponse
@Serializable class MatchFactsRequest
@Serializable class MatchroomResponse
@Serializable class RemediationCatalogResponse
@Serializable class RemediationLearningPackage
@Serializable class RemediationAttemptResolution
@Serializable class RemediationAnswerRequest
@Serializable class RemediationAnswerResponse
@Serializable class RotatingChallengeResponse
@Serializable class RotatingChallengeAnswerRequest
@Serializable class RotatingChallengeAnswerResponse
