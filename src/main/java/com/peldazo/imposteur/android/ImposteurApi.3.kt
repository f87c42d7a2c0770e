package com.peldazo.imposteur.android

import com.peldazo.imposteur.account.AdultAccount
import com.peldazo.imposteur.account.EmailPasswordResetRequest
import com.peldazo.imposteur.account.RefreshSessionRequest
import com.peldazo.imposteur.account.RevokeSessionRequest
import com.peldazo.imposteur.account.SessionTokens
import com.peldazo.imposteur.account.UpdateAccountProfileRequest
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody

/**
 * Paths are appended to baseUrl by plain concatenation, so a trailing slash on baseUrl would
 * produce a double slash.
 */
class ImposteurApi(
    private val baseUrl: String,
    private val client: HttpClient
) {
    suspend fun resetPassword(request: EmailPasswordResetRequest) {
        requireSuccess(client.post("$baseUrl/v1/auth/email/password-reset/confirm") {
            setBody(request)
        })
    }

    /**
     * The refresh token travels in the request body, not a header; these auth calls send no bearer
     * token.
     */
    suspend fun refresh(refreshToken: String): SessionTokens =
        requireSuccess(client.post("$baseUrl/v1/auth/refresh") {
            setBody(RefreshSessionRequest(refreshToken))
        })
            .body()

    suspend fun revoke(refreshToken: String) {
        requireSuccess(client.post("$baseUrl/v1/auth/revoke") {
            setBody(RevokeSessionRequest(refreshToken))
        })
    }

    /**
     * The access token goes in an Authorization Bearer header.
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
}
