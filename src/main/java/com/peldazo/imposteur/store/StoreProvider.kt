/*
 * A serializable choice between the two store platforms, Apple and Google.
 */
package com.peldazo.imposteur.store

import kotlinx.serialization.Serializable

@Serializable
enum class StoreProvider {
    APPLE,
    GOOGLE,
}
