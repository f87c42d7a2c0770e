package com.peldazo.imposteur.android

import com.peldazo.imposteur.moderation.PrivateReputation
import com.peldazo.imposteur.moderation.ReputationVoteRequest
import com.peldazo.imposteur.moderation.ReviewCandidate
import com.peldazo.imposteur.social.PrivateLeaderboard
import com.peldazo.imposteur.social.PrivateLeaderboardScope
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody

/**
 * Every call sends the caller's token as a bearer header and runs requireSuccess before decoding
 * the body.
 */
class ImposteurApi(
    private val baseUrl: String,
    private val client: HttpClient,
) {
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

    suspend fun voteReputation(
        token: String,
        request: ReputationVoteRequest,
    ): PrivateReputation =
        client.post("$baseUrl/v1/moderation/reputation-votes") {
            bearerAuth(token)
            // Sending the request object as the body relies on a content negotiation plugin being
            // installed on the injected client.
            setBody(request)
        }.requireSuccess().body()

}
