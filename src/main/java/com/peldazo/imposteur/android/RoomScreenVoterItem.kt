/*
 * Renders a vote card for one voter in a lazy list, or nothing when the voter is not controlled
 * here or has already voted. Candidates are the snapshot's players who are not eliminated,
 * excluding the voter; during a duel only the duel candidates qualify.
 */
package com.peldazo.imposteur.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.peldazo.imposteur.room.RoomPhase
import com.peldazo.imposteur.room.RoomPlayerSummary
import com.peldazo.imposteur.room.RoomSnapshot

internal class RoomScreenVoterItem(
    private val items: List<RoomPlayerSummary>,
    private val controlled: Set<String>,
    private val snapshot: RoomSnapshot,
    private val room: RoomController,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val voter = items[index]
        // Example: a controlled voter whose id already appears in receivedPlayerIds gets no card.
        if (voter.id !in controlled || voter.id in snapshot.voteProgress.receivedPlayerIds) return
        VoteCard(
            voter = voter,
            candidates =
                snapshot.players.filter { candidate ->
                    !candidate.isEliminated &&
                        candidate.id != voter.id &&
                        (
                            snapshot.phase != RoomPhase.DUEL ||
                                candidate.id in snapshot.voteProgress.duelCandidateIds
                        )
                },
            onVote = remember(room, voter) { VoteAction(room, voter) },
        )
    }
}
