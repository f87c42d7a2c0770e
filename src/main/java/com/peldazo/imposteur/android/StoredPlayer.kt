/*
 * Serializable record of one stored player, with every field kept as text.
 */
package com.peldazo.imposteur.android

import kotlinx.serialization.Serializable

@Serializable
internal data class StoredPlayer(val id: String, val name: String, val ageBand: String)
