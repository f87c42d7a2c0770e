/*
 * Message text tagged as either a success or a failure outcome.
 */
package com.peldazo.imposteur.android

internal sealed interface Banner {
    val text: String

    data class Success(override val text: String) : Banner

    data class Failure(override val text: String) : Banner
}
