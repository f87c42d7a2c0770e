/*
 * Click handler that marks the private player as revealed in a shared snapshot map; unlike
 * acknowledging a role, it tells the room nothing.
 */
package com.peldazo.imposteur.android

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.peldazo.imposteur.room.PrivatePlayerState

internal class RevealPlayerAction(
    private val revealed: SnapshotStateMap<String, Boolean>,
    private val privatePlayer: PrivatePlayerState,
) : () -> Unit {
    override fun invoke() {
        revealed[privatePlayer.playerId] = true
    }
}
