/*
 * Converts room commands, snapshots and private state to JSON through one shared configuration,
 * running requireValid on commands both when encoding and after decoding.
 */
package com.peldazo.imposteur.room

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object RoomContractCodec {
    private val json = Json {
        ignoreUnknownKeys = true
        // Null fields are left out of the output, and absent optional keys decode to null.
        explicitNulls = false
        encodeDefaults = true
    }

    fun encodeCommand(command: RoomCommand): String {
        return json.encodeToString(command.requireValid())
    }

    fun decodeCommand(encoded: String): RoomCommand {
        // A malformed payload fails in parsing before requireValid runs.
        return json.decodeFromString<RoomCommand>(encoded).requireValid()
    }

    fun encodeSnapshot(snapshot: RoomSnapshot): String {
        return json.encodeToString(snapshot)
    }

    fun encodePrivateState(state: RoomPrivateState): String {
        return json.encodeToString(state)
    }
}
