package com.peldazo.imposteur.android

import com.peldazo.imposteur.account.EmailActionRequest
import com.peldazo.imposteur.account.EmailActionResponse
import com.peldazo.imposteur.account.EmailLoginRequest
import com.peldazo.imposteur.account.EmailResendVerificationRequest
import com.peldazo.imposteur.account.EmailVerificationRequest
import com.peldazo.imposteur.account.IdentityExchangeResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody

/**
 * Each path is appended straight after baseUrl, so a baseUrl ending in "/" would produce paths
 * like "//v1/auth/email/login".
 */
class ImposteurApi(
    private val baseUrl: String,
    private val client: HttpClient = createHttpClient(),
) {
    /**
     * Each call passes the response through requireSuccess before body() decodes it into the
     * declared return type.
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
     * Callers pass only the email here, and it is wrapped in EmailActionRequest.
     */
    suspend fun requestPasswordReset(email: String): EmailActionResponse =
        requireSuccess(client.post("$baseUrl/v1/auth/email/password-reset/request") {
            setBody(EmailActionRequest(email))
        }).body()

}
