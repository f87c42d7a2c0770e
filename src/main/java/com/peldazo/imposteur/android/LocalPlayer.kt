/*
 * Holds a local player's name and word age band; the id defaults to a fresh random UUID string.
 */
package com.peldazo.imposteur.android

import com.peldazo.imposteur.rules.WordAgeBand
import java.util.UUID

data class LocalPlayer(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val ageBand: WordAgeBand,
)
