/*
 * Exception that carries an HTTP status; its message shows the numeric code.
 */
package com.peldazo.imposteur.android

import io.ktor.http.HttpStatusCode

internal class ApiException(val status: HttpStatusCode) :
    IllegalStateException("HTTP ${status.value}")
