package com.peldazo.imposteur.android

import com.peldazo.imposteur.store.StoreCatalog
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post

/**
 * Every path is appended as "/v1/...", so baseUrl is expected without a trailing slash.
 */
class ImposteurApi(
    private val baseUrl: String,
    private val client: HttpClient,
) {
    suspend fun removeFriend(token: String, accountId: String) {
        requireSuccess(client.delete("$baseUrl/v1/friends/$accountId") { bearerAuth(token) })
    }

    suspend fun blockFriend(token: String, accountId: String) {
        requireSuccess(client.post("$baseUrl/v1/friends/$accountId/block") { bearerAuth(token) })
    }

    suspend fun unblockFriend(token: String, accountId: String) {
        // Unblocking sends DELETE to the same path that blockFriend POSTs to, so only the HTTP
        // method tells the two apart.
        requireSuccess(client.delete("$baseUrl/v1/friends/$accountId/block") { bearerAuth(token) })
    }

    // The revocation list is fetched without authentication.
    suspend fun contentRevocations(): SignedRevocationList {
        return requireSuccess(client.get("$baseUrl/v1/content/revocations")).body()
    }

    // Read-only store catalog, fetched without authentication.
    suspend fun storeCatalog(): StoreCatalog {
        return requireSuccess(client.get("$baseUrl/v1/store/catalog")).body()
    }
}
