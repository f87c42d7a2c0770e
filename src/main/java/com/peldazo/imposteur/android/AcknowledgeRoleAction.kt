/*
 * Click handler confirming that the private player has seen their role.
 */
package com.peldazo.imposteur.android

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.peldazo.imposteur.room.PrivatePlayerState

internal class AcknowledgeRoleAction(
    private val acknowledged: SnapshotStateMap<String, Boolean>,
    private val privatePlayer: PrivatePlayerState,
    private val room: RoomController,
) : () -> Unit {
    override fun invoke() {
        // The local snapshot map is written before the room is notified.
        acknowledged[privatePlayer.playerId] = true
        room.roleSeen(privatePlayer.playerId)
    }
}
