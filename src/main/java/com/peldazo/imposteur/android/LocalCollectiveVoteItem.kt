/*
 * Draws one collective-vote row: a full-width violet button that carries a player's name and, when
 * tapped, resolves the vote for that player's id.
 */
package com.peldazo.imposteur.android

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every row shares the same player list and controller, and each row picks its player by index.
 */
internal class LocalCollectiveVoteItem(
    private val items: List<LocalPlayer>,
    private val game: LocalGameController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall inside items, or this lookup throws.
        val player = items[index]
        // The click captures this row's player, so each button reports its own id to
        // resolveCollectiveVote.
        Button(
            onClick = { game.resolveCollectiveVote(player.id) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = CardViolet,
            ),
            contentPadding = PaddingValues(18.dp),
        ) {
            // Only the name is shown, and the id is used just in the click handler.
            Text(player.name, fontSize = 20.sp)
        }
    }
}
