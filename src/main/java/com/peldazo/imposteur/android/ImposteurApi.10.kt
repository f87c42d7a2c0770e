package com.peldazo.imposteur.android

import com.peldazo.imposteur.account.NotificationPreferences
import com.peldazo.imposteur.social.FriendLists
import com.peldazo.imposteur.social.FriendRequestInput
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody

/**
 * Each call takes the caller's token and sends it as a bearer header; the client holds no
 * credentials.
 */
class ImposteurApi(
    private val baseUrl: String,
    private val client: HttpClient,
) {

    /**
     * The body is decoded from what requireSuccess returns.
     */
    suspend fun notificationPreferences(token: String): NotificationPreferences =
        requireSuccess(client.get("$baseUrl/v1/account/engagement/notifications") { bearerAuth(token) }).body()

    suspend fun updateNotificationPreferences(token: String, preferences: NotificationPreferences): NotificationPreferences =
        requireSuccess(client.put("$baseUrl/v1/account/engagement/notifications") {
            bearerAuth(token)
            // Sending an object body needs a content-negotiation plugin installed on the given
            // client.
            setBody(preferences)
        }).body()

    suspend fun friends(token: String): FriendLists =
        requireSuccess(client.get("$baseUrl/v1/friends") { bearerAuth(token) }).body()

    /**
     * The response body is never read here.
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
}
