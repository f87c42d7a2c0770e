/*
 * Renders one voting row of a lazy list: the item at an index becomes a full-width violet button
 * showing that player's name, and tapping it runs a LocalVoteAction bound to this game and player.
 */
package com.peldazo.imposteur.android

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class LocalVoteItemContent(
    private val items: List<LocalPlayer>,
    private val game: LocalGameController,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The index must fall within items; any other value throws.
        val player = items[index]
        // Keying remember on game and player keeps the same click handler across recompositions
        // and builds a new one only when either changes.
        val handleClick = remember(game, player) { LocalVoteAction(game, player) }
        Button(
            onClick = handleClick,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = CardViolet,
            ),
            contentPadding = PaddingValues(18.dp),
        ) {
            Text(
                text = player.name,
                fontSize = 20.sp,
            )
        }
    }
}
