/*
 * Renders the role card for the private player at a lazy-list index. It takes the name from the
 * room snapshot and the revealed and acknowledged flags from maps keyed by player id, and it also
 * passes those maps to the card's actions.
 */
package com.peldazo.imposteur.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.peldazo.imposteur.room.PrivatePlayerState
import com.peldazo.imposteur.room.RoomSnapshot

internal class RoomScreenPrivatePlayerItem(
    private val items: List<PrivatePlayerState>,
    private val snapshot: RoomSnapshot,
    private val revealed: SnapshotStateMap<String, Boolean>,
    private val acknowledged: SnapshotStateMap<String, Boolean>,
    private val room: RoomController,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val state = items[index]
        // A missing player yields an empty name, and a missing map entry counts as false; remember
        // reuses each action object until its inputs change.
        RoleCard(
            state = state,
            playerName = snapshot.players.firstOrNull { it.id == state.playerId }?.name ?: "",
            revealed = revealed[state.playerId] == true,
            acknowledged = acknowledged[state.playerId] == true,
            onReveal = remember(revealed, state) { RevealPlayerAction(revealed, state) },
            onAcknowledge = remember(acknowledged, state, room) { AcknowledgeRoleAction(acknowledged, state, room) },
        )
    }
}
