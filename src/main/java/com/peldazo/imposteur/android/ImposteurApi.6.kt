package com.peldazo.imposteur.android

import com.peldazo.imposteur.matchmaking.MatchmakingRequest
import com.peldazo.imposteur.matchmaking.MatchmakingTicket
import com.peldazo.imposteur.room.RoomVoiceAccess
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody

/**
 * Each response passes through requireSuccess before body() decodes it; every call sends token as
 * a bearer credential.
 */
class ImposteurApi(
    private val baseUrl: String,
    private val client: HttpClient,
) {
    /**
     * roomId goes in the path and deviceId in the query string, both inserted as given.
     */
    suspend fun voice(token: String, roomId: String, deviceId: String): RoomVoiceAccess =
        requireSuccess(client.get("$baseUrl/v1/rooms/$roomId/voice-token?deviceId=$deviceId") {
            bearerAuth(token)
        }).body()

    suspend fun enqueue(token: String, request: MatchmakingRequest): MatchmakingTicket =
        requireSuccess(client.post("$baseUrl/v1/matchmaking/tickets") {
            bearerAuth(token)
            setBody(request)
        }).body()

    suspend fun matchmakingTicket(token: String, ticketId: String): MatchmakingTicket =
        requireSuccess(client.get("$baseUrl/v1/matchmaking/tickets/$ticketId") {
            bearerAuth(token)
        }).body()

    /**
     * The response body is never read; only the requireSuccess check applies.
     */
    suspend fun cancelMatchmaking(token: String, ticketId: String) {
        requireSuccess(client.delete("$baseUrl/v1/matchmaking/tickets/$ticketId") {
            bearerAuth(token)
        })
    }

}
