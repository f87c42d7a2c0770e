/*
 * Holds one room command as a flat serializable record: kind picks the action, and the optional
 * fields default to null so one shape fits every kind.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

@Serializable
data class RoomCommand(
    val commandId: String,
    val expectedRevision: Long,
    val roundId: String? = null,
    val kind: RoomCommandKind,
    val playerId: String? = null,
    val targetPlayerId: String? = null,
    val clue: String? = null,
    val ready: Boolean? = null,
    val spokenAloud: Boolean? = null
)
