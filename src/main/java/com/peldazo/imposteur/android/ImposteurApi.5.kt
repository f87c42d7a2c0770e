package com.peldazo.imposteur.android

import com.peldazo.imposteur.account.FamilyProfile
import com.peldazo.imposteur.account.FamilyProfileInput
import com.peldazo.imposteur.room.CreatePrivateRoomRequest
import com.peldazo.imposteur.room.JoinPrivateRoomRequest
import com.peldazo.imposteur.room.PrivateRoomAccess
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody

// Suspend calls that update and delete family profiles and that create and join
// private rooms, each sending an authorised HTTP request and reading its result.
class ImposteurApi(
    private val baseUrl: String,
    private val client: HttpClient,
) {
    /**
     * The body is decoded only after requireSuccess returns, so the response passes that check
     * before any FamilyProfile is read.
     */
    suspend fun updateProfile(
        token: String,
        profileId: String,
        request: FamilyProfileInput,
    ): FamilyProfile = requireSuccess(client.put("$baseUrl/v1/family-profiles/$profileId") {
        bearerAuth(token)
        // Sending an object rather than a String needs a content-negotiation serializer installed
        // on the client.
        setBody(request)
    }).body()

    suspend fun deleteProfile(
        token: String,
        profileId: String,
    ) {
        // No response body is read here; only the requireSuccess check applies.
        requireSuccess(client.delete("$baseUrl/v1/family-profiles/$profileId") { bearerAuth(token) })
    }

    suspend fun createRoom(
        token: String,
        request: CreatePrivateRoomRequest,
    ): PrivateRoomAccess = requireSuccess(client.post("$baseUrl/v1/rooms") {
        bearerAuth(token)
        setBody(request)
    }).body()

    /**
     * Returns the same PrivateRoomAccess shape as createRoom.
     */
    suspend fun joinRoom(
        token: String,
        request: JoinPrivateRoomRequest,
    ): PrivateRoomAccess = requireSuccess(client.post("$baseUrl/v1/rooms/join") {
        bearerAuth(token)
        setBody(request)
    }).body()

}
